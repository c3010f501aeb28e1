/*
 * Plays a three-click opening story before the game. A step counter decides what each press of the
 * next button does: the first two presses swap the picture and narration, and the second also
 * shows the share buttons. The third press opens GameStart2Activity and finishes this screen. Each
 * share listener builds its message text, URL-encodes it into a web or app URI, and fires an
 * ACTION_VIEW intent, catching and logging any failure. Music handling matches the second start
 * screen, and the back key is ignored.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.net.URLEncoder;

/**
 * ゲームスタートページ
 */
public class GameStartActivity extends TemplateActivity{

    /**
     * The story step starts at 1 and is advanced by nextListener after every press. Values 1 and 2
     * change the scene, and 3 or more leaves.
     */
    int scene = 1;

    /**
     * 次へボタンが押された時の処理
     */
    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button nextButton = (Button)findViewById(R.id.nextButton);

            // Worked trace: press one sees 1 and shows the second picture, leaving the counter at
            // 2. Press two sees 2, shows the third picture and the share row, leaving 3. Press
            // three takes the else branch.
            if(scene == 1){
                ImageView imageView = (ImageView) findViewById(R.id.imageView);
                imageView.setImageResource(R.drawable.opening2);
                TextView commentsTextView = (TextView) findViewById(R.id.commentsTextView);
                commentsTextView.setText("応仁の世から長く続いた戦乱により、人々の生活は困窮していった・・・");
                TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
                titleTextView.setText("");
            }else if(scene == 2){
                ImageView imageView = (ImageView) findViewById(R.id.imageView);
                imageView.setImageResource(R.drawable.opening3);
                TextView commentsTextView = (TextView) findViewById(R.id.commentsTextView);
                commentsTextView.setText("その中で、この国を一つにし平和な世を築きたいと一人の者が立ち上がった！");

                // The relabelled button marks that the next press starts the game.
                nextButton.setText("OK");

                // twitter拡散ボタンを表示する
                TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
                // The share row is made visible, and its buttons receive listeners, only at this
                // step.
                tableLayout.setVisibility(View.VISIBLE);

                // twitter 拡散ボタン
                Button twitterButton = (Button)findViewById(R.id.twitterButton);
                // The share listeners are instance fields read when this click runs, so declaring
                // them after nextListener does no harm, because they are assigned by then.
                twitterButton.setOnClickListener(tweetListener);

                // Facebook 拡散ボタン
                Button facebookButton = (Button)findViewById(R.id.facebookButton);
                facebookButton.setOnClickListener(facebookListener);

                // LINE 拡散ボタン
                Button lineButton = (Button)findViewById(R.id.lineButton);
                lineButton.setOnClickListener(lineListener);


            }else{

                // ゲーム開始

                // スタートページに遷移
                GameStartActivity.this.startActivity(new Intent(GameStartActivity.this,GameStart2Activity.class));

                try{
                    Thread.sleep(1000);
                }catch(Exception e){
                }

                GameStartActivity.this.finish();
            }

            // カウントアップ
            scene++;
        }
    };

    /**
     * tweetボタンが押された時の処理
     */
    View.OnClickListener tweetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

                // Tweetの作成
                StringBuilder tweetTxt = new StringBuilder();
                // The whole message, store link included, is URL-encoded as one query value with
                // UTF-8, so Japanese text becomes %XX bytes and spaces become '+'.
                tweetTxt.append("【戦国クイズ】戦国時代の国づくりをはじめました")
                        .append(" https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic")
                        .append(" #戦国クイズ");

                // シェア用URI作成
                Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweetTxt.toString(), "utf-8"));
                // インテント作成
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The browser or app opens in its own task, separate from this activity.
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // 起動
                startActivity(intent);

            } catch (Exception e) {
                // Any failure is caught and only printed, so the tap simply does nothing visible.
                // An example is ActivityNotFoundException when nothing can handle the URI.
                e.printStackTrace();
            }
        }
    };

    /**
     * facebookボタンが押された時の処理
     */
    View.OnClickListener facebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

                // シェア文の作成
                StringBuilder shareText = new StringBuilder();
                // Only this text is encoded into the description parameter. The link parameter is
                // written already percent-encoded and is appended unchanged.
                shareText.append("【戦国クイズ】戦国時代の国づくりをはじめました")
                        .append(" https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ");

                // シェア用URI作成
                Uri uri = Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description="
                        + URLEncoder.encode(shareText.toString(), "utf-8")
                        + "&link=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dnet.obdefen.myojiSamuraiDiagnostic&redirect_uri=https://samurai-quiz.example");
                // インテント作成
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // 起動
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * LINEボタンが押された時の処理
     */
    View.OnClickListener lineListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // LINEがインストールされているか確認する
                PackageManager packageManager = getPackageManager();
                try {
                    // The return value is unused. The call only serves to throw
                    // NameNotFoundException when the LINE app is not installed, which jumps to the
                    // dialog before any URI is built.
                    packageManager.getApplicationInfo("jp.naver.line.android", 0);

                    getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

                    // シェア文の作成
                    StringBuilder shareText = new StringBuilder();
                    shareText.append("【戦国クイズ】戦国時代の国づくりをはじめました")
                            .append(" https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ");

                    // シェア用URI作成
                    Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(shareText.toString(), "utf-8"));
                    // インテント作成
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // 起動
                    startActivity(intent);

                }catch(PackageManager.NameNotFoundException e) {
                    // The dialog's only button has a null listener, so tapping it just dismisses
                    // the dialog.
                    new AlertDialog.Builder(new ContextThemeWrapper(GameStartActivity.this, R.style.MyDialogTheme))
                            .setTitle("")
                            .setMessage("LINEがインストールされていません")
                            .setPositiveButton("OK", null)
                            .show().setCanceledOnTouchOutside(false);
                }

            } catch (Exception e) {
                // The inner try catches only NameNotFoundException, so failures from encoding or
                // startActivity are caught here.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_start);

        getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

        // コメントテキストの設定
        TextView commentsTextView = (TextView)findViewById(R.id.commentsTextView);
        // The first step's narration is set here. Later steps are set by nextListener as the
        // counter advances.
        commentsTextView.setText("日本各地で絶え間なく争いが起きていた。\n");

        // 次へボタンの設定
        Button nextButton = (Button)findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextListener);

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
        // This flags the music for stopping, and onStop checks the flag.
        BgmManager.getInstance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // playSound(-1) is called only when the STOP_REQUESTED mode set in onPause is still in
        // place at onStop.
        if(BgmManager.getInstance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED){
            BgmManager.getInstance(this).playSound(-1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back key is ignored, so this screen is left through the third press of the next button.
     */
    @Override
    public void onBackPressed() {
        // 戻るボタンは無効
    }

}
