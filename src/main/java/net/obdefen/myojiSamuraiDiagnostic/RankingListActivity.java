/*
 * Shows a paged ranking of players fetched from a server for one of eight metrics chosen by tab
 * buttons, with up to three native ads placed inside the list. The fields kind and page drive the
 * screen: tab and paging listeners change them and call getData. getData fetches a JSON array in
 * the background, then on the main thread rebuilds itemList and the ListView adapter and starts
 * getOwnRanking, which appends the player's own rank to the title. Adapter positions and itemList
 * indexes differ by the ad slots at positions 5, 31 and 52, and the same shift is repeated in
 * getItem, getView and the click handler. Ad loaders started in onCreate fill nativeAdView1 to
 * nativeAdView3 asynchronously, and onDestroy releases the loaded ads.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sharakova.android.urlimageview.UrlImageView;

import net.obdefen.util.network.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The menu listeners wired in onCreate, such as menuMainListener, are not declared in this class,
 * so they come from TemplateGameMainActivity or one of its ancestors.
 */
public class RankingListActivity extends TemplateGameMainActivity {

    /**
     * Opened in onCreate. Of the four, only myojiSamuraiDiagnosticData is read later, to look up
     * country head names and official rank titles when rows are drawn.
     */
    MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData = null;
    SQLiteDatabase myojiSamuraiDiagnosticDataDb = null;
    MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData = null;
    SQLiteDatabase myojiSamuraiDiagnosticUserDataDb = null;

    /**
     * Created by onCreateDialog(0) when getData first calls showDialog(0). onPostExecute dismisses
     * it, so the dialog has to exist before the first task finishes.
     */
    private ProgressDialog progressDialog;

    int kind = 1; // 1 家臣数 2 小判数 3 官位 4 累計正解数 5 制圧数 6 攻撃力 7 防御力 8 レアアイテム

    /**
     * Stays between 1 and 4: nextListener disables itself on reaching 4, previousListener refuses
     * to go below 1, and every tab listener resets it to 1. It is sent to the server and also
     * offsets the displayed rank numbers.
     */
    int page = 1; // 表示ページ

    /**
     * Raw list of HashMap rows, one per ranked player. getData's onPostExecute replaces it as a
     * whole. The adapters and the click listener read it through this field instead of capturing
     * it, so they see whichever list was stored last.
     */
    List itemList = null;

    /**
     * Holds the currently loaded native ads. Each loader callback destroys the previous ad before
     * storing a new one, and onDestroy destroys whatever remains.
     */
    NativeAd nativeAd1;
    NativeAd nativeAd2;
    NativeAd nativeAd3;

