/*
 * Builds the player's house detail screen from locally stored game data and preferences, then
 * starts several background tasks that fill in the rest. One task asks the server for the user id
 * and loads the country detail page into the WebView; others fetch a scrolling notice, up to three
 * banners and the quiz ranking, and each writes its result on the main thread in onPostExecute.
 * Fields carry results between tasks and listeners: message and url feed the notice tap, rank
 * picks the wording of the three share texts, and mRewardedVideoAd links the ad load callback to
 * the reward button. The other listeners open other screens, external apps or the store.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.protocol.HTTP;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdefen.util.network.NetworkUtil;
import net.obdefen.util.string.IneCrypt;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The code here touches views only in onCreate, in onPostExecute and in click or ad callbacks, so
 * view access stays on the main thread while network work runs in doInBackground.
 */
public class VillageDetailActivity extends TemplateGameMainActivity
{
    /**
     * Source of country rows, rank names and spouse messages, set up once in onCreate.
     */
    MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
    /**
     * Readable handle opened right after the data object is obtained.
     */
    SQLiteDatabase myojiSamuraiDiagnosticDataDb;
    /**
     * Source of the player's stats, rare items and point history, and the target of the reward
     * history insert.
     */
    MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
    SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;
    /**
     * Position in the banner list picked at random in getButtonLink; the banner tap listener reads
     * it again when tapped.
     */
    int bannerIndex;

    /**
     * Ad unit passed to RewardedAd.load in onCreate.
     */
    private static final String AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
    private static final String APP_ID = "YOUR_ADMOB_APP_ID";
    /**
     * Set in onAdLoaded and set back to null when the ad is dismissed, so showRewardedVideo can
     * show each loaded ad at most once.
     */
    private RewardedAd mRewardedVideoAd;
    private boolean mIsRewardedVideoLoading;

    private final Object mLock = new Object();

