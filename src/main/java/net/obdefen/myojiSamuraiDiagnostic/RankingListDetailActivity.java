/*
 * Shows the details of one ranking entry, passed in as a serializable map under the "rankingMap"
 * extra. onCreate looks up the entry's country to get the house head name, fills the text views
 * with rank, counts, power and points, and loads a web page for the entry's user into a WebView.
 * One button closes the screen. The other opens a search for the head name in a companion package
 * when it is installed, and otherwise offers to open its store page.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class RankingListDetailActivity extends TemplateActivity {

    MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
    SQLiteDatabase myojiSamuraiDiagnosticDataDb = null;

    MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
    SQLiteDatabase myojiSamuraiDiagnosticUserDataDb = null;

    /**
     * Values are read back through toString() and Integer.parseInt, so each one may be stored as a
     * number or as a numeric string.
     */
    Map rankingMap = new HashMap();
    int kind = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ranking_list_detail);

        // パラメータ確認。
        if (getIntent().getExtras() != null) {
            // When extras exist but lack "rankingMap", the screen closes at once, and the return
            // keeps onCreate from reading absent values.
            if (getIntent().getExtras().get("rankingMap") != null) {
                rankingMap = (Map) getIntent().getExtras().getSerializable("rankingMap");
                // "kind" is optional and stays 0 when absent.
                if (getIntent().getExtras().get("kind") != null) {
                    kind = getIntent().getExtras().getInt("kind");
                }
            } else {
                finish();
                return;
            }
        }

        // データ本体
        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();

        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

        int officialRank = 0;
        // An absent "officialRank" counts as 0, which shows "なし" and skips the rank-name lookup.
        if (rankingMap.get("officialRank") != null) {
            officialRank = Integer.parseInt(rankingMap.get("officialRank").toString());
        }
        // "country", "countries", "offense", "defense", "points" and "userId" are read without a
        // null check. "population", "quiz", "itemCounts" and "officialRank" fall back to 0.
        Map country = myojiSamuraiDiagnosticData.getCountry(Integer.parseInt(rankingMap.get("country").toString()));

        TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
        titleTextView.setText(country.get("head_name").toString() + "家");

        String officialName = "なし";
        if (officialRank != 0) {
            officialName = myojiSamuraiDiagnosticData.getByRank(officialRank);
        }
        TextView officialRankTextView = (TextView)findViewById(R.id.officialRankTextView);
        officialRankTextView.setText("官位 " + officialName);

        int countries = Integer.parseInt(rankingMap.get("countries").toString());
        TextView countriesTextView = (TextView)findViewById(R.id.countriesTextView);
        countriesTextView.setText("制圧数" + NumberFormat.getNumberInstance().format(countries));

        int offense = Integer.parseInt(rankingMap.get("offense").toString());
        TextView powerRateOffenseTextView = (TextView)findViewById(R.id.powerRateOffenseTextView);
        // offense is already an int, so Math.ceil returns the same value, e.g. 120 shows as "攻撃力
        // 120".
        powerRateOffenseTextView.setText("攻撃力 " + Integer.toString((int) Math.ceil(offense)));

        int defense = Integer.parseInt(rankingMap.get("defense").toString());
        TextView powerRateDefenseTextView = (TextView)findViewById(R.id.powerRateDefenseTextView);
        powerRateDefenseTextView.setText("防御力 " + Integer.toString((int) Math.ceil(defense)));

        int points = Integer.parseInt(rankingMap.get("points").toString());
        TextView pointsTextView = (TextView)findViewById(R.id.pointsTextView);
        pointsTextView.setText(NumberFormat.getNumberInstance().format(points) + "小判");

        int population = 0;
        // "population", "quiz" and "itemCounts" all default to 0 when the map lacks them.
        if (rankingMap.get("population") != null) {
            population = Integer.parseInt(rankingMap.get("population").toString());
        }
        TextView populationTextView = (TextView)findViewById(R.id.populationTextView);
        populationTextView.setText("家臣数" + NumberFormat.getNumberInstance().format(population));

        int quiz = 0;
        if (rankingMap.get("quiz") != null) {
            quiz = Integer.parseInt(rankingMap.get("quiz").toString());
        }
        TextView quizTextView = (TextView)findViewById(R.id.quizTextView);
        quizTextView.setText("クイズ正解数" + NumberFormat.getNumberInstance().format(quiz));

        int itemCounts = 0;
        if (rankingMap.get("itemCounts") != null) {
            itemCounts = Integer.parseInt(rankingMap.get("itemCounts").toString());
        }
        TextView itemCountsTextView = (TextView)findViewById(R.id.itemCountsTextView);
        itemCountsTextView.setText("レアアイテム" + NumberFormat.getNumberInstance().format(itemCounts));

        // q is the current time in whole minutes (milliseconds / 60000), e.g. 120000 ms gives 2.
        // Loads within one minute share a URL, and each new minute gives a new one.
        String url = "https://www2.samurai-ranking.example/myojiSamuraiDiagnosticWeb/userCountryDetailAndroid.htm?userId=" + rankingMap.get("userId").toString() + "&q=" + Long.toString(System.currentTimeMillis() / 60000);
        WebView webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // A wide viewport with overview mode starts the page zoomed out to its content width; the
        // built-in controls then let the user zoom in.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);


        Button closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(closeListener);

        Button myojiYuraiButton = (Button) findViewById(R.id.myojiYuraiButton);
        myojiYuraiButton.setOnClickListener(myojiYuraiListener);
        // The label uses the same head name as the title.
        myojiYuraiButton.setText(country.get("head_name").toString() + "家の詳細");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BGMを開始する
        BgmManager bgmManager = BgmManager.getInstance(this);
        bgmManager.playSound(R.raw.hirogaru_kaze);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // BGMを停止させる
        BgmManager bgmManager = BgmManager.getInstance(this);
        bgmManager.setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() { // アプリがフォアグラウンドから押し出された
        super.onStop();
    }

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener myojiYuraiListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The country is looked up again at click time to get the name passed to the companion
            // package.
            int country = Integer.parseInt(rankingMap.get("country").toString());
            Map countryInfo = myojiSamuraiDiagnosticData.getCountry(country);
            String myojiKanji = countryInfo.get("head_name").toString();

            // 連携アプリがインストールされているか確認
            PackageManager pm = getPackageManager();
            try {
                // getApplicationInfo throws NameNotFoundException when the package is absent,
                // which sends control to the store prompt instead of launching anything.
                pm.getApplicationInfo("net.obdefen.myojiAndroid", 0);
                Intent i = new Intent();
                // These flags are set on the explicit intent; the empty-name branch below replaces
                // i with the package's own launch intent.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                if (myojiKanji == null || myojiKanji.length() == 0) {
                    i = pm.getLaunchIntentForPackage("net.obdefen.myojiAndroid");
                } else {
                    // Opens the package's search result activity by class name, passing the head
                    // name as "myojiKanji" and "eval" as false.
                    i.setClassName("net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity");
                    i.putExtra("myojiKanji", myojiKanji);
                    i.putExtra("eval", false);
                }
                startActivity(i);
            } catch (PackageManager.NameNotFoundException e) {
                // パッケージが存在しない場合
                confirmMarketMyojiAndroid();
            }
        }
    };

    private void confirmMarketMyojiAndroid() {
        // The dialog uses the app's dialog theme. Yes opens the package's store details page
        // through ACTION_VIEW, and No has no listener, so it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
        builder.setTitle(R.string.myoji_android_not_installed);
        builder.setMessage(R.string.myoji_android_confirm_goto_market);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // マーケットをひらきます。
                        Uri uri = Uri.parse("market://details?id=net.obdefen.myojiAndroid");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }
                });

        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }
}
