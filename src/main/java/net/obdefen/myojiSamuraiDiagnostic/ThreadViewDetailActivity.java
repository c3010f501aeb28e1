/*
 * Shows one user's territory on a detail screen. The user id comes from the launching intent, and
 * a background task fetches that user's village record as JSON. The UI thread then fills text
 * views, loads a web page for the same id and wires a button that opens a companion app. The fetch
 * starts in onCreate only after both databases are open, because its result handler looks up
 * country and rank names in the bundled data. A progress dialog built by onCreateDialog is shown
 * before the request and dismissed after it, and an empty or failed answer ends in a dialog whose
 * OK closes the screen.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import net.obdefen.util.network.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadViewDetailActivity extends TemplateActivity {
    int kind;
    String myoji;
    /**
     * Created only through showDialog(0) in onCreateDialog and dismissed in onPostExecute, so the
     * fetch must show dialog id 0 before its result arrives.
     */
    private ProgressDialog progressDialog;
    View.OnClickListener closeListener;
    View.OnClickListener myojiYuraiListener;
    /**
     * Bundled reference data, read by the fetch's result handler to turn a country id and an
     * official rank number into display names.
     */
    MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
    SQLiteDatabase myojiSamuraiDiagnosticDataDb;
    // 診断
    MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
    SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;

    /**
     * Stays 0 when the intent carries no extras at all, and the request then goes out with
     * userId=0.
     */
    int userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kind = 1;
        myoji = "";

        setContentView( R.layout.ranking_list_detail );

        // The id is read from the intent on every start, a recreation included, because nothing
        // saves or restores it.
        if (getIntent() != null) {
            // receive intent as user id
            if ( getIntent().getExtras() != null ) {
                if (getIntent().getExtras().get("userId") != null) {
                    userId = getIntent().getExtras().getInt("userId");
                } else {
                    // 戻る
                    finish();
                }
            }
        }



        // initialize db
        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
        // Both databases are opened before getVillageInfo starts its task, because the task's
        // completion handler reads from the reference data.
        myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();
        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

        // Runs asynchronously. The text views, the web page and the companion-app button are
        // filled or wired only when the server answers, so until then only the close button does
        // anything.
        getVillageInfo();

        // Add onClickListener
        {
            closeListener = new View.OnClickListener(){
                @Override
                public void onClick( View v ) {
                    finish();

                }
            };
            ((Button) findViewById( R.id.closeButton )).setOnClickListener(closeListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on every resume and paired with the stop request in onPause, so this screen's
        // track follows its time in the foreground.
        BgmManager.getInstance(this).playSound(R.raw.hirogaru_kaze);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This only sets the manager's state to a stop request; when playback actually ends is
        // decided inside BgmManager.
        BgmManager.getInstance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }



    /**
     * Id 0 is the fetch's progress dialog, and any other id falls back to the base class result.
     * Managed dialogs are kept per id by Activity, so later showDialog(0) calls normally reuse the
     * instance stored in progressDialog.
     */
    protected Dialog onCreateDialog( int id ) {
        final Dialog dialog = super.onCreateDialog( id );
        switch (id) {
            case 0:
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("通信中");
                progressDialog.setMessage("データ取得中・・・");
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                return progressDialog;
            default:
                return dialog;
        }
    }

    /**
     * Offered when the companion app's package is not installed. Yes opens its store listing
     * through a market: URI, and No just closes the dialog.
     */
    private void confirmMarketMyojiAndroid() {

        AlertDialog.Builder confirmDialog =new AlertDialog.Builder( new ContextThemeWrapper(this, R.style.MyDialogTheme ) );
        confirmDialog.setTitle(R.string.myoji_android_not_installed);

        confirmDialog.setMessage(R.string.myoji_android_confirm_goto_market);

        confirmDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiAndroid");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        confirmDialog.setNegativeButton(R.string.no, null);

        confirmDialog.create().show();
    }

    /**
     * 村情報取得
     */
    private void getVillageInfo() {
        // State passes from doInBackground to onPostExecute through the result field, because the
        // task's own result type is Void.
        AsyncTask<Void,Void,Void > task = new AsyncTask<Void,Void,Void>(){
            String result = "";
            @Override
            protected void onPreExecute(){
                // Runs on the UI thread before the network call. The dismissal in onPostExecute
                // relies on onCreateDialog having stored this dialog in progressDialog.
                showDialog( 0 );
            }

            @Override
            protected Void doInBackground( Void... params ) {
                // The base URL is built from two string resources plus a fixed path, and the user
                // id goes in as a name-value parameter.
                String url = getText( R.string.http ).toString() + getText( R.string.serverUrl ).toString() + "/myojiSamuraiDiagnosticWeb/villageInfoJSON.htm?";

                try {
                    ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    parameters.add( new BasicNameValuePair("userId",Integer.toString(userId)) );
                    NetworkUtil networkUtil = new NetworkUtil();
                    networkUtil.doGetHttp(url, parameters);
                    this.result = networkUtil.getData();


                } catch ( Exception e ) {
                    // After any failure the result stays empty, or holds whatever getData
                    // returned. onPostExecute treats empty and null like a fail reply and shows
                    // the no-country dialog.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Dismissed first so the spinner closes on every path below, the success path
                // included.
                progressDialog.dismiss();

                try{
                    // Null, empty and the literal reply fail all skip parsing and fall through to
                    // the no-country dialog. Any other body is parsed as JSON.
                    if (this.result != null && this.result.length() != 0 && !this.result.equals("fail")) {
                        JSONObject jsonObject = new JSONObject(this.result);
                        int officialRank;
                        if(jsonObject.get("officialRank") != null) {
                            // Values are read through toString, so a JSON number and a numeric
                            // string both parse; for example 12 or "12" each give 12.
                            officialRank  = Integer.parseInt(jsonObject.get("officialRank").toString());
                        } else {
                            officialRank = 0;
                        }

                        // 国情報取得
                        Map<String,Object> countryInfo = myojiSamuraiDiagnosticData.getCountry(Integer.parseInt(jsonObject.get("country").toString()));
                        ((TextView)findViewById(R.id.titleTextView)).setText(countryInfo.get("head_name") + "家 " + jsonObject.get("nickname") + "さん");
                        // Kept in the field so the companion-app listener wired below can search
                        // for this family name.
                        myoji = countryInfo.get("head_name").toString();
                        // 官位取得
                        String officialRankItem;
                        // Rank 0 means no rank, which shows なし without a database lookup.
                        if ( officialRank != 0) {
                            officialRankItem = myojiSamuraiDiagnosticData.getByRank( officialRank );
                        } else {
                            officialRankItem = "なし";
                        }
                        ((TextView)findViewById(R.id.officialRankTextView)).setText("官位" + " " + officialRankItem);
                        // 統一国数
                        int countries = Integer.parseInt(jsonObject.get("countries").toString());
                        ((TextView)findViewById(R.id.countriesTextView)).setText("制圧数" + NumberFormat.getNumberInstance().format(countries));

                        // 勢力
                        {
                            int powerRateOffense = Integer.parseInt(jsonObject.get("offense").toString());
                            ((TextView)findViewById(R.id.powerRateOffenseTextView)).setText("攻撃力" + " " + Integer.toString((int) Math.ceil(powerRateOffense)));
                            int powerRateDefense = Integer.parseInt(jsonObject.get("defense").toString());
                            ((TextView)findViewById(R.id.powerRateDefenseTextView)).setText("防御力" + " " + Integer.toString((int) Math.ceil(powerRateDefense)));
                        }

                        {
                            ((TextView)findViewById(R.id.pointsTextView)).setText(NumberFormat.getNumberInstance().format(Long.parseLong(jsonObject.get("points").toString())) + "小判");
                        }

                        {
                            int population;
                            if(jsonObject.get("population") != null) {
                                population = Integer.parseInt(jsonObject.get("population").toString());
                            } else {
                                population = 0;
                            }
                            ((TextView)findViewById(R.id.populationTextView)).setText("家臣数" + NumberFormat.getNumberInstance().format(population));
                        }

                        {
                            int quiz;
                            if(jsonObject.get("quiz") != null) {
                                quiz = Integer.parseInt(jsonObject.get("quiz").toString());
                            } else {
                                quiz = 0;
                            }
                            ((TextView)findViewById(R.id.quizTextView)).setText("クイズ正解数" + NumberFormat.getNumberInstance().format(quiz));
                        }

                        // load country detail page
                        Date now = new Date();
                        // Milliseconds are divided down to whole minutes since the epoch; for
                        // example 120000 ms gives 2. The q value therefore changes once a minute,
                        // so requests within the same minute use an identical URL.
                        long minute = now.getTime() / (60*1000);
                        // The page URL carries the same user id as the JSON request, so both show
                        // the same user.
                        String url = "https://app-server.example/myojiSamuraiDiagnosticWeb/userCountryDetailAndroid.htm?userId=" + ThreadViewDetailActivity.this.userId + "&q=" + Long.toString(minute);
                        WebView view = (WebView) findViewById(R.id.webView);
                        // Zoom support together with a wide viewport and overview mode lets a page
                        // wider than the screen open zoomed out and still be pinched in.
                        view.getSettings().setBuiltInZoomControls( true);
                        view.getSettings().setSupportZoom( true );
                        view.getSettings().setUseWideViewPort( true );
                        view.getSettings().setLoadWithOverviewMode( true );

                        view.setScrollBarStyle( WebView.SCROLLBARS_INSIDE_OVERLAY );
                        view.loadUrl(url);

                        // Add onClickListener
                        {
                            // Opens the companion app when it is installed, searching for the
                            // stored family name if there is one. Otherwise it offers the store
                            // page.
                            myojiYuraiListener = new View.OnClickListener(){
                                @Override
                                public void onClick( View v ) {
                                    // Myoji android
                                    PackageManager packageManager = getPackageManager();
                                    try {
                                        // Throws NameNotFoundException when the package is absent,
                                        // which leads to the store prompt in the catch.
                                        packageManager.getApplicationInfo("net.obdefen.myojiAndroid", 0);
                                        Intent intent = new Intent();
                                        // These flags take effect only in the explicit-class
                                        // branch, because the other branch replaces the intent
                                        // object.
                                        intent.setFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                        );
                                        if (ThreadViewDetailActivity.this.myoji == null || ThreadViewDetailActivity.this.myoji.length() == 0) {
                                            // With no family name there is nothing to search, so
                                            // the app's launcher entry is opened instead.
                                            intent = packageManager.getLaunchIntentForPackage( "net.obdefen.myojiAndroid" );
                                        } else {
                                            // The extras name the family to search for; the eval
                                            // flag is passed as false.
                                            intent.setClassName("net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity");
                                            intent.putExtra("myojiKanji",ThreadViewDetailActivity.this.myoji);
                                            intent.putExtra("eval",false);
                                        }
                                        startActivity(intent);
                                        return;

                                    } catch ( PackageManager.NameNotFoundException e ) {
                                        confirmMarketMyojiAndroid();
                                    }
                                }
                            };
                            ((Button) findViewById( R.id.myojiYuraiButton )).setOnClickListener(myojiYuraiListener);
                            ((Button) findViewById( R.id.myojiYuraiButton )).setText(countryInfo.get("head_name") + "家の詳細");
                        }



                        // Success returns here, so the dialog below is reached only on a null,
                        // empty or fail answer.
                        return;
                    }
                } catch(JSONException e ) {
                    // A JSONException, including one thrown by get for a key missing from the
                    // answer, ends here without the dialog. The screen keeps whatever was filled
                    // before the error.
                    e.printStackTrace();
                    return;
                }
                // A screen already closed (or destroyed) before the answer shows no dialog.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(new ContextThemeWrapper(ThreadViewDetailActivity.this, R.style.MyDialogTheme)  );
                confirmDialog.setTitle( "" );
                confirmDialog.setMessage( "まだ国情報がありません。" );


                confirmDialog.setNegativeButton( "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        finish();
                    }
                });
                AlertDialog alert = confirmDialog.show();

                // Taps outside the dialog do not dismiss it, so the screen stays up until a button
                // is pressed.
                alert.setCanceledOnTouchOutside( false );
            }
        };
        // Runs on the shared thread pool rather than the default serial executor, so it is not
        // queued behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
