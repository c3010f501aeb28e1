/*
 * Shows the crest charm screen. It reads the surname passed in the launching Intent and hands it
 * to a HowToUseOmamoriFragment on first creation. It also replaces the layout's banner with a new
 * AdView built in code, and forwards the activity's pause, resume and destroy to that view.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class KamonOmamoriActivity extends TemplateOmamoriActivity {

    String myojiKanji = "";

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.omamori_template_activity);

        // The surname is read from the Intent only on a fresh start or when the saved state is
        // empty; otherwise myojiKanji stays "".
        if(savedInstanceState == null || savedInstanceState.isEmpty()) {
            // Intent から苗字を取得
            if(getIntent().getExtras() != null && getIntent().getExtras().get("myojiKanji") != null) {
                myojiKanji = getIntent().getExtras().getString("myojiKanji");
            }
        }

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            HowToUseOmamoriFragment howToUseOmamoriFragment = new HowToUseOmamoriFragment();
            Bundle bundle = new Bundle();
            bundle.putString("myojiKanji", myojiKanji);
            howToUseOmamoriFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, howToUseOmamoriFragment, "HowToUseOmamoriFragment")
                    .commit();
        }

        // AdMob
        adView = (AdView) findViewById(R.id.adView);

        // アドリクエストを作成します。
        AdRequest adRequest = new AdRequest.Builder().build();

        // 一旦 AdView を削除します。
        ViewGroup vg = (ViewGroup) adView.getParent();
        // The layout's AdView is removed and a new one built in code is added to the same parent,
        // which appends it after the parent's other children.
        vg.removeView(adView);

        // AdView のインスタンスを作成します。
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // 親レイアウトへ追加します。
        vg.addView(adView);

        adView.loadAd(adRequest);

    }

    @Override
    protected void onPause() {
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
