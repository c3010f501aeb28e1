/*
 * Runs a blocking HTTP GET and keeps the reply body for getData to read afterwards. One instance
 * holds only the latest result.
 */
package net.obdefen.util.network;

import java.util.List;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * A GET whose parameters are appended to a url ending with "?".
 */
public class NetworkUtil {
	private String data;

	public NetworkUtil() {
	}

	/**
	 * data is cleared first, so a non-200 reply or a thrown exception leaves getData returning
	 * null. The client is closed on every exit. Parameters are form-encoded: q=a b and n=1 append
	 * as q=a+b&n=1.
	 */
	public void doGetHttp(String url, List<NameValuePair> params) throws Exception {
		data = null;
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpResponse response = client.execute(new HttpGet(url + URLEncodedUtils.format(params, "UTF-8")));
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				data = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		}
	}

	// The body of the last 200 reply, else null.
	public String getData() {
		return data;
	}
}
