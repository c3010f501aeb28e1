/*
 * Shows an about screen whose body is a bundled HTML page in a WebView, with buttons that close
 * the screen or download the privacy policy or the terms as plain text and show it in a dialog.
 * Each download runs as an AsyncTask. onPreExecute shows a spinner kept in the shared
 * progressDialog field, doInBackground reads the whole response body off the UI thread, and
 * onPostExecute dismisses the spinner and shows either the text or a retry notice. Background
 * music follows the lifecycle through the BgmManager singleton: resume starts the track, pause
 * asks for a delayed stop, and stop releases the player if that request is still pending.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AboutActivity extends TemplateActivity {
    /**
     * Both download tasks assign and dismiss this one field, so only the spinner of the most
     * recently started task can be reached through it.
     */
    private ProgressDialog progressDialog;

    // 閉じるボタンが押されたときの処理
    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Finishing runs onPause and then onStop, which is where this screen's music is asked
            // to stop.
            AboutActivity.this.finish();
        }
    };

    // 個人情報が押されたときの処理
    View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showPrivacyDialog();
        }
    };

    // 利用規約が押されたときの処理
    View.OnClickListener termsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showTermsDialog();
        }
    };

    /**
     * 画面生成時の処理
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // WebViewに設定
        WebView aboutWebView = (WebView) findViewById(R.id.aboutWebView);
        // The android_asset scheme reads the page from the app's assets folder, so it loads
        // without any network access.
        aboutWebView.loadUrl("file:///android_asset/html/about.html");

        // プライバシーボタンに設定
        Button privacyButton = (Button) findViewById(R.id.privacyButton);
        privacyButton.setOnClickListener(this.privacyListener);

        // 利用規約ボタンを設定
        Button termsButton = (Button) findViewById(R.id.termsButton);
        termsButton.setOnClickListener(this.termsListener);

        // 閉じるボタンを設定
        Button closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this.closeListener);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // playSound does nothing when the "music" preference is not "1". It also leaves the player
        // alone when the id equals the track already playing, so coming back from a screen with
        // the same track does not restart it.
        BgmManager bgmManager = BgmManager.getInstance(this);
        bgmManager.playSound(R.raw.hirogaru_kaze);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BgmManager bgmManager = BgmManager.getInstance(this);
        // setMode stores STOP_REQUESTED and checks again five seconds later. It stops the music
        // only if the mode is still STOP_REQUESTED and no newer request was made, so a screen
        // opened within that delay can keep the track going.
        bgmManager.setMode(BgmManager.BgmManagerState.STOP_REQUESTED);

    }

    /**
     * 開始時の処理
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        BgmManager bgmManager = BgmManager.getInstance(this);
        // playSound(-1) releases the player and sets STOPPED. When the next activity's onResume
        // has already set PLAYING, which happens before this onStop, the music is kept.
        if (bgmManager.getMode() == BgmManager.BgmManagerState.STOP_REQUESTED)
            bgmManager.playSound(-1);
    }


    /**
     * 個人情報保護ポリシーの取得
     */
    private void showPrivacyDialog() {

        // The type arguments are the unused parameters, the unused progress values, and the
        // downloaded text that doInBackground returns and onPostExecute receives.
        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPreExecute()
            {
                try {
                    // onPreExecute runs on the UI thread before the background work starts, so the
                    // spinner is already showing while the request is made.
                    progressDialog = new ProgressDialog(AboutActivity.this);
                    progressDialog.setTitle("読み込み中。");
                    progressDialog.setMessage("しばらくお待ち下さい…");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String text = null;
                try {
                    URL url = new URL("https://www.app-maker.example/privacy.txt");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    // A status other than 200 leaves text null, and so does an exception while
                    // connecting or reading; onPostExecute shows the retry notice for null.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = con.getInputStream();

                        // Create reader from InputStream
                        InputStreamReader reader = new InputStreamReader(is);

                        // Create string Builder
                        StringBuilder stringBuilder = new StringBuilder();
                        char[] buf = new char[1024];
                        int length;
                        // read returns -1 at the end of the stream, which ends the loop. For
                        // example, a 2500-character body might arrive as 1024, 1024 and 452
                        // characters, then -1.
                        while ((length = reader.read(buf)) >= 0) {
                            stringBuilder.append(buf, 0, length);
                        }

                        // Retrieve text from string Builder
                        text = stringBuilder.toString();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return text;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // The field is still null only if no spinner was ever created, for instance
                    // when the constructor in onPreExecute threw and the exception was caught.
                    if (progressDialog != null)
                        progressDialog.dismiss();


                    if (result != null) {
                        // AlertDialogを生成する。
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(AboutActivity.this, R.style.MyDialogTheme));

                        // AlertDialogに設定する
                        alertDialogBuilder.setTitle("個人情報保護に関する方針");
                        alertDialogBuilder.setMessage(result);
                        alertDialogBuilder.setNeutralButton("OK", null);

                        // AlertDialogを画面へ表示する
                        AlertDialog ad = alertDialogBuilder.show();
                        // The neutral button with a null listener still closes the dialog when
                        // tapped; this call only stops a tap outside the dialog from closing it.
                        ad.setCanceledOnTouchOutside(false);
                    }
                    else {

                        // AlertDialogを生成する。
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(AboutActivity.this, R.style.MyDialogTheme));

                        // AlertDialogに設定する
                        alertDialogBuilder.setTitle("お知らせ");
                        alertDialogBuilder.setMessage("読み込みできませんでした。再度お試しください。");
                        alertDialogBuilder.setNeutralButton("OK", null);

                        // AlertDialogを画面へ表示する
                        AlertDialog ad = alertDialogBuilder.show();
                        ad.setCanceledOnTouchOutside(false);
                    }

                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        };

        // THREAD_POOL_EXECUTOR runs this task in parallel with other AsyncTasks instead of queuing
        // it behind them, so a privacy download and a terms download can overlap.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }


    /**
     * 利用規約の取得
     */
    private void showTermsDialog() {

        // Follows the same flow as showPrivacyDialog, with a different address, a different dialog
        // title, and a placeholder replacement on the downloaded text.
        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPreExecute()
            {
                try {
                    progressDialog = new ProgressDialog(AboutActivity.this);
                    progressDialog.setTitle("読み込み中。");
                    progressDialog.setMessage("しばらくお待ち下さい…");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String text = null;
                try {
                    URL url = new URL("https://www.app-maker.example/android/myojiSamuraiDiagnostic/terms.txt");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = con.getInputStream();

                        // Create reader from InputStream
                        InputStreamReader reader = new InputStreamReader(is);

                        // Create string Builder
                        StringBuilder stringBuilder = new StringBuilder();
                        char[] buf = new char[1024];
                        int length;
                        while ((length = reader.read(buf)) >= 0) {
                            stringBuilder.append(buf, 0, length);
                        }

                        // Retrieve text from string Builder
                        text = stringBuilder.toString();
                        // Every occurrence of the "&appName" marker in the terms becomes the app's
                        // display name. Text without the marker is shown unchanged.
                        text = text.replace("&appName", "戦国クイズ");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return text;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();


                    if (result != null) {
                        // AlertDialogを生成する。
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(AboutActivity.this, R.style.MyDialogTheme));

                        // AlertDialogに設定する
                        alertDialogBuilder.setTitle("利用規約");
                        alertDialogBuilder.setMessage(result);
                        alertDialogBuilder.setNeutralButton("OK", null);

                        // AlertDialogを画面へ表示する
                        AlertDialog ad = alertDialogBuilder.show();
                        ad.setCanceledOnTouchOutside(false);
                    }
                    else {

                        // AlertDialogを生成する。
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(AboutActivity.this, R.style.MyDialogTheme));

                        // AlertDialogに設定する
                        alertDialogBuilder.setTitle("お知らせ");
                        alertDialogBuilder.setMessage("読み込みできませんでした。再度お試しください。");
                        alertDialogBuilder.setNeutralButton("OK", null);

                        // AlertDialogを画面へ表示する
                        AlertDialog ad = alertDialogBuilder.show();
                        ad.setCanceledOnTouchOutside(false);
                    }

                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        };

        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
