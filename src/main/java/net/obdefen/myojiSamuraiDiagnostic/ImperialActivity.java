/*
 * Runs a promotion scene. On a fresh start, onCreate raises the "officeRank" preference by one,
 * stores the current quiz-correct count and the new rank's name in the user database, and shows
 * the rank name. nextListener advances through scenes using the scene counter. The first tap shows
 * the appointment text, reveals share buttons, writes a village-history entry, may play a sound
 * and, for certain ranks, shows a dialog; a later tap starts MainActivity and finishes. The three
 * share listeners post a message built from officeRankName through view intents. The MediaPlayer
 * created in onCreate is released in onDestroy.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import java.net.URLEncoder;

public class ImperialActivity extends TemplateGameMainActivity {

    SQLiteDatabase myojiSamuraiDiagnosticDataDb;
    SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;
    MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
    MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;

    /**
     * Looked up in onCreate from the rank after the increment; reused by the scene text and by all
     * three share messages.
     */
    String officeRankName = "";
    /**
     * Set to 1 in onCreate, including on recreation. onClick increments it after every tap, so the
     * first tap runs the appointment branch and later taps leave for MainActivity.
     */
    int scene = 1;

    MediaPlayer shortSoundWin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.imperial);

        Button btn = (Button)this.findViewById(R.id.nextButton);
        btn.setOnClickListener(nextListener);


        // The rank is raised in onCreate on a fresh start only; recreation after rotation shows
        // the rank already raised and writes no history again.
        boolean fresh = savedInstanceState == null || savedInstanceState.isEmpty();
        // A saved state that is present but empty also counts as fresh, so the rank is raised
        // whenever nothing was saved into the bundle.
        scene = 1;

        // DBAdapter
        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(ImperialActivity.this, getResources().getAssets());
        myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();
        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(ImperialActivity.this, getResources().getAssets());
        myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

        // MediaPlayer.create returns null when the sound cannot be prepared, which is why
        // onDestroy and the click handler check for null.
        this.shortSoundWin = MediaPlayer.create(this, R.raw.correct_answer2);


        // 官位を１あげる
        SharedPreferences preferences = ImperialActivity.this.getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored rank plus one, with a missing key read as 0: no saved rank gives 1, and a saved 4
        // gives 5.
        if (fresh) editor.putInt("officeRank", (preferences.getInt("officeRank", 0) != 0 ? preferences.getInt("officeRank", 0) : 0) + 1);
        // commit writes synchronously before the rank is read back below, so the lookups use the
        // raised value; when not fresh, the editor is empty and nothing changes.
        editor.commit();


        // 履歴に保存する
        int getQuestionCorrect = myojiSamuraiDiagnosticUserData.getQuestionCorrect();
        if (fresh) myojiSamuraiDiagnosticUserData.insertDefaults("officeRankGetQuizCorrect", Integer.toString(getQuestionCorrect));
        //　名字の官位を取得
        officeRankName = myojiSamuraiDiagnosticData.getByRank(preferences.getInt("officeRank", 0));
        //　名字の官位を履歴に保存
        if (fresh) myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(officeRankName, preferences.getInt("officeRank", 0));


        TextView textView = (TextView)this.findViewById(R.id.commentsTextView);
        // The name also feeds the first-tap text and the share messages, so all of them show the
        // same rank.
        textView.setText("そなたに" + officeRankName + "の官位を授けよう");
    }

    @Override
    public void onDestroy(){
        // Released before super.onDestroy so the native player does not outlive the activity.
        if (shortSoundWin != null) shortSoundWin.release();
        super.onDestroy();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    View.OnClickListener nextListener = new View.OnClickListener() {
        public void onClick(View v) {

            Button btn = (Button)ImperialActivity.this.findViewById(R.id.nextButton);

            // First tap only: this branch also writes history and plays the sound, then scene
            // becomes 2, so none of it repeats until onCreate resets scene.
            if(scene == 1){
                TextView textView = (TextView)ImperialActivity.this.findViewById(R.id.commentsTextView);
                textView.setText("官位「" + officeRankName + "」に任命されました！");
                btn.setText("OK");

                // シェアボタンの有効化
                TableLayout lyt=(TableLayout)ImperialActivity.this.findViewById(R.id.tableLayout);
                lyt.setVisibility(View.VISIBLE);
                Button twitterButton = (Button)ImperialActivity.this.findViewById(R.id.twitterButton);
                twitterButton.setOnClickListener(tweetListener);
                Button facebookButton = (Button)ImperialActivity.this.findViewById(R.id.facebookButton);
                facebookButton.setOnClickListener(facebookListener);
                Button lineButton = (Button)ImperialActivity.this.findViewById(R.id.lineButton);
                lineButton.setOnClickListener(lineListener);

                // Written on every first tap, without the fresh check that onCreate applies to its
                // inserts.
                myojiSamuraiDiagnosticUserData.insertVillageHistory("「" + officeRankName + "」に任命されました！","13");

                // 音を鳴らす
                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                int mode = audioManager.getRingerMode();
                SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
                // 効果音
                if(shortSoundWin != null && prefs.getString("music", "1").equals("1")){
                    shortSoundWin.start();
                    shortSoundWin.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {


                        }
                    });
                }
                // 制圧
                int officeRank = prefs.getInt("officeRank", 0);
                if(officeRank == 3){

                    ContextThemeWrapper wrapper = new ContextThemeWrapper(ImperialActivity.this, R.style.MyDialogTheme);
                    new AlertDialog.Builder(wrapper).setTitle("制圧")
                            .setMessage("官位が上がり、制圧へ行けるようになりました！")
                            .setNegativeButton("OK", null).show().setCanceledOnTouchOutside(false);
                } else if (
                        officeRank == 5 ||
                                officeRank == 67 ||
                                officeRank == 157 ||
                                officeRank == 260 ||
                                officeRank == 286

                        ){

                    ContextThemeWrapper wrapper = new ContextThemeWrapper(ImperialActivity.this, R.style.MyDialogTheme);
                    new AlertDialog.Builder(wrapper).setTitle("制圧")
                            .setMessage("官位が上がり、制圧できる地域が広がりました！順に制圧を進めていってください。")
                            .setNegativeButton("OK", null).show().setCanceledOnTouchOutside(false);

                }
            } else {
                // 次へ移動
                Intent intent = new Intent(ImperialActivity.this, MainActivity.class);
                ImperialActivity.this.startActivity(intent);

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {

                }

                finish();
            }

            // Runs after either branch, so after the first tap scene is 2 and every later tap goes
            // to the else branch.
            scene++;
        }
    };

    View.OnClickListener tweetListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                SharedPreferences preferences = ImperialActivity.this.getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

                // ツイート投稿する
                String tweet = "【戦国クイズ】官位「" + officeRankName + "」に任命されました" + " https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic #戦国クイズ";
                // The message is URL-encoded as UTF-8 so its Japanese text, spaces and '#' survive
                // as one text parameter.
                String url = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweet, "utf-8");
                Intent twIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK together with MULTIPLE_TASK launches the browser or app in a separate
                // task; any failure, including no app to handle the URL, is only logged by the
                // catch.
                twIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                ImperialActivity.this.startActivity(twIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener facebookListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                SharedPreferences preferences = ImperialActivity.this.getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

                String tweet = "【戦国クイズ】官位「" + officeRankName + "」に任命されました" + " https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";
                // description carries the encoded message, while link carries a Play Store URL
                // that is already percent-encoded in the literal.
                String url = "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + URLEncoder.encode(tweet, "utf-8") + "&link=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dnet.obdefen.myojiSamuraiDiagnostic&redirect_uri=https://www.sample-site.example";
                Intent twIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                twIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                ImperialActivity.this.startActivity(twIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener lineListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                PackageManager pkgMng = ImperialActivity.this.getPackageManager();
                try {
                    // getApplicationInfo throws NameNotFoundException when that package is not
                    // installed; the throw skips the launch and shows the dialog instead.
                    pkgMng.getApplicationInfo("jp.naver.line.android", 0);
                    SharedPreferences preferences = ImperialActivity.this.getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
                    String tweet = "【戦国クイズ】官位「" + officeRankName + "」に任命されました" + " https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";
                    // The encoded message is appended to the msg/text path of the app's URI
                    // scheme, so the app opens with the text filled in.
                    Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(tweet, "utf-8"));
                    Intent twIntent = new Intent(Intent.ACTION_VIEW, uri);
                    twIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    ImperialActivity.this.startActivity(twIntent);
                } catch (PackageManager.NameNotFoundException e) {
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(ImperialActivity.this, R.style.MyDialogTheme);
                    new AlertDialog.Builder(wrapper).setTitle("")
                            .setMessage("LINEがインストールされていません")
                            .setPositiveButton("OK", null).show().setCanceledOnTouchOutside(false);
                }

            } catch (Exception e) {
                // Errors other than a missing package, such as encoding or launch failures, are
                // only logged.
                e.printStackTrace();
            }
        }
    };
}
