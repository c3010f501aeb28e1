package net.obdefen.myojiSamuraiDiagnostic;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * タイトル画面の使い方: html/howToUseTop.html, or the page the extra "name" gives (設定の "faq_restore").
 */
public class HowToUseTopActivity extends TemplateActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_start2);

		// WebViewに設定
		String name = getIntent().getStringExtra("name");
		WebView webView = (WebView) findViewById(R.id.webView);
		// Same naming rule as HowToUseActivity, falling back to howToUseTop when "name" is absent.
		webView.loadUrl("file:///android_asset/html/" + (name == null ? "howToUseTop" : name) + ".html");
	}
}
