// Stand-in for sharakova's UrlImageView: an ImageView that loads its picture from a URL.
package jp.sharakova.android.urlimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class UrlImageView extends ImageView {
	public UrlImageView(Context context) {
		super(context);
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		new Thread(() -> {
			try (InputStream in = new URL(url).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				new Handler(Looper.getMainLooper()).post(() -> setImageBitmap(bitmap));
			} catch (Exception e) {
				Log.w("UrlImageView", url, e);
			}
		}).start();
	}
}
