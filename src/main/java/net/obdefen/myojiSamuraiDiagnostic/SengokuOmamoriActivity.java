/*
 * On a fresh start, reads myojiKanji and comeFamousId from the intent. It passes them as arguments
 * to a HowToUseSengokuOmamoriFragment added into R.id.container. It then swaps the layout's AdView
 * for one built in code, with its unit and size set there, and loads a banner. The banner is
 * paused, resumed and destroyed along with the activity.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Busho omamori screen that shows the how-to-use fragment for the surname and famous busho passed
 * in, with a banner ad.
 */
public class SengokuOmamoriActivity extends TemplateOmamoriActivity {

    String myojiKanji = "";
    int comeFamousId = 0;

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.omamori_template_activity);

        // When saved state exists the fields keep their defaults. That is harmless, because the
        // restored fragment keeps its own arguments.
        if(savedInstanceState == null || savedInstanceState.isEmpty()) {
            // Intent から苗字と有名武将IDを取得
            if(getIntent().getExtras() != null && getIntent().getExtras().get("myojiKanji") != null) {
                myojiKanji = getIntent().getExtras().getString("myojiKanji");
            }
            if(getIntent().getExtras() != null && getIntent().getExtras().get("comeFamousId") != null) {
                comeFamousId = getIntent().getExtras().getInt("comeFamousId");
            }
        }

        // Adding only on a fresh start prevents a second fragment after recreation, since the
        // fragment manager restores the first.
        if (savedInstanceState == null) {
            HowToUseSengokuOmamoriFragment howToUseSengokuOmamoriFragment = new HowToUseSengokuOmamoriFragment();
            Bundle bundle = new Bundle();
            bundle.putString("myojiKanji", myojiKanji);
            bundle.putInt("comeFamousId", comeFamousId);
            howToUseSengokuOmamoriFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, howToUseSengokuOmamoriFragment, "HowToUseSengokuOmamoriFragment")
                    .commit();
        }

        // AdMob
        adView = (AdView) findViewById(R.id.adView);

        // アドリクエストを作成します。
        AdRequest adRequest = new AdRequest.Builder().build();

        // 一旦 AdView を削除します。
        ViewGroup vg = (ViewGroup) adView.getParent();
        // The layout's AdView is removed and a new one is added to the same parent, so the unit ID
        // and size come from code. The new view is appended at the end of the parent.
        vg.removeView(adView);

        // AdView のインスタンスを作成します。
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The size must be set before loadAd, and the new view must be attached to its parent
        // first.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // 親レイアウトへ追加します。
        vg.addView(adView);

        adView.loadAd(adRequest);

    }

    @Override
    protected void onPause() {
        // pause and destroy are called before super, so the banner stops before the activity does;
        // resume runs after super.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

    }
}