    /**
     * Created by onCreateDialog(0) and dismissed by the WebViewClient when a page finishes
     * loading.
     */
    private ProgressDialog progressDialog;
    /**
     * Written by the notice task's doInBackground and read in its onPostExecute; when it stays
     * empty, the notice bar is hidden.
     */
    String message = "";
    /**
     * Link opened when the notice text is tapped; empty means the tap does nothing.
     */
    String url = "";
    /**
     * Stays 0 until getOwnRanking's task parses a ranking; the share listeners treat 0 as no rank
     * yet and use the question-style text.
     */
    int rank;  // クイズランキング順位

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById call below, or those lookups return null.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.village_detail);

        // Both helpers receive the asset manager along with the context, and their databases are
        // opened read-only right away.
        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, this.getResources().getAssets());
        myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();
        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, this.getResources().getAssets());
        myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

        // Holds nickname, spouse name, sex, country and office rank; each read below supplies a
        // default for a missing key.
        SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

        // 配偶者名
        FontFitTextView spouseNameTextView = (FontFitTextView) findViewById(R.id.spouseNameTextView);
        // With no stored spouse name, the label shows only the prefix.
        String spouseNameString = "伴侶 " + settings.getString("spouseName", "");
        spouseNameTextView.setText(spouseNameString);

        // 配偶者画像
        if (settings.getString("sex", "0").equals("0"))
        {
            ((ImageView) findViewById(R.id.spouseImageView)).setImageResource(R.drawable.woman50);
        }
        else
        {
            ((ImageView) findViewById(R.id.spouseImageView)).setImageResource(R.drawable.man50);
        }

        // 配偶者メッセージ
        String spouseMessageString = settings.getString("nickname", "") + "さん\n";
        // Math.random() is in [0,1), so this gives 0 to 3; only 0 selects the rare message, about
        // one time in four.
        int rare = (int) (Math.random() * 4.0d);
        if (rare == 0) spouseMessageString += myojiSamuraiDiagnosticData.getMessageRare();
        else spouseMessageString += myojiSamuraiDiagnosticData.getMessageNormal();
        TextView spouseMessageTextView = (TextView) findViewById(R.id.spouseMessageTextView);
        spouseMessageTextView.setText(spouseMessageString);

        // 家タイトル
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        // Country defaults to 1 when none is stored; the value is an Object, so a missing
        // head_name prints as "null" in the title.
        Object clanName = myojiSamuraiDiagnosticData.getCountry(settings.getInt("country", 1)).get("head_name");
        titleTextView.setText(clanName + "家 " + settings.getString("nickname", "") + "さん");

        // 官職
        TextView officialRankTextView = (TextView) findViewById(R.id.officialRankTextView);
        // byRank ends up equal to the stored office rank, or 0 when none is stored.
        int byRank;
        if (settings.getInt("officeRank", 0) != 0)
        {
            byRank = settings.getInt("officeRank", 0);
        }
        else
        {
            byRank = 0;
        }
        String rankName;
        // A stored rank of 0 counts as no post: it is shown as なし and the data object is not
        // queried.
        if (settings.getInt("officeRank", 0) != 0)
        {
            rankName = myojiSamuraiDiagnosticData.getByRank(byRank);
        }
        else
        {
            rankName = "なし";
        }
        officialRankTextView.setText("官位 " + rankName);

        // 制圧数
        int underControllCountry = myojiSamuraiDiagnosticUserData.getUnderControllCountry();
        TextView countriesTextView = (TextView) findViewById(R.id.countriesTextView);
        // The locale number format adds grouping, so 12345 is shown as 12,345 in a Japanese or
        // English locale.
        countriesTextView.setText("制圧数" + NumberFormat.getNumberInstance().format(underControllCountry));

        // 攻撃力
        double fitEffect = myojiSamuraiDiagnosticUserData.getFitEffectOffense();
        TextView powerRateOffenseTextView = (TextView) findViewById(R.id.powerRateOffenseTextView);
        // Shown value is the effect doubled and rounded up: an effect of 1.3 gives 2.6, displayed
        // as 3.
        String attackString = "攻撃力 " + Integer.toString((int) Math.ceil(fitEffect * 2));
        powerRateOffenseTextView.setText(attackString);

        // 防御力
        fitEffect = myojiSamuraiDiagnosticUserData.getFitEffectDefense() + myojiSamuraiDiagnosticUserData.getFitEffectDefenseBuildings();
        TextView powerRateDefenseTextView = (TextView) findViewById(R.id.powerRateDefenseTextView);
        String defenseString = "防御力 " + Integer.toString((int) Math.ceil(fitEffect * 2));
        powerRateDefenseTextView.setText(defenseString);

        // 小判
        TextView pointsTextView = (TextView) findViewById(R.id.pointsTextView);
        // Balance comes from IneCrypt; the reward handler later writes the updated balance back
        // through the same class.
        long points = IneCrypt.getInePoints(this);
        NumberFormat nf = NumberFormat.getNumberInstance();
        pointsTextView.setText(nf.format(points) + "小判");

        // 家臣数
        int population = myojiSamuraiDiagnosticUserData.getPopulation();
        TextView populationTextView = (TextView) findViewById(R.id.populationTextView);
        populationTextView.setText("家臣数 " + NumberFormat.getNumberInstance().format(population));

        // 正解数
        int questionCorrect = myojiSamuraiDiagnosticUserData.getQuestionCorrect();
        TextView quizTextView = (TextView) findViewById(R.id.quizTextView);
        quizTextView.setText("正解数 " + NumberFormat.getNumberInstance().format(questionCorrect));

        // アイテム総数
        int items = 0;
        // Each row's item_count must hold an integer string; counts of 2 and 3 give a total of 5,
        // and an empty list gives 0.
        List<Map<String, Object>> userRareItems = myojiSamuraiDiagnosticUserData.getRareItems();
        for (Map<String, Object> map: userRareItems)
        {
            items += Integer.parseInt(map.get("item_count").toString());
        }
        TextView itemCountsTextView = (TextView) findViewById(R.id.itemCountsTextView);
        itemCountsTextView.setText("レアアイテム" + NumberFormat.getNumberInstance().format(items));

        // クイズランキング順位
        getOwnRanking();  // rank に格納

        // 国の詳細ページ
        final WebView webView = (WebView) this.findViewById(R.id.webView);
        // ズーム機能を有効にする。
        webView.getSettings().setBuiltInZoomControls(true);
        // Built-in zoom controls only work when zoom support is also enabled.
        webView.getSettings().setSupportZoom(true);
        // PCサイトの画面が大きい場合には、ディスプレイに合わせた大きさにする
        webView.getSettings().setUseWideViewPort(true);
        // Together with the wide viewport, this scales a wide page down to the screen width when
        // it first loads.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Setting a client keeps link navigation inside this WebView and provides the hook that
        // closes the progress dialog.
        webView.setWebViewClient(new WebViewClient()
        {
            // ページの読み込み完了時に呼び出される
            @Override
            public void onPageFinished(WebView webView, String url)
            {
                super.onPageFinished(webView, url);
                // The dialog exists only after onCreateDialog(0) has run, so the null check covers
                // page loads when it was never created.
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            }
        });
        // getApplicationUserId performs a network request, so it runs in doInBackground and the
        // URL is loaded on the main thread afterwards.
        new AsyncTask<Void, Void, Void>()
        {
            private int userId;

            @Override
            protected void onPreExecute()
            {
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                // Gets 0 when the lookup fails, and the page is still loaded with userId=0.
                userId = getApplicationUserId();
                return null;
            }

            // 非同期処理完了後に呼ばれる。
            // AsyncTaskの第3パラメータではこのメソッドの第1引数の型を指定する。
            @Override
            protected void onPostExecute(Void result)
            {
                // q is the current time in whole minutes (120000 ms gives 2), so the URL changes
                // once a minute.
                webView.loadUrl("https://app-server.example/myojiSamuraiDiagnosticWeb/userCountryDetailAndroid.htm" + "?userId=" + userId + "&q=" + Long.toString(System.currentTimeMillis() / (60 * 1000)));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // お知らせ取得
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onPreExecute()
            {
            }

            // Fetches the notice page and keeps only the text of the divs with ids message3 and
            // url3.
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    // The notice page is requested with an empty POST, and the body is decoded as
                    // UTF-8.
                    HttpPost request = new HttpPost("https://company-site.example/android/myojiSamuraiDiagnostic.html");
                    HttpClient client = HttpClients.createDefault();
                    HttpResponse response = client.execute(request);
                    String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                    Document doc = Jsoup.parse(result);
                    // Every div is checked; if two divs share an id, the later one in the document
                    // wins.
                    Elements paragraphs = doc.select("div");
                    if(paragraphs.size() != 0)
                    {
                        for (Element item : paragraphs)
                        {
                            if (item.id().equals("message3"))
                            {
                                message = item.text();
                                message = message.replace("\r\n", "\n");  // \r\n を \n に変える
                            }
                            else if (item.id().equals("url3"))
                            {
                                url = item.text();
                            }
                        }
                    }
                } catch (Exception e) { }
                // Any network or parse failure is swallowed, leaving message and url unchanged
                // (empty at first), so the bar stays hidden.
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                try
                {
                    FrameLayout messageFrameLayout = (FrameLayout) findViewById(R.id.messageFrameLayout);
                    TextViewMarquee infoTextView = (TextViewMarquee) findViewById(R.id.infoTextView);
                    // No notice text hides both the frame and the text view.
                    if (message == null || message.length() == 0)
                    {
                        messageFrameLayout.setVisibility(View.GONE);
                        infoTextView.setVisibility(View.GONE);
                    }
                    else
                    {
                        messageFrameLayout.setVisibility(View.VISIBLE);
                        infoTextView.setFocusableInTouchMode(true);  // MARQUEEのために必要
                        // Marquee scrolling needs single-line text; without it, long text wraps
                        // instead of scrolling.
                        infoTextView.setSingleLine();
                        infoTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        infoTextView.setVisibility(View.VISIBLE);
                        infoTextView.setText(message);
                        // Alpha 0xaa is 170 of 255, about two-thirds opaque white behind the text.
                        infoTextView.setBackgroundColor(Color.argb(0xaa, 0xff, 0xff, 0xff));
                        infoTextView.setClickable(true);
                        // The tap opens the url field, which was filled by the same fetch as the
                        // message.
                        infoTextView.setOnClickListener(messageTextViewListener);
                    }
                } catch (Exception e) { }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Attached to each ad as it loads, so dismissal clears the shared reference.
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback()
        {
            @Override
            public void onAdDismissedFullScreenContent()
            {
                // Called when fullscreen content is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                mRewardedVideoAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
            }
        };

        // The reward button becomes visible only after an ad loads; a failed load has no handler
        // here, so the button keeps its layout visibility.
        RewardedAd.load(this, AD_UNIT_ID,
                new AdRequest.Builder().build(), new RewardedAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(RewardedAd ad)
                    {
                        Button rewardButton = (Button) findViewById(R.id.rewardButton);
                        // Showing the button and storing the ad happen together, so a visible
                        // button means an ad was stored at that time.
                        rewardButton.setVisibility(View.VISIBLE);
                        mRewardedVideoAd = ad;
                        mRewardedVideoAd.setFullScreenContentCallback(fullScreenContentCallback);
                    }
                });

        // 小判プレゼントボタン
        Button rewardButton = (Button) findViewById(R.id.rewardButton);
        // Either explains the reward in a dialog first or goes straight to the video, depending on
        // a stored flag.
        rewardButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                // A missing rewardMessage flag defaults to true, so the explanation dialog
                // appears.
                boolean showMessage = settings.getBoolean("rewardMessage", true);
                if (showMessage)
                {
                    ContextThemeWrapper ctw = new ContextThemeWrapper(VillageDetailActivity.this, R.style.MyDialogTheme);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
                    builder.setTitle("小判プレゼント");
                    builder.setMessage("このボタンが出ているとき、小判がもらえるチャンス！\n最後まで動画広告を見ると200小判プレゼント！");
                    builder.setPositiveButton("見る", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Confirming runs the same path as the no-dialog branch.
                            showRewardedVideo();
                        }
                    });
                    // A null listener just closes the dialog without showing the ad.
                    builder.setNegativeButton("やめる", null);
                    builder.create().show();
                }
                else
                {
                    // With the flag off, the video is shown without asking.
                    showRewardedVideo();
                }
            }
        });

        // ツイッターボタン
        Button twitterButton = (Button) findViewById(R.id.twitterButton);
        // The three share listeners build similar texts and differ only in the target they open.
        twitterButton.setOnClickListener(twitterListener);

        // フェイスブックボタン
        Button facebookButton = (Button) findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(facebookListener);

        // ラインボタン
        Button lineButton = (Button) findViewById(R.id.lineButton);
        lineButton.setOnClickListener(lineListener);

        // メインメニューボタン
        ImageButton mainButton = (ImageButton) findViewById(R.id.menuMainImageButton);
        mainButton.setOnClickListener(menuMainListener);

        // 隣国ボタン
        ImageButton villageButton = (ImageButton) findViewById(R.id.menuVillageImageButton);
        villageButton.setOnClickListener(menuVillageListener);

        // クイズランキングボタン
        ImageButton quizButton = (ImageButton) findViewById(R.id.menuRankingImageButton);
        quizButton.setOnClickListener(menuRankingListener);

        // 小判チャージボタン
        ImageButton chargeButton = (ImageButton) findViewById(R.id.menuChargeImageButton);
        chargeButton.setOnClickListener(menuChargeListener);

        // つかいかたボタン
        ImageButton howToUseButton = (ImageButton) findViewById(R.id.menuHowToUseImageButton);
        howToUseButton.setOnClickListener(menuHowToUseListener);

        // 掲示板ボタン
        ImageButton bbsButton = (ImageButton) findViewById(R.id.menuBbsImageButton);
        bbsButton.setOnClickListener(menuBbsListener);

        // 名字ユライボタン
        Button myojiYuraiButton = (Button) findViewById(R.id.myojiYuraiButton);
        myojiYuraiButton.setOnClickListener(myojiYuraiListener);

        // タイトルボタン
        ImageView spouseImageView = (ImageView) findViewById(R.id.spouseImageView);
        // Tapping the spouse image asks for confirmation before returning to the title screen.
        spouseImageView.setOnClickListener(backTitleListener);

        // バナーを動的に表示
        getButtonLink();

        // Lists three charm screens in a dialog; the list order decides which activity each index
        // opens.
        final View omamoriButton = findViewById(R.id.omamoriButton);
        omamoriButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Indices 0, 1 and 2 in the click handler match the order of these labels.
                final CharSequence[] items = {"武将御守", "名字御守", "家紋御守"};
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(VillageDetailActivity.this, R.style.MyDialogTheme));
                builder.setTitle("御守").setItems(items, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 押したアイテムで処理を分岐する
                        if (which == 0)
                        {
                            Intent intent = new Intent(VillageDetailActivity.this, SengokuOmamoriActivity.class);
                            startActivity(intent);
                        }
                        else if (which == 1)
                        {
                            Intent intent = new Intent(VillageDetailActivity.this, MyojiOmamoriActivity.class);
                            startActivity(intent);
                        }
                        else if (which == 2)
                        {
                            Intent intent = new Intent(VillageDetailActivity.this, KamonOmamoriActivity.class);
                            startActivity(intent);
                        }
                    }
                }).setCancelable(true);
                // Cancelable, so back or an outside tap closes it without opening anything.
                builder.create().show();
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Starts from the superclass result, so ids other than 0 get whatever it returns.
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
            // Id 0 builds the spinner and also stores it in progressDialog for the WebViewClient.
            case 0:
                // プログレス ダイアログ
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("通信中");
                progressDialog.setMessage("データ取得中・・・");
                // With the spinner style, this flag has no visible bar to fill; the dialog only
                // shows that work is in progress.
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog = progressDialog;
                break;
            default:
                break;
        }
        return dialog;
    }

    private void getOwnRanking()
    {
        // Gets the player's quiz rank from the server and shows it; until this finishes, rank
        // stays 0.
        new AsyncTask<Void, Void, Void>()
        {
            // Field initializers run when the task object is created on the main thread, before
            // doInBackground.
            SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
            String result = "";

            @Override
            protected void onPreExecute()
            {
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                // HttpGetでクエリ発行
                String apiUrl = getText(R.string.http) + getText(R.string.serverUrl).toString() + "/myojiSamuraiDiagnosticWeb/ownRankingJSON.htm" + "?";
                NetworkUtil netUtil = null;
                ArrayList<NameValuePair> query = null;
                try
                {
                    query = new ArrayList<NameValuePair>();
                    // The uuid preference key is itself a string resource; if it is missing, an
                    // empty uuid is sent.
                    query.add(new BasicNameValuePair("uuid", settings.getString(getText(R.string.uuid).toString(), "")));
                    query.add(new BasicNameValuePair("kind", "4"));
                    netUtil = new NetworkUtil();
                    // ネットワークアクセス
                    netUtil.doGetHttp(apiUrl, query);
                    // 結果取得
                    result = netUtil.getData();
                } catch (Exception e) {
                    // 例外
                    e.printStackTrace();
                }
                // On an exception, result stays empty, which onPostExecute treats as no ranking.
                return null;
            }

            @Override
            protected void onPostExecute(Void p)
            {
                final ArrayList<HashMap<String, Integer>> ranking = new ArrayList<HashMap<String, Integer>>();
                try
                {
                    // Empty text or the literal "fail" ends here, leaving the label and rank
                    // unchanged.
                    if (result == null || result.length() == 0 || result.equals("fail")) return;
                    JSONObject row = new JSONObject(result);
                    // A missing rank key throws JSONException, which is caught below, and rank
                    // keeps its previous value.
                    rank = row.getInt("rank");
                    // A rank of 0 is stored but leaves the label as laid out, and the share texts
                    // then use the no-rank wording.
                    if (rank == 0) return;
                    TextView quizRankingTextView = (TextView)findViewById(R.id.quizRankingTextView);
                    quizRankingTextView.setText("クイズ正解ランキング " + rank + "位");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * マーケットに名字アンドロイドがいくことを確認する。はい/いいえダイアログ
     */
    private void confirmMarketMyojiAndroid() {
        // Reached when the surname app is not installed; Yes opens its store page and No just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
        builder.setTitle(R.string.myoji_android_not_installed);
        builder.setMessage(R.string.myoji_android_confirm_goto_market);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The market scheme opens the store app's page for that package id.
                Uri uri = Uri.parse("market://details?id=" + "net.obdefen.myojiAndroid");  // アプリのメイン地点
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    /**
     * ログインユーザーのユーザーIDを取得する。
     * @return ユーザーID。取得失敗の場合0
     */
    int getApplicationUserId() {
        // Stays 0 on every failure path, and callers treat 0 as unknown.
        int result = 0;
        SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
        // Called from doInBackground in onCreate's task, so the request here runs off the main
        // thread.
        String serverUrl = getString(R.string.http) + getText(R.string.serverUrl).toString() + "/myojiSamuraiDiagnosticWeb/userMyPageJSON.htm?";
        try {
            NetworkUtil netUtil;
            ArrayList<NameValuePair> query = new ArrayList<NameValuePair>();
            query.add(new BasicNameValuePair("uuid", settings.getString(getText(R.string.uuid).toString(), "")));
            netUtil = new NetworkUtil();
            // ネットワークアクセス
            netUtil.doGetHttp(serverUrl, query);
            // 結果取得
            String webString = netUtil.getData();
            // Empty text or "fail" is treated as an error, and 0 is returned without parsing.
            if (webString == null || webString.length() == 0 || webString.equals("fail")) return result;  // エラー
            JSONObject row = new JSONObject(webString);
            // If USERID is missing, get throws JSONException; the catch turns that into a return
            // of 0.
            if (row.get("USERID") != null) result = row.getInt("USERID");
        } catch (Exception e) { e.printStackTrace(); }
        return result;
    }

    private void showRewardedVideo()
    {
        // The button is hidden first, even when no ad is stored, so it cannot be tapped again for
        // the same ad.
        Button rewardButton = (Button) findViewById(R.id.rewardButton);
        rewardButton.setVisibility(View.INVISIBLE);

        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    // 動画広告の再生完了時に呼ばれる
                    long reward = 200;
                    // Adds a fixed 200 to the current balance, for example 1,000 becomes 1,200.
                    long beforePoints = IneCrypt.getInePoints(VillageDetailActivity.this);
                    long afterPoints = beforePoints + reward;
                    // The history row records the amount and the resulting balance before the new
                    // balance is stored.
                    myojiSamuraiDiagnosticUserData.insertIneUseHistory("7", "小判チャンスプレゼント", "", "koban_small.png", reward, afterPoints);
                    // After the balance is written, the label below is refreshed with the same
                    // value.
                    IneCrypt.setInePoints(VillageDetailActivity.this, afterPoints);

                    TextView pointsTextView = (TextView) findViewById(R.id.pointsTextView);
                    NumberFormat nf = NumberFormat.getNumberInstance();
                    pointsTextView.setText(nf.format(afterPoints) + "小判");
                }
            });
        }
    }

    // ツイッター
    View.OnClickListener twitterListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                String nickname = settings.getString("nickname", "");
                // Default text asks about the ranking; the next line replaces it with the placed
                // rank once rank is non-zero.
                String tweet = "【戦国クイズ】" + nickname + "さんのランキングは？ https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic #戦国クイズ";
                if (rank != 0) tweet = "【戦国クイズ】" + nickname + "さんのランキング" + rank + "位になりました！ https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic #戦国クイズ";

                // URLEncoder encodes Japanese text as UTF-8 percent bytes and spaces as plus signs
                // before it goes into the intent query.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweet, "utf-8")));
                // Opens the browser or app in its own task, separate from this activity's stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // フェイスブック
    View.OnClickListener facebookListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                String nickname = settings.getString("nickname", "");
                String shareText = "【戦国クイズ】" + nickname + "さんのランキングは？ https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic";
                if (rank != 0) shareText = "【戦国クイズ】" + nickname + "さんのランキング" + rank + "位になりました！ https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic";
                // Both the description and the link are encoded separately, so their slashes and
                // spaces survive as query values.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup" + "&description=" + URLEncoder.encode(shareText, "utf-8") + "&link=" + URLEncoder.encode("https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic", "utf-8") + "&redirect_uri=https://app-server.example"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // ライン
    View.OnClickListener lineListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                PackageManager packageManager = getPackageManager();
                try
                {
                    // Throws NameNotFoundException when LINE is absent, which skips sharing and
                    // shows the not-installed dialog.
                    packageManager.getApplicationInfo("jp.naver.line.android", 0);
                    SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                    String nickname = settings.getString("nickname", "");
                    String shareText = "【戦国クイズ】" + nickname + "さんのランキングは？ https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic";
                    if (rank != 0) shareText = "【戦国クイズ】" + nickname + "さんのランキング" + rank + "位になりました！ https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic";
                    // The encoded text is appended as the last path segment of the line scheme
                    // URI.
                    Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(shareText, "utf-8"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    // インストールしてない
                    ContextThemeWrapper ctw = new ContextThemeWrapper(VillageDetailActivity.this, R.style.MyDialogTheme);
                    // The dialog is made non-dismissable by an outside tap, so only OK closes it.
                    new AlertDialog.Builder(ctw).setTitle("").setMessage("LINEがインストールされていません").setPositiveButton("OK", null).show().setCanceledOnTouchOutside(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener myojiYuraiListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
            // Looks up the same head_name shown in the title, for the player's stored country.
            String clanName = myojiSamuraiDiagnosticData.getCountry(settings.getInt("country", 1)).get("head_name").toString();
            PackageManager packageManager = getPackageManager();
            try
            {
                // Checking install first sends users without the app to confirmMarketMyojiAndroid
                // instead of failing to launch.
                packageManager.getApplicationInfo("net.obdefen.myojiAndroid", 0);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // An empty name just launches the app; otherwise its search result screen is
                // opened for that surname.
                if (clanName == null || clanName.length() == 0)
                {
                    // メイン起動のみ
                    Intent launchIntent = packageManager.getLaunchIntentForPackage("net.obdefen.myojiAndroid");
                    intent = launchIntent;
                }
                else
                {
                    // 名字指定
                    intent.setClassName("net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity");
                    // Passes the surname and eval=false as extras to the search result screen.
                    intent.putExtra("myojiKanji", clanName);
                    intent.putExtra("eval", false);
                }
                startActivity(intent);
            } catch (PackageManager.NameNotFoundException e) {
                // 名字アンドロイドがインストールされていない
                confirmMarketMyojiAndroid();
            }
        }
    };

    // タイトル画面へ戻る
    View.OnClickListener backTitleListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(VillageDetailActivity.this, R.style.MyDialogTheme));
            builder.setTitle("タイトル画面")
                    .setMessage("タイトル画面に戻ります。よろしいですか？")
                    .setNegativeButton("キャンセル", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The title screen is started before this activity finishes, with a
                            // one-second pause in between.
                            Intent intent = new Intent(VillageDetailActivity.this, TopActivity.class);
                            startActivity(intent);
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) { }
                            finish();
                        }
                    }
            ).show().setCanceledOnTouchOutside(false);
        }
    };

    View.OnClickListener messageTextViewListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only a non-empty url from the notice fetch opens a browser view.
            if (url != null && url.length() != 0)
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
        }
    };

    // 動的にボタンを表示 START
    void getButtonLink()
    {
        // Reads up to three banner slots from an HTML page, then shows one of them at random.
        new AsyncTask<Void, Void, Void>()
        {
            // Each slot has an image, an analytics id and a url, filled from divs with matching
            // ids; the text of any other div is ignored.
            String result;
            String bannerVillageDetail1image;
            String bannerVillageDetail1analytics;
            String bannerVillageDetail1url;
            String bannerVillageDetail2image;
            String bannerVillageDetail2analytics;
            String bannerVillageDetail2url;
            String bannerVillageDetail3image;
            String bannerVillageDetail3analytics;
            String bannerVillageDetail3url;

            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    HttpGet request = new HttpGet("https://company-site.example/android/myojiSamuraiDiagnostic/bannerLink.html");
                    HttpClient client = HttpClients.createDefault();
                    HttpResponse response = client.execute(request);
                    // A non-200 status throws, which skips parsing and leaves every slot null.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                    {
                        throw new Exception("");
                    }
                    // Body is decoded as UTF-8 before Jsoup parses it.
                    result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    Document doc = Jsoup.parse(result);
                    Elements paragraphs = doc.select("div");
                    if(paragraphs.size() != 0)
                    {
                        for (Element item : paragraphs)
                        {
                            if (item.id().equals("bannerVillageDetail1image"))
                            {
                                bannerVillageDetail1image = item.text();
                            }
                            else if (item.id().equals("bannerVillageDetail1analytics"))
                            {
                                bannerVillageDetail1analytics = item.text();
                            }
                            else if (item.id().equals("bannerVillageDetail1url"))
                            {
                                bannerVillageDetail1url = item.text();
                            }
                            else if (item.id().equals("bannerVillageDetail2image"))
                            {
                                bannerVillageDetail2image = item.text();
                            }
                            else if (item.id().equals("bannerVillageDetail2analytics"))
                            {
                                bannerVillageDetail2analytics = item.text();
                            }
                            else if (item.id().equals("bannerVillageDetail2url"))
                            {
                                bannerVillageDetail2url = item.text();
                            }
                            else if (item.id().equals("bannerVillageDetail3image"))
                            {
                                bannerVillageDetail3image = item.text();
                            }
                            else if (item.id().equals("bannerVillageDetail3analytics"))
                            {
                                bannerVillageDetail3analytics = item.text();
                            }
                            else if (item.id().equals("bannerVillageDetail3url"))
                            {
                                bannerVillageDetail3url = item.text();
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // On any failure the slots keep their nulls, and onPostExecute then finds nothing
                // to show.
                return null;
            }

            @Override
            protected void onPostExecute(Void p)
            {
                try
                {
                    // Only slots with a non-empty image are added, so the list has 0 to 3 entries;
                    // url and analytics may still be null.
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    if (bannerVillageDetail1image != null && bannerVillageDetail1image.length() != 0)
                    {
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("image", bannerVillageDetail1image);
                        item.put("url", bannerVillageDetail1url);
                        item.put("analytics", bannerVillageDetail1analytics);
                        list.add(item);
                    }
                    if (bannerVillageDetail2image != null && bannerVillageDetail2image.length() != 0)
                    {
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("image", bannerVillageDetail2image);
                        item.put("url", bannerVillageDetail2url);
                        item.put("analytics", bannerVillageDetail2analytics);
                        list.add(item);
                    }
                    if (bannerVillageDetail3image != null && bannerVillageDetail3image.length() != 0)
                    {
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("image", bannerVillageDetail3image);
                        item.put("url", bannerVillageDetail3url);
                        item.put("analytics", bannerVillageDetail3analytics);
                        list.add(item);
                    }
                    // With no usable slot, the banner button keeps its layout state.
                    if (list.isEmpty()) return;
                    // Picks a uniform index: with two entries, Math.random()*2 truncates to 0 or
                    // 1.
                    bannerIndex = (int) (Math.random() * list.size());
                    final ImageButton bannerButton = (ImageButton) findViewById(R.id.bannerButton);
                    // The button is made visible before its image arrives, and getImageAsync sets
                    // visibility again once it decodes.
                    bannerButton.setVisibility(View.VISIBLE);
                    if (list.get(bannerIndex).get("image") == null || ((String) list.get(bannerIndex).get("image")).length() == 0) {
                        // 画像が表示できない
                    } else {
                        // GIF files go through Glide so they animate; other images are decoded as
                        // a single bitmap.
                        if (((String) list.get(bannerIndex).get("image")).endsWith(".gif")) {
                            // GIFアニメ
                            Glide.with(VillageDetailActivity.this).load((String) list.get(bannerIndex).get("image")).into(bannerButton);
                        } else {
                            // PNGやJPEG
                            getImageAsync((String) list.get(bannerIndex).get("image"), bannerButton);
                        }
                    }
                    // Without a url, no click listener is set, so the banner does nothing when
                    // tapped.
                    if (list.get(bannerIndex).get("url") == null || ((String) list.get(bannerIndex).get("url")).length() == 0)
                    {
                        // タップ出来ない
                    }
                    else
                    {
                        // タップ可能
                        bannerButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Firebase 解析
                                if (list.get(bannerIndex).get("analytics") != null && ((String) list.get(bannerIndex).get("analytics")).length() != 0)
                                {
                                    // Logged only when the slot has an analytics id, as a
                                    // SELECT_CONTENT event with the id, the name "Tap" and the
                                    // category bannerVillageDetail.
                                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(VillageDetailActivity.this);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, (String) list.get(bannerIndex).get("analytics"));
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "bannerVillageDetail");
                                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                }
                                // Opens the chosen slot's url; bannerIndex is read at tap time,
                                // not copied when the listener was made.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) list.get(bannerIndex).get("url")));
                                startActivity(intent);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPreExecute()
            {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * URLからビットマップを取得する。非同期。
     * @param url URL
     */
    public void getImageAsync(final String url, final ImageButton imageButton) {
        // Downloads and decodes the image off the main thread, then sets it on the button in
        // onPostExecute.
        new AsyncTask<String, Integer, Bitmap>() {
            String result;
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected Bitmap doInBackground(String... args) {
                try {
                    // Opens a plain URL stream and decodes it in one step; decodeStream returns
                    // null when the data is not an image it can read.
                    return BitmapFactory.decodeStream(new URL(url).openStream());
                } catch (Exception e) {
                    // Any network or decode error gives a null bitmap instead of an exception.
                    return null;
                }
            }
            @Override
            protected void onPostExecute(Bitmap bmp) {
                try {
                    // A null bitmap clears the button image, and the button is made visible either
                    // way.
                    imageButton.setImageBitmap(bmp);
                    imageButton.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    // 動的にボタンを表示 END
}
