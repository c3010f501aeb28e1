/*
 * Shows the bundled HTML start page in a WebView and steers its link taps through a custom
 * WebViewClient. Links containing "http" open in an outside viewer. A link to main.html records
 * the download bonus through the shared user-data object and shows a welcome dialog, whose OK
 * button opens MainActivity and closes this screen. Background music starts in onResume, and a
 * stop is requested in onPause and carried out in onStop. The back key is ignored.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 戦国クイズゲーム
 */
public class GameStart2Activity extends TemplateActivity {

    MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_start2);

        // ユーザーデータインスタンス取得
        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this,this.getResources().getAssets());

        // WebViewの設定
        WebView wv = (WebView) findViewById(R.id.webView);
        wv.loadUrl("file:///android_asset/html/gameStart.html");
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The order of the checks matters: "http" is tested first, so any URL with that substring
        // (https included) goes outside even if it also names main.html. Returning true keeps the
        // WebView from loading the URL; returning false lets the WebView load it itself.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is treated as handled, so nothing is loaded.
                if(url == null) return true;
                if(url.contains("http")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // These flags launch the viewer in a task of its own instead of stacking it on
                    // this activity's task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                    return true;
                }else if(url.contains("main.html")){
                    // show() does not block, so the history insert below runs as soon as the link
                    // is intercepted, before OK is tapped, and again on every main.html request.
                    // Tapping outside the dialog does not dismiss it.
                    new AlertDialog.Builder(new ContextThemeWrapper(GameStart2Activity.this, R.style.MyDialogTheme))
                            .setTitle("戦国クイズへようこそ")
                            .setMessage("ダウンロード特典で5000小判をプレゼント！")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(GameStart2Activity.this, MainActivity.class);
                                    // If a MainActivity is already in this task, the activities
                                    // above it are cleared rather than a second copy being stacked
                                    // on top.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    try{
                                        Thread.sleep(1000);
                                    }catch(Exception e){
                                    }
                                    // This screen is finished after MainActivity is started, so it
                                    // is not left in the back stack.
                                    GameStart2Activity.this.finish();
                                }
                            }).show().setCanceledOnTouchOutside(false);

                    // ゲーム開始ダウンロードボーナス付与
                    myojiSamuraiDiagnosticUserData.insertIneUseHistory("3","ダウンロード特典","","koban_small.png",5000,5000);
                    return true;
                }
                return false;
            }
        });

        // マナーモード設定取得
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.getRingerMode();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // BGM再生
        BgmManager.getInstance(this).playSound(R.raw.hirogaru_kaze);


    }

    @Override
    protected void onPause() {

        super.onPause();
        // This only marks the request; onStop decides whether to act on it.
        BgmManager.getInstance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // playSound(-1) is called only if the mode set in onPause is still STOP_REQUESTED when
        // onStop runs, so a mode change made in between skips the call.
        if(BgmManager.getInstance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED){
            BgmManager.getInstance(this).playSound(-1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back key does nothing, so this screen closes through the dialog's OK path.
     */
    @Override
    public void onBackPressed() {
        // 戻るボタンは無効
    }

}
