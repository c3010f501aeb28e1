package net.obdefen.myojiSamuraiDiagnostic;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageButton;

/**
 * ゲーム中の使い方: html/howToUse.html, or the page the extra "name" gives, with the bottom menu.
 */
public class HowToUseActivity extends TemplateGameMainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_to_use);

		// WebViewに設定
		String name = getIntent().getStringExtra("name");
		WebView webView = (WebView) findViewById(R.id.webView);
		// The name is concatenated without encoding, and a missing extra falls back to howToUse.
		webView.loadUrl("file:///android_asset/html/" + (name == null ? "howToUse" : name) + ".html");

		// メインメニュー
		((ImageButton)findViewById(R.id.menuMainImageButton)).setOnClickListener(menuMainListener);
		((ImageButton)findViewById(R.id.menuVillageImageButton)).setOnClickListener(menuVillageListener);
		((ImageButton)findViewById(R.id.menuRankingImageButton)).setOnClickListener(menuRankingListener);
		((ImageButton)findViewById(R.id.menuChargeImageButton)).setOnClickListener(menuChargeListener);
		((ImageButton)findViewById(R.id.menuHowToUseImageButton)).setOnClickListener(menuHowToUseListener);
		((ImageButton)findViewById(R.id.menuBbsImageButton)).setOnClickListener(menuBbsListener);
	}
}
