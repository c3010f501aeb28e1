/*
 * Runs the charge screen, where points can be added in two ways. A WebView page's link clicks are
 * intercepted to start in-app purchases of ten fixed product ids or to open one of three omamori
 * screens. A button fetches pending charges from the server. Both routes credit points the same
 * way: a product id maps to an ichos amount, which is doubled when isSale is set, added to the
 * total held by IneCrypt, recorded through pointRecordsInsert and insertIneUseHistory, and shown
 * in the title. Server charges are then acknowledged one at a time through applyCharge, while
 * billing purchases are consumed and reported by POST to purchaseGooglePlay.htm.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.obdefen.util.billing.BillingManager;
import net.obdefen.util.network.NetworkUtil;
import net.obdefen.util.string.IneCrypt;

import org.json.JSONArray;
import org.json.JSONException;

public class ChargeActivity extends TemplateGameMainActivity {
	/**
	 * Shared user-data instance from getInstance, used here only to append point history rows
	 * after each credit.
	 */
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
	// iab
	private BillingManager mBillingManager;
	/**
	 * Receives the billing callbacks and is handed to BillingManager in onCreate, so its methods
	 * run against this activity's fields.
	 */
	private UpdateListener mUpdateListener;
	private static final String BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";
	static final int RC_REQUEST = 10001;

	/**
	 * Becomes true once the billing client reports that setup has finished through UpdateListener.
	 */
	boolean isBillingManagerActive = false;
	/**
	 * Copied from the application once in onCreate; it picks the sale page variant and doubles
	 * every amount credited on this screen.
	 */
	boolean isSale = false;

	/**
	 * Built by onCreateDialog for id 0 and dismissed in chargeListener's onPostExecute, so it
	 * exists only after showDialog(0) has run.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge);

		// The listener has to exist before BillingManager is constructed, because the constructor
		// receives it.
		mUpdateListener = new UpdateListener();
		mBillingManager = new BillingManager(this, mUpdateListener);

		myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());

		// Read once, so a later change to the application's flag does not reach a screen that is
		// already open.
		isSale = ((MyojiSamuraiDiagnosticApplication) getApplication()).isSale;

		WebView chargeWebView = (WebView) findViewById(R.id.webView);

		// The sale case only adds sale=true to the query; omamori and small are sent either way.
		if (isSale) {
			chargeWebView.loadUrl(getText(R.string.http).toString() + getText(R.string.serverUrl).toString() + "/myojiSamuraiDiagnosticWeb/chargeAndroid.htm?omamori=true&small=true&sale=true");
		} else {
			chargeWebView.loadUrl(getText(R.string.http).toString() + getText(R.string.serverUrl).toString() + "/myojiSamuraiDiagnosticWeb/chargeAndroid.htm?omamori=true&small=true");
		}
		chargeWebView.getSettings().setJavaScriptEnabled(true);
		chargeWebView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);

		// Returning true makes this client consume every url, matched or not, so the WebView never
		// navigates itself and the page acts only as a menu of actions.
		chargeWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url == null) {
					return true;
				}

				// IAB
				if (url.contains("14210.htm")) {
					// Matching uses contains and checks in order, so the first id found anywhere
					// in the url wins; the product id passed is the page name without .htm.
					mBillingManager.initiatePurchaseFlow("14210", BillingClient.SkuType.INAPP);
				} else if (url.contains("14211.htm")) {
					mBillingManager.initiatePurchaseFlow("14211", BillingClient.SkuType.INAPP);
				} else if (url.contains("14212.htm")) {
					mBillingManager.initiatePurchaseFlow("14212", BillingClient.SkuType.INAPP);
				} else if (url.contains("14213.htm")) {
					mBillingManager.initiatePurchaseFlow("14213", BillingClient.SkuType.INAPP);
				} else if (url.contains("14214.htm")) {
					mBillingManager.initiatePurchaseFlow("14214", BillingClient.SkuType.INAPP);
				} else if (url.contains("14215.htm")) {
					mBillingManager.initiatePurchaseFlow("14215", BillingClient.SkuType.INAPP);
				} else if (url.contains("14216.htm")) {
					mBillingManager.initiatePurchaseFlow("14216", BillingClient.SkuType.INAPP);
				} else if (url.contains("14217.htm")) {
					mBillingManager.initiatePurchaseFlow("14217", BillingClient.SkuType.INAPP);
				} else if (url.contains("14218.htm")) {
					mBillingManager.initiatePurchaseFlow("14218", BillingClient.SkuType.INAPP);
				} else if (url.contains("14219.htm")) {
					mBillingManager.initiatePurchaseFlow("14219", BillingClient.SkuType.INAPP);
				} else if (url.contains("sengokuOmamori.htm")) {
					Intent intent = new Intent(ChargeActivity.this, SengokuOmamoriActivity.class);
					startActivity(intent);
				} else if (url.contains("myojiOmamori.htm")) {
					Intent intent = new Intent(ChargeActivity.this, MyojiOmamoriActivity.class);
					startActivity(intent);
				} else if (url.contains("kamonOmamori.htm")) {
					Intent intent = new Intent(ChargeActivity.this, KamonOmamoriActivity.class);
					startActivity(intent);
				}

				return true;
			}

		});

		SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		// The title shows the current IneCrypt total and is rebuilt the same way after every
		// credit in this class.
		titleTextView.setText("\u5c0f\u5224\u30c1\u30e3\u30fc\u30b8\u3000\u73fe\u5728" + IneCrypt.getInePoints(ChargeActivity.this) + "\u5c0f\u5224");

		Button chargeButton = (Button) findViewById(R.id.chargeButton);
		chargeButton.setOnClickListener(chargeListener);

		ImageButton menuMainImageButton = (ImageButton) findViewById(R.id.menuMainImageButton);
		menuMainImageButton.setOnClickListener(menuMainListener);

		ImageButton menuVillageImageButton = (ImageButton) findViewById(R.id.menuVillageImageButton);
		menuVillageImageButton.setOnClickListener(menuVillageListener);

		ImageButton menuRankingImageButton = (ImageButton) findViewById(R.id.menuRankingImageButton);
		menuRankingImageButton.setOnClickListener(menuRankingListener);

		ImageButton menuChargeImageButton = (ImageButton) findViewById(R.id.menuChargeImageButton);
		menuChargeImageButton.setOnClickListener(menuChargeListener);

		ImageButton menuHowToUseImageButton = (ImageButton) findViewById(R.id.menuHowToUseImageButton);
		menuHowToUseImageButton.setOnClickListener(menuHowToUseListener);

		ImageButton menuBbsImageButton = (ImageButton) findViewById(R.id.menuBbsImageButton);
		menuBbsImageButton.setOnClickListener(menuBbsListener);

		View omamoriButton = findViewById(R.id.omamoriButton);

		omamoriButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Item indexes 0, 1 and 2 map in order to the Sengoku, Myoji and Kamon omamori
				// activities in the click handler.
				final CharSequence[] items = { "\u6b66\u5c06\u5fa1\u5b88", "\u540d\u5b57\u5fa1\u5b88", "\u5bb6\u7d0b\u5fa1\u5b88" };
				AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(ChargeActivity.this, R.style.MyDialogTheme));
				dlg.setTitle("\u5fa1\u5b88").setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(ChargeActivity.this, SengokuOmamoriActivity.class);
							startActivity(intent);
						} else if (which == 1) {
							Intent intent = new Intent(ChargeActivity.this, MyojiOmamoriActivity.class);
							startActivity(intent);
						} else if (which == 2) {
							Intent intent = new Intent(ChargeActivity.this, KamonOmamoriActivity.class);
							startActivity(intent);
						}
					}
				}).setCancelable(true);
				dlg.create().show();
			}
		});
	}

	/**
	 * Fetches pending charges off the main thread with charge(), credits each returned item, then
	 * acknowledges each item by its paymentId.
	 */
	Button.OnClickListener chargeListener = new View.OnClickListener() {
		public void onClick(View v) {
			new AsyncTask<Void, Void, Void>() {
				String result = "";

				@Override
				protected void onPreExecute() {
					// showDialog(0) goes through onCreateDialog, which creates progressDialog so
					// onPostExecute can dismiss it.
					showDialog(0);
				}

				@Override
				public Void doInBackground(Void... unused) {
					try {
						// If charge() throws, result stays an empty string; if charge() returns
						// null, the null check after the dismiss skips all crediting.
						result = charge();
					} catch (Exception e) {

					}
					return null;
				}

				@Override
				protected void onPostExecute(Void unused) {
					progressDialog.dismiss();

					// charge() gives null when the request failed
					if (result == null) {
						return;
					}

					// An empty or non-array response raises JSONException, which is caught here,
					// so nothing is credited and the title keeps its old value.
					try {
						JSONArray rootJsonArray = new JSONArray(result);
						SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();

						for (int i = 0; i < rootJsonArray.length(); i++) {

							// Each entry is read as an object with string fields itemNumber and
							// paymentId.
							String itemNumber = rootJsonArray.getJSONObject(i).getString("itemNumber");

							// Example: itemNumber 14211 while isSale is true gives ichos 36000 and
							// a credit of 72000, so a total of 1000 becomes 73000; the history
							// text carries 36000 with an x2 suffix, while its amount column gets
							// 72000.
							int ichos = 0;
							long inePoints = 0;
							if (itemNumber.equals("14210")) {
								ichos = 21000;
							} else if (itemNumber.equals("14211")) {
								ichos = 36000;
							} else if (itemNumber.equals("14212")) {
								ichos = 60000;
							} else if (itemNumber.equals("14213")) {
								ichos = 80000;
							} else if (itemNumber.equals("14214")) {
								ichos = 180000;
							} else if (itemNumber.equals("14215")) {
								ichos = 300000;
							} else if (itemNumber.equals("14216")) {
								ichos = 550000;
							} else if (itemNumber.equals("14217")) {
								ichos = 1200000;
							} else if (itemNumber.equals("14218")) {
								ichos = 4000;
							} else if (itemNumber.equals("14219")) {
								ichos = 8300;
							}

							// An unknown itemNumber leaves ichos at 0, so nothing is credited, but
							// its paymentId is still acknowledged below.
							if (ichos != 0) {
								if (isSale) {
									inePoints = IneCrypt.getInePoints(ChargeActivity.this);
									// The += inside the argument updates inePoints first, so the
									// point record and the history row both get the new total
									// rather than the old one.
									IneCrypt.setInePoints(ChargeActivity.this, inePoints += (2 * ichos));
									pointRecordsInsert(inePoints, 2 * ichos, "20", 0);
									myojiSamuraiDiagnosticUserData.insertIneUseHistory("4", "\u30c1\u30e3\u30fc\u30b8" + ichos + "\u5c0f\u5224x2", "", "koban_small.png", 2 * ichos, inePoints);
								} else {
									inePoints = IneCrypt.getInePoints(ChargeActivity.this);
									IneCrypt.setInePoints(ChargeActivity.this, inePoints += ichos);
									pointRecordsInsert(inePoints, ichos, "20", 0);
									myojiSamuraiDiagnosticUserData.insertIneUseHistory("4", "\u30c1\u30e3\u30fc\u30b8" + ichos + "\u5c0f\u5224", "", "koban_small.png", ichos, inePoints);
								}
							}

							editor.commit();

							// Each entry is acknowledged right after it is credited, each in its
							// own background task, so acknowledgements can finish in any order.
							applyCharge(Integer.parseInt(rootJsonArray.getJSONObject(i).getString("paymentId")));
						}

						TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
						titleTextView.setText("\u5c0f\u5224\u30c1\u30e3\u30fc\u30b8\u3000\u73fe\u5728" + IneCrypt.getInePoints(ChargeActivity.this) + "\u5c0f\u5224");

					} catch (JSONException e) {
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	};

	@Override
	protected void onDestroy() {
		// Releases the billing manager before the activity is torn down; the null check covers a
		// destroy that happens before onCreate assigned it.
		if (mBillingManager != null) {
			mBillingManager.destroy();
		}
		super.onDestroy();
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * Only id 0 is replaced by the spinner dialog; any other id returns whatever the superclass
	 * builds.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		switch (id) {
		case 0: // プログレスダイアログを生成
			progressDialog = new ProgressDialog(ChargeActivity.this);
			progressDialog.setTitle("\u901a\u4fe1\u4e2d");
			progressDialog.setMessage("\u30c7\u30fc\u30bf\u53d6\u5f97\u4e2d\u30fb\u30fb\u30fb");
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	/**
	 * Runs on the background thread: it sends the stored uuid to chargeJSON.htm through
	 * NetworkUtil and returns the raw response text, or null when anything in the request throws.
	 */
	public String charge() {
		String url = getText(R.string.https).toString() + getText(R.string.serverUrlHttps).toString() + "/myojiSamuraiDiagnosticWeb/chargeJSON.htm?";
		NetworkUtil networkUtil;
		try {
			// 送信するフィールド名を指定
			final List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();

			SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
			urlParameters.add(new BasicNameValuePair("uuid", settings.getString(getText(R.string.uuid).toString(), "")));
			networkUtil = new NetworkUtil();
			networkUtil.doGetHttp(url, urlParameters);

			return networkUtil.getData();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sends the device uuid and the given paymentId to applyCharge.htm in a background task; the
	 * response is stored only in the task's own field, and the caller does not wait for it.
	 */
	public void applyCharge(int paymentId) {
		new AsyncTask<Void, Void, Void>() {
			String result = "";

			@Override
			protected void onPreExecute() {
			}

			@Override
			public Void doInBackground(Void... unused) {
				String url = getText(R.string.https).toString() + getText(R.string.serverUrlHttps).toString()
						+ "/myojiSamuraiDiagnosticWeb/applyCharge.htm?";
				NetworkUtil networkUtil;
				try {

					// 送信するフィールド名を指定
					final List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();

					SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
					urlParameters.add(new BasicNameValuePair("uuid", settings.getString(getText(R.string.uuid).toString(), "")));

					// paymentId is captured by the anonymous task, so the value sent is the one
					// passed when this method was called.
					urlParameters.add(new BasicNameValuePair("paymentId", Integer.toString(paymentId)));

					networkUtil = new NetworkUtil();

					networkUtil.doGetHttp(url, urlParameters);

					result = networkUtil.getData();

					return null;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Void unused) {

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// BillingManagerとしてのリスナ
	private class UpdateListener implements BillingManager.BillingUpdatesListener {
		/**
		 * Marks the billing client as ready for use.
		 */
		@Override
		public void onBillingClientSetupFinished() {
			// ここで通信等のセットアップ終了フラグをtrueにする
			isBillingManagerActive = true;
		}

		@Override
		public void onConsumeFinished(String token, int result) {
		}

		/**
		 * Walks the purchases from last to first, skips any whose product is not one of the ten
		 * ids, and credits, consumes and reports the first match found.
		 */
		@Override
		public void onPurchasesUpdated(List<Purchase> purchases) {

			int i = purchases.size() - 1;
			for (; i >= 0; i--) {
				// ここで購入された情報を引数から取得してdbに追加する処理を入れる
				Purchase purchase = purchases.get(i);
				SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				final String orderId = purchase.getOrderId();
				// Only the first product id of each purchase is used to look up the credit.
				final String productId = purchase.getSkus().get(0);
				final long purchaseTime = purchase.getPurchaseTime();
				final String signedData = purchase.getOriginalJson();
				final String signature = purchase.getSignature();

				List<String> skuList = new ArrayList<String>();
				skuList.add("14210");
				skuList.add("14211");
				skuList.add("14212");
				skuList.add("14213");
				skuList.add("14214");
				skuList.add("14215");
				skuList.add("14216");
				skuList.add("14217");
				skuList.add("14218");
				skuList.add("14219");

				// Skipped purchases are not consumed here, so they stay unconsumed.
				if (!skuList.contains(productId)) {
					continue;
				}
				// 購入トークンを消費して同じアイテムを再度購入できるようにする
				mBillingManager.consumeAsync(purchase.getPurchaseToken());
				SharedPreferences.Editor editor = settings.edit();

				// This uses the same id-to-ichos table and sale doubling as chargeListener, so
				// both paths credit equal amounts for the same id.
				int ichos = 0;
				long inePoints = 0;
				if (productId.equals("14210")) {
					ichos = 21000;
				} else if (productId.equals("14211")) {
					ichos = 36000;
				} else if (productId.equals("14212")) {
					ichos = 60000;
				} else if (productId.equals("14213")) {
					ichos = 80000;
				} else if (productId.equals("14214")) {
					ichos = 180000;
				} else if (productId.equals("14215")) {
					ichos = 300000;
				} else if (productId.equals("14216")) {
					ichos = 550000;
				} else if (productId.equals("14217")) {
					ichos = 1200000;
				} else if (productId.equals("14218")) {
					ichos = 4000;
				} else if (productId.equals("14219")) {
					ichos = 8300;
				}

				if (ichos != 0) {
					if (isSale) {
						inePoints = IneCrypt.getInePoints(ChargeActivity.this);
						IneCrypt.setInePoints(ChargeActivity.this, inePoints += (2 * ichos));
						pointRecordsInsert(inePoints, 2 * ichos, "20", 0);
						myojiSamuraiDiagnosticUserData.insertIneUseHistory("4", "\u30c1\u30e3\u30fc\u30b8" + ichos + "\u5c0f\u5224x2", "", "koban_small.png", 2 * ichos, inePoints);
					} else {
						inePoints = IneCrypt.getInePoints(ChargeActivity.this);
						IneCrypt.setInePoints(ChargeActivity.this, inePoints += ichos);
						pointRecordsInsert(inePoints, ichos, "20", 0);
						myojiSamuraiDiagnosticUserData.insertIneUseHistory("4", "\u30c1\u30e3\u30fc\u30b8" + ichos + "\u5c0f\u5224", "", "koban_small.png", ichos, inePoints);
					}
				}

				editor.commit();

				// Runs in the listener callback, so the title update and the credit happen before
				// the server report below is sent.
				TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
				titleTextView.setText("\u5c0f\u5224\u30c1\u30e3\u30fc\u30b8\u3000\u73fe\u5728" + IneCrypt.getInePoints(ChargeActivity.this) + "\u5c0f\u5224");

				// Reports the purchase to the server as a UTF-8 form POST with the uuid, the order
				// details, the signed data and signature, and applied set to 1, which tells the
				// server the points were already credited on the device.
				new AsyncTask<Void, Void, Void>() {
					String result = "";

					@Override
					public Void doInBackground(Void... unused) {
						try {
							String url = getText(R.string.https).toString() + getText(R.string.serverUrlHttps).toString() + "/myojiSamuraiDiagnosticWeb/purchaseGooglePlay.htm";
							HttpClient client = HttpClients.createDefault();
							HttpPost post = new HttpPost(url);

							List<NameValuePair> params = new ArrayList<>();
							// settings and the purchase values are final locals of the loop body,
							// which lets the anonymous task read them on its background thread.
							params.add(new BasicNameValuePair("uuid", settings.getString(getText(R.string.uuid).toString(), "")));
							params.add(new BasicNameValuePair("orderId", orderId));
							params.add(new BasicNameValuePair("productId", productId));
							params.add(new BasicNameValuePair("purchaseTime", Long.toString(purchaseTime)));
							params.add(new BasicNameValuePair("signedData", signedData));
							params.add(new BasicNameValuePair("signature", signature));
							params.add(new BasicNameValuePair("applied", "1"));

							try {
								post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
							} catch (UnsupportedEncodingException exception) {
								exception.printStackTrace();
							}

							HttpResponse httpResponse = client.execute(post);
							// Any failure in building or sending the request is swallowed, leaving
							// result as an empty string.
							result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						} catch (Exception e) {

						}
						return null;
					}

					@Override
					protected void onPreExecute() {
					}

					@Override
					protected void onPostExecute(Void unused) {
						if (result != null && result.length() != 0) {
							if (!result.equals("{\"result\":\"fail\"}")) {
							}

						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				// Leaves the loop after the first matching purchase, so at most one purchase is
				// credited, consumed and reported per callback.
				break;
			}
		}
	}
}