    /**
     * Ad views that the adapter returns at positions 5, 31 and 52, in that order. Each stays null
     * until its ad loads, and until then the slot is drawn as an empty View.
     */
    View nativeAdView1;
    View nativeAdView2;
    View nativeAdView3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ranking_list);

        try {
            // Loads the AsyncTask class on the main thread before any task is created here. A
            // ClassNotFoundException is deliberately ignored.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            // 何もしない（なるべくスルー）
        }

        // DB
        // db 取得（読み込み専用）
        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
        // The helpers are obtained with this activity and its AssetManager. Read-only handles are
        // enough, because this screen only looks up data.
        myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();
        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

        ((Button)findViewById(R.id.tabPopulationButton)).setOnClickListener(tabPopulationListener);
        ((Button)findViewById(R.id.tabPointsButton)).setOnClickListener(tabPointsListener);
        ((Button)findViewById(R.id.tabOfficialRankButton)).setOnClickListener(tabOfficialRankListener);
        ((Button)findViewById(R.id.tabQuizButton)).setOnClickListener(tabQuizListener);

        ((Button)findViewById(R.id.tabAroundVillagesButton)).setOnClickListener(tabAroundVillagesListener);
        ((Button)findViewById(R.id.tabOffenseButton)).setOnClickListener(tabOffenseListener);
        ((Button)findViewById(R.id.tabDefenseButton)).setOnClickListener(tabDefenseListener);
        ((Button)findViewById(R.id.tabItemCountsButton)).setOnClickListener(tabItemCountsListener);

        ((Button)findViewById(R.id.nextButton)).setOnClickListener(nextListener);
        ((Button)findViewById(R.id.previousButton)).setOnClickListener(previousListener);

        ((ImageButton)findViewById(R.id.menuMainImageButton)).setOnClickListener(menuMainListener);
        ((ImageButton)findViewById(R.id.menuVillageImageButton)).setOnClickListener(menuVillageListener);
        ((ImageButton)findViewById(R.id.menuRankingImageButton)).setOnClickListener(menuRankingListener);
        ((ImageButton)findViewById(R.id.menuChargeImageButton)).setOnClickListener(menuChargeListener);
        ((ImageButton)findViewById(R.id.menuHowToUseImageButton)).setOnClickListener(menuHowToUseListener);
        ((ImageButton)findViewById(R.id.menuBbsImageButton)).setOnClickListener(menuBbsListener);

        // お守り
        findViewById(R.id.omamoriButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CharSequence[] items = {"武将御守", "名字御守", "家紋御守"};
                // The ContextThemeWrapper applies MyDialogTheme to this dialog only, not to the
                // whole activity.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(RankingListActivity.this, R.style.MyDialogTheme));
                alertDialogBuilder.setTitle("御守").setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index maps to an activity: 0 opens SengokuOmamoriActivity, 1
                        // opens MyojiOmamoriActivity and 2 opens KamonOmamoriActivity. Any other
                        // index does nothing.
                        if(which == 0) {
                            Intent intent = new Intent(RankingListActivity.this, SengokuOmamoriActivity.class);
                            RankingListActivity.this.startActivity(intent);
                        } else if(which == 1) {
                            Intent intent = new Intent(RankingListActivity.this, MyojiOmamoriActivity.class);
                            RankingListActivity.this.startActivity(intent);
                        } else if(which == 2) {
                            Intent intent = new Intent(RankingListActivity.this, KamonOmamoriActivity.class);
                            RankingListActivity.this.startActivity(intent);
                        }

                    }

                })
                .setCancelable(true);

                // The dialog is cancelable, so pressing back closes it without starting any
                // activity.
                alertDialogBuilder.create().show();
            }

        });

        // ランキングデータ取得
        this.getData();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The first ranking request is already running when the ads are requested, so either one
        // may finish first. An ad slot shows an empty View until its ad arrives, and the load
        // callback then invalidates the list so the ad view is swapped in.
        AdLoader adLoader1 = new AdLoader.Builder(RankingListActivity.this, "YOUR_ADMOB_NATIVE_UNIT_ID_1")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd1) {
                        try {
                            // Destroys any previously loaded ad before keeping the new one, so a
                            // second load for this slot does not leave the old ad alive.
                            if (RankingListActivity.this.nativeAd1 != null) {
                                RankingListActivity.this.nativeAd1.destroy();
                            }
                            RankingListActivity.this.nativeAd1 = nativeAd1;

                            LayoutInflater layoutInflater = (LayoutInflater) RankingListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // Inflated without a parent. The ListView attaches this view when
                            // getView returns it at position 5.
                            NativeAdView adView = (NativeAdView) layoutInflater.inflate(R.layout.native_ad_list, null);
                            RankingListActivity.this.displayNativeAd(nativeAd1, adView);

                            RankingListActivity.this.nativeAdView1 = adView;

                            // Redraws the visible rows so that getView returns the freshly built
                            // ad view in place of the empty placeholder.
                            if (RankingListActivity.this.findViewById(R.id.list) != null)
                                ((ListView) RankingListActivity.this.findViewById(R.id.listView)).invalidateViews();
                        } catch (Exception e) {
                            // If building the ad view fails, the stack trace is printed and the
                            // slot keeps its earlier view, or the placeholder.
                            e.printStackTrace();
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    // A failed load is ignored. nativeAdView1 keeps its previous value, which is
                    // null on the first attempt, so position 5 stays an empty View.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        adLoader1.loadAd(new AdRequest.Builder().build());

        // Same flow as the first loader, except that it fills nativeAd2 and nativeAdView2, which
        // are shown at position 31.
        AdLoader adLoader2 = new AdLoader.Builder(RankingListActivity.this, "YOUR_ADMOB_NATIVE_UNIT_ID_2")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd2) {
                        try {
                            if (RankingListActivity.this.nativeAd2 != null) {
                                RankingListActivity.this.nativeAd2.destroy();
                            }
                            RankingListActivity.this.nativeAd2 = nativeAd2;

                            LayoutInflater layoutInflater = (LayoutInflater) RankingListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            NativeAdView adView = (NativeAdView) layoutInflater.inflate(R.layout.native_ad_list, null);
                            RankingListActivity.this.displayNativeAd(nativeAd2, adView);

                            RankingListActivity.this.nativeAdView2 = adView;

                            if (RankingListActivity.this.findViewById(R.id.list) != null)
                                ((ListView) RankingListActivity.this.findViewById(R.id.listView)).invalidateViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        adLoader2.loadAd(new AdRequest.Builder().build());

        // Same flow again for nativeAd3 and nativeAdView3, which are shown at position 52 and only
        // appear once the list has more than 50 rows.
        AdLoader adLoader3 = new AdLoader.Builder(RankingListActivity.this, "YOUR_ADMOB_NATIVE_UNIT_ID_3")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd3) {
                        try {
                            if (RankingListActivity.this.nativeAd3 != null) {
                                RankingListActivity.this.nativeAd3.destroy();
                            }
                            RankingListActivity.this.nativeAd3 = nativeAd3;

                            LayoutInflater layoutInflater = (LayoutInflater) RankingListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            NativeAdView adView = (NativeAdView) layoutInflater.inflate(R.layout.native_ad_list, null);
                            RankingListActivity.this.displayNativeAd(nativeAd3, adView);

                            RankingListActivity.this.nativeAdView3 = adView;

                            if (RankingListActivity.this.findViewById(R.id.list) != null)
                                ((ListView) RankingListActivity.this.findViewById(R.id.listView)).invalidateViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        adLoader3.loadAd(new AdRequest.Builder().build());

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    //　onDestroyイベント
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases each native ad held by this activity. A slot whose ad never loaded is null and
        // is skipped.
        if (nativeAd1 != null) {
            nativeAd1.destroy();
        }
        if (nativeAd2 != null) {
            nativeAd2.destroy();
        }
        if (nativeAd3 != null) {
            nativeAd3.destroy();
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Starts from the superclass result, so any id other than 0 keeps that behaviour. For id 0
        // the platform calls this only once and caches the dialog, so later showDialog(0) calls
        // from getData reuse the same progressDialog.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
        case 0:
            //ダイアログの作成
            progressDialog = new ProgressDialog(this);
            //タイトルを設定します
            progressDialog.setTitle("通信中");
            //メッセージを設定します
            progressDialog.setMessage("データ取得中・・・");
            //円スタイル（ルクルクするやつ）に設定します
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            //trueの場合、プログレスは出るけど、%表示はでないよ！
            progressDialog.setIndeterminate(false);

            // Indeterminate is false but the style is a spinner, so only the rotating indicator
            // and the message are shown.
            dialog = progressDialog;

            break;
        default:
            break;
        }

        return dialog;

    }

    /**
     * Fetches one page of the ranking for the current kind and page, then rebuilds the list. Each
     * call starts a new task on the thread pool, and calls are neither cancelled nor serialized.
     * When taps come quickly, the adapter left on screen is the one from whichever task finishes
     * last.
     */
    private void getData() {

        new AsyncTask<Void, Void, Void>() {
            // Stays empty when the request throws or returns a non-200 status. onPostExecute
            // treats that the same way as the reply fail and shows an empty list.
            String result = "";

            @Override
            protected Void doInBackground(Void... params) {
                // Built from the http and serverUrl string resources plus the endpoint path. The
                // encoded query is appended directly after the trailing question mark.
                String baseUrl = RankingListActivity.this.getText(R.string.http).toString() + RankingListActivity.this.getText(R.string.serverUrl).toString() + "/myojiSamuraiDiagnosticWeb/rankingListJSON.htm?";

                try {
                    List<NameValuePair> getParams = new ArrayList<NameValuePair>();
                    getParams.add(new BasicNameValuePair("kind", Integer.toString(kind)));
                    getParams.add(new BasicNameValuePair("page", Integer.toString(page)));
                    // Form-encodes the query string. For example, kind 3 and page 2 give
                    // kind=3&page=2.
                    String paramString = URLEncodedUtils.format(getParams, "UTF-8");
                    String url = baseUrl + paramString;

                    HttpGet httpRequest = new HttpGet(url);
                    // ClientNameヘッダーを付加
                    httpRequest.setHeader("ClientName", "myojiAndroid");
                    // 基本情報
                    HttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 50000); // 接続タイムアウト
                    HttpConnectionParams.setSoTimeout(httpParams, 50000); // データ取得タイムアウト
                    CloseableHttpClient httpclient = HttpClients.createDefault();
                    HttpResponse httpResponse = httpclient.execute(httpRequest);

                    // Any status other than 200 is turned into an exception, so control lands in
                    // the catch below with result still empty.
                    if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new Exception("");
                    }

                    // The body is decoded as UTF-8 here and parsed later on the main thread, where
                    // the views are updated.
                    result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

                } catch(Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            // Runs on the main thread before the request starts, and shows the spinner dialog
            // built by onCreateDialog(0).
            @Override
            protected void onPreExecute() {
                //ダイアログの表示
                showDialog(0);

            }

            @Override
            protected void onPostExecute(Void v) {
                // Dismissed before parsing, so the spinner closes even if the JSON below turns out
                // to be invalid.
                RankingListActivity.this.progressDialog.dismiss();

                // Filled from the JSON and copied into the field only after every row has parsed.
                // A JSONException midway therefore leaves the previous itemList and adapter on
                // screen.
                List itemList = new ArrayList();

                // getOwnRanking is started before the list is rebuilt. It runs as its own task and
                // only changes the title text.
                try{
                    // 自分の順位を取得
                    RankingListActivity.this.getOwnRanking();


                    ListView listView = (ListView)RankingListActivity.this.findViewById(R.id.listView);

                    final LayoutInflater inflater = (LayoutInflater)RankingListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // An empty body or the text fail produces an empty list. itemList is reset, so
                    // the adapter count is zero and getView is never reached.
                    if(result == null || result.length() == 0 || result.equals("fail")) {
                        RankingListActivity.this.itemList = new ArrayList();
                        listView.setAdapter(new BaseAdapter() {
                            @Override
                            public Object getItem(int position) {
                                return RankingListActivity.this.itemList.get(position);
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public int getCount() {
                                return RankingListActivity.this.itemList.size();
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // 1.項目レイアウト（ここを色々すれば色んなリストが作れる）
                                convertView = inflater.inflate(R.layout.ranking_list_list, null);

                                return convertView;
                            }
                        });

                    } else {
                        // Each element must carry all eleven keys. getString throws JSONException
                        // on a missing key, which aborts the whole page. Values are kept as
                        // strings and parsed back to int only where a number is needed.
                        JSONArray rankingJsonArray = new JSONArray(result);

                        // JSONArrayからListへ
                        for(int j = 0; j < rankingJsonArray.length(); j++) {
                            Map map = new HashMap();
                            map.put("userId", rankingJsonArray.getJSONObject(j).getString("userId"));
                            map.put("country", rankingJsonArray.getJSONObject(j).getString("country"));
                            map.put("nickname", rankingJsonArray.getJSONObject(j).getString("nickname"));
                            map.put("population", rankingJsonArray.getJSONObject(j).getString("population"));
                            map.put("points", rankingJsonArray.getJSONObject(j).getString("points"));
                            map.put("officialRank", rankingJsonArray.getJSONObject(j).getString("officialRank"));
                            map.put("quiz", rankingJsonArray.getJSONObject(j).getString("quiz"));
                            map.put("countries", rankingJsonArray.getJSONObject(j).getString("countries"));
                            map.put("offense", rankingJsonArray.getJSONObject(j).getString("offense"));
                            map.put("defense", rankingJsonArray.getJSONObject(j).getString("defense"));
                            map.put("itemCounts", rankingJsonArray.getJSONObject(j).getString("itemCounts"));


                            itemList.add(map);
                        }
                        RankingListActivity.this.itemList = itemList;

                        listView.setAdapter(new BaseAdapter() {
                            @Override
                            public Object getItem(int position) {
                                // Ad slots return nativeAdView1 so that they report a non-null
                                // item. Every other position is shifted back to its itemList index
                                // the same way as in getView.
                                int listPosition = position;

                                // 広告位置ではnull以外を返して広告位置を認識させる
                                if(position == 5 || position == 31 || position == 52) {
                                    return RankingListActivity.this.nativeAdView1;
                                }

                                // ネイティブ広告の分ずらす
                                if(listPosition > 5)
                                    listPosition--;
                                // The second and third checks test the already reduced value, so
                                // they use 31 and 51. Positions 6 to 30 map to indexes 5 to 29,
                                // positions 32 to 51 map to 30 to 49, and from 53 on three is
                                // subtracted. For example, position 53 becomes 52, then 51, then
                                // 50.
                                if(listPosition >= 31)
                                    listPosition--;
                                if(listPosition >= 51)
                                    listPosition--;

                                return RankingListActivity.this.itemList.get(listPosition);
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public int getCount() {
                                // Adds one row for each ad slot the data reaches. With 6 to 30
                                // rows there is one ad, with 31 to 50 there are two, and beyond
                                // that three. For example, 100 rows give 103 positions, and the
                                // last one, 102, maps back to index 99.
                                if(RankingListActivity.this.itemList.size() <= 5) // 5件以下なら広告なし
                                    return RankingListActivity.this.itemList.size();
                                else if(RankingListActivity.this.itemList.size() <= 30)
                                    return RankingListActivity.this.itemList.size() + 1;
                                else if(RankingListActivity.this.itemList.size() <= 50)
                                    return RankingListActivity.this.itemList.size() + 2;
                                else
                                    return RankingListActivity.this.itemList.size() + 3;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // ネイティブ広告を表示
                                if(position == 5) {
                                    if (RankingListActivity.this.nativeAdView1 != null)
                                        return RankingListActivity.this.nativeAdView1;
                                    else
                                        return new View(RankingListActivity.this);
                                } else if(position == 31) {
                                    if (RankingListActivity.this.nativeAdView2 != null)
                                        return RankingListActivity.this.nativeAdView2;
                                    else
                                        return new View(RankingListActivity.this);
                                } else if(position == 52) {
                                    if (RankingListActivity.this.nativeAdView3 != null)
                                        return RankingListActivity.this.nativeAdView3;
                                    else
                                        return new View(RankingListActivity.this);
                                }

                                int listPosition = position;

                                // ネイティブ広告の分ずらす
                                if(listPosition > 5)
                                    listPosition--;
                                if(listPosition >= 31)
                                    listPosition--;
                                if(listPosition >= 51)
                                    listPosition--;

                                // 1.項目レイアウト（ここを色々すれば色んなリストが作れる）
                                convertView = inflater.inflate(R.layout.ranking_list_list, null);

                                // A fresh ranking_list_list row is inflated on every call, so a
                                // recycled convertView, which may be an ad view, is never reused
                                // as a data row.
                                TextView rankTextView = (TextView)convertView.findViewById(R.id.rankTextView);
                                TextView nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
                                TextView descriptionTextView = (TextView)convertView.findViewById(R.id.descriptionTextView);
                                UrlImageView imageView = (UrlImageView)convertView.findViewById(R.id.imageView);

                                // 2.アイテム文字列を取得
                                Map itemMap = (Map)RankingListActivity.this.itemList.get(listPosition);
                                // The rank number is (page - 1) * 100 + index + 1. For example,
                                // page 2 and index 0 show 101位.
                                rankTextView.setText(Integer.toString((page - 1) * 100 + listPosition + 1) + "位");
                                // The country value is parsed as an int and looked up in the
                                // read-only data helper. Its head_name plus 家 and the nickname
                                // form the displayed name, and a non-numeric country value throws
                                // NumberFormatException out of getView.
                                nameTextView.setText(myojiSamuraiDiagnosticData.getCountry(Integer.parseInt(itemMap.get("country").toString())).get("head_name").toString() + "家" + " (" + itemMap.get("nickname").toString() + "さん)");
                                // Shows only the metric that matches kind. A kind outside 1 to 8
                                // leaves the description as it was inflated.
                                if(kind == 1) {
                                    descriptionTextView.setText("家臣数" + itemMap.get("population").toString() + "人");
                                } else if(kind == 2) {
                                    descriptionTextView.setText(itemMap.get("points").toString() + "小判");
                                } else if(kind == 3) {
                                    // An officialRank of 0 shows なし. Any other value is turned
                                    // into a title by getByRank.
                                    descriptionTextView.setText("官位 " + ((itemMap.get("officialRank") != null && Integer.parseInt(itemMap.get("officialRank").toString()) != 0) ? myojiSamuraiDiagnosticData.getByRank(Integer.parseInt(itemMap.get("officialRank").toString())) : "なし"));
                                } else if(kind == 4) {
                                    descriptionTextView.setText("累計正解数" + itemMap.get("quiz").toString());
                                } else if(kind == 5) {
                                    descriptionTextView.setText("制圧数" + itemMap.get("countries").toString());
                                } else if(kind == 6) {
                                    descriptionTextView.setText("攻撃力" + itemMap.get("offense").toString());
                                } else if(kind == 7) {
                                    descriptionTextView.setText("防御力" + itemMap.get("defense").toString());
                                } else if(kind == 8) {
                                    descriptionTextView.setText("レアアイテム" + itemMap.get("itemCounts").toString());
                                }

                                // The player's image is requested per userId and loaded by
                                // Picasso. Picasso scales it to fit within 80 by 80 pixels while
                                // keeping its aspect ratio.
                                String urlString = "https://www2.ranking-host.example/myojiSamuraiDiagnosticWeb/userCountryList.htm?pageAction=onRenderImage" + "&userId=" + itemMap.get("userId").toString();
                                Picasso.get()
                                        .load(urlString)
                                        .resize(80, 80)
                                        .centerInside()
                                        .into(imageView);

                                return convertView;
                            }
                        });

                        // Registered only after a successful parse. Taps on ad slots are ignored,
                        // and other positions use the same shift as the adapter, so position 6
                        // opens index 5.
                        listView.setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // ネイティブ広告したがスルー
                                if(position == 5 || position == 31 || position == 52) {
                                    return;
                                }

                                int listPosition = position;

                                // ネイティブ広告の分ずらす
                                if(listPosition > 5)
                                    listPosition--;
                                if(listPosition >= 31)
                                    listPosition--;
                                if(listPosition >= 51)
                                    listPosition--;

                                // Cast to HashMap because the rows were built as HashMap, which is
                                // Serializable and can go into the Intent as an extra.
                                HashMap item = (HashMap)RankingListActivity.this.itemList.get(listPosition);

                                Intent intent = new Intent(RankingListActivity.this, RankingListDetailActivity.class);
                                intent.putExtra("rankingMap", item);
                                intent.putExtra("kind", kind);

                                RankingListActivity.this.startActivity(intent);
                            }

                        });

                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }

                return;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Requests the player's own rank for the current kind, identified by the uuid saved in shared
     * preferences, and appends it to the title at most once per title text.
     */
    private void getOwnRanking() {

        new AsyncTask<Void, Void, Void>() {
            String result = "";

            // Read when the task object is created on the calling thread. If no uuid has been
            // saved, an empty string is sent instead.
            SharedPreferences settings = RankingListActivity.this.getSharedPreferences(RankingListActivity.this.getText(R.string.prefs_name).toString(), MODE_PRIVATE);

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {
                String baseUrl = RankingListActivity.this.getText(R.string.http).toString() + RankingListActivity.this.getText(R.string.serverUrl).toString() + "/myojiSamuraiDiagnosticWeb/ownRankingJSON.htm?";

                try {

                    ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
                    getParams.add(new BasicNameValuePair("uuid", settings.getString(RankingListActivity.this.getText(R.string.uuid).toString(), "")));
                    getParams.add(new BasicNameValuePair("kind", Integer.toString(kind)));

                    NetworkUtil networkUtil = new NetworkUtil();
                    // doGetHttp performs the GET with these parameters, and the body text is read
                    // back from the same NetworkUtil instance afterwards.
                    networkUtil.doGetHttp(baseUrl, getParams);

                    result = networkUtil.getData();

                } catch(Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void v) {

                try{

                    // An empty reply, a failed request or the text fail leaves the title
                    // unchanged.
                    if(result == null || result.length() == 0 || result.equals("fail")) {
                        return;
                    } else {
                        JSONObject ownRankingJson = new JSONObject(result);

                        // getInt throws JSONException when rank is absent or not numeric, and that
                        // exception is caught below.
                        int rank = ownRankingJson.getInt("rank");

                        TextView titleTextView = (TextView)RankingListActivity.this.findViewById(R.id.titleTextView);
                        String text = titleTextView.getText().toString();

                        // すでに順位のテキストがあれば何もしない（基本的に一度のタブ生成では一回だけ処理すればいいように）
                        if(rank == 0 || text.contains("位)") && !text.endsWith("官位)")) // 官位テキスト回避
                            return;

                        // The check above parses as rank == 0 || (contains 位) && !endsWith 官位)),
                        // because && binds tighter than ||. The 官位 tab title contains 位) itself,
                        // so it passes once and becomes, for example, ランキング(官位) (12位). After that,
                        // the new suffix blocks a second append when paging.
                        titleTextView.setText(text + " (" + rank + "位)");
                    }

                } catch(JSONException e) {
                    e.printStackTrace();
                }

                return;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * All eight tab listeners follow this pattern: set the title, select kind, go back to page 1
     * with previous disabled and next enabled, then reload. Resetting the title also removes any
     * rank suffix, so getOwnRanking can append the rank for the new kind.
     */
    OnClickListener tabPopulationListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
            titleTextView.setText("ランキング(家臣数)");

            kind = 1;
            page = 1;
            Button nextButton = (Button)findViewById(R.id.nextButton);
            Button previousButton = (Button)findViewById(R.id.previousButton);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);

            RankingListActivity.this.getData();

            return;
        }

    };

    OnClickListener tabPointsListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
            titleTextView.setText("ランキング(小判数)");

            kind = 2;
            page = 1;
            Button nextButton = (Button)findViewById(R.id.nextButton);
            Button previousButton = (Button)findViewById(R.id.previousButton);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);

            RankingListActivity.this.getData();

            return;
        }

    };

    /**
     * For this kind, rows are drawn through getByRank. The title's own 官位) ending is the case that
     * getOwnRanking's suffix check has to work around.
     */
    OnClickListener tabOfficialRankListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
            titleTextView.setText("ランキング(官位)");

            kind = 3;
            page = 1;
            Button nextButton = (Button)findViewById(R.id.nextButton);
            Button previousButton = (Button)findViewById(R.id.previousButton);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);

            RankingListActivity.this.getData();

            return;
        }

    };

    OnClickListener tabQuizListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
            titleTextView.setText("ランキング(累計正解数)");

            kind = 4;
            page = 1;
            Button nextButton = (Button)findViewById(R.id.nextButton);
            Button previousButton = (Button)findViewById(R.id.previousButton);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);

            RankingListActivity.this.getData();

            return;
        }

    };

    OnClickListener tabAroundVillagesListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
            titleTextView.setText("ランキング(制圧数)");

            kind = 5;
            page = 1;
            Button nextButton = (Button)findViewById(R.id.nextButton);
            Button previousButton = (Button)findViewById(R.id.previousButton);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);

            RankingListActivity.this.getData();

            return;
        }

    };

    OnClickListener tabOffenseListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
            titleTextView.setText("ランキング(攻撃力)");

            kind = 6;
            page = 1;
            Button nextButton = (Button)findViewById(R.id.nextButton);
            Button previousButton = (Button)findViewById(R.id.previousButton);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);

            RankingListActivity.this.getData();

            return;
        }

    };

    OnClickListener tabDefenseListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
            titleTextView.setText("ランキング(防御力)");

            kind = 7;
            page = 1;
            Button nextButton = (Button)findViewById(R.id.nextButton);
            Button previousButton = (Button)findViewById(R.id.previousButton);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);

            RankingListActivity.this.getData();

            return;
        }

    };

    OnClickListener tabItemCountsListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
            titleTextView.setText("ランキング(レアアイテム)");

            kind = 8;
            page = 1;
            Button nextButton = (Button)findViewById(R.id.nextButton);
            Button previousButton = (Button)findViewById(R.id.previousButton);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);

            RankingListActivity.this.getData();

            return;
        }

    };

    /**
     * Moves forward one page and disables next on page 4, so only pages 1 to 4 can be reached. The
     * title is not reset, so the rank suffix stays and getOwnRanking skips appending it again.
     */
    OnClickListener nextListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Button nextButton = (Button)findViewById(R.id.nextButton);
            Button previousButton = (Button)findViewById(R.id.previousButton);

            page++;
            if(page == 4) { // 4ページまで表示
                nextButton.setEnabled(false);
            }
            previousButton.setEnabled(true);

            RankingListActivity.this.getData();

            ListView listView = (ListView)RankingListActivity.this.findViewById(R.id.listView);
            // Runs right after the request starts, before the new rows arrive from onPostExecute.
            listView.scrollTo(0, 0);

            return;
        }

    };

    OnClickListener previousListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Button nextButton = (Button)findViewById(R.id.nextButton);
            Button previousButton = (Button)findViewById(R.id.previousButton);

            // This guard matches the disabled previous button, so page never drops below 1 even if
            // a click gets through.
            if(page == 1) // もし先頭ページなら動作させない
                return;

            page--;
            if(page == 1) {
                previousButton.setEnabled(false);
            }
            nextButton.setEnabled(true);

            RankingListActivity.this.getData();

            ListView listView = (ListView)RankingListActivity.this.findViewById(R.id.listView);
            listView.scrollTo(0, 0);

            return;
        }

    };

    /**
     * Fills the inflated native_ad_list layout with the ad's headline, body and call-to-action
     * text, and registers each view with the NativeAdView. setNativeAd comes last, after the asset
     * views are registered. If an id is missing from the layout, findViewById returns null and
     * setText throws, and the loader callback catches that exception.
     */
    private void displayNativeAd(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.mediaView));

        // Set other ad assets.
        TextView headlineTextView = (TextView) adView.findViewById(R.id.headlineTextView);
        headlineTextView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineTextView);

        TextView bodyTextView = (TextView) adView.findViewById(R.id.bodyTextView);
        bodyTextView.setText(nativeAd.getBody());
        adView.setBodyView(bodyTextView);

        Button callToActionButton = (Button) adView.findViewById(R.id.button);
        callToActionButton.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(callToActionButton);

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(nativeAd);
    }

}
