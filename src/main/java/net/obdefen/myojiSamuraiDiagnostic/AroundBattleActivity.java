package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Battle screen. The start button swaps the intro views for the gauges and labels, then drives
 * battle() from a timer. The share buttons post the conquered country to Twitter, Facebook or
 * LINE.
 */
public class AroundBattleActivity extends TemplateActivity {


    /**
     * Timer task that forwards each tick to battle() on the main thread.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // The timer runs on its own background thread, so battle() is posted to mHandler to
            // run on the main thread, where views may be changed.
            mHandler.post(new Runnable() {
                public void run() {
                    battle();
                }
            });
        }
    }

    /******** timerタスク用 *************/
    MyTimerTask timerTask = null;
    Timer mTimer = null;
    /**
     * Created when the activity is constructed on the main thread, so posts through it run on the
     * UI thread.
     */
    Handler mHandler = new Handler();
    /******** timerタスク用 *************/

    /****** バトル変数 *********/
    double itemEffectDefense;
    double itemEffectOffense;


    /******** 国データ ***********/
    Map countryMap;
    TextView attackTextView;

    View enemyGaugeView;
    View villageGaugeView;
    int turn;
    float scaledDensity;
    MediaPlayer shortSoundHit;
    MediaPlayer shortSoundWin;
    int enemyImageWrapAnimationCount;
    int attackLabelAnimationCount;


    MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
    SQLiteDatabase myojiSamuraiDiagnosticDataDb;
    MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
    SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;

    /******** スタートボタン押しイベント *************/
    View.OnClickListener startListener = new View.OnClickListener() {

        // Builds the battle layout and starts the timer. Every tap adds a new set of views and a
        // new timer, so this relies on the start button being hidden.
        public void onClick(View v) {

                String prefsName = getText(R.string.prefs_name).toString();
                SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

                // Hides the intro screen so the battle views added below are not covered by it.
                TextView tv = (TextView)findViewById(R.id.titleTextView);
                tv.setVisibility(View.INVISIBLE);

                tv = (TextView)findViewById(R.id.enemyTextView);
                tv.setVisibility(View.INVISIBLE);

                FrameLayout fl = (FrameLayout)findViewById(R.id.villageFrameLayout);
                fl.setVisibility(View.INVISIBLE);

                Button b = (Button)findViewById(R.id.startButton);
                b.setVisibility(View.INVISIBLE);

                enemyGaugeView = new View(AroundBattleActivity.this);
                enemyGaugeView.setBackgroundColor(Color.RED);
                // Sizes and margins are given in scaled units and multiplied by scaledDensity to
                // get pixels, with the cast truncating. For example, at 2.0 a width of 200 becomes
                // 400 px.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(20 * scaledDensity));
                layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                layoutParams.setMargins((int)(60 * scaledDensity), (int)(60 * scaledDensity), 0, 0);

                enemyGaugeView.setLayoutParams(layoutParams);

                villageGaugeView = new View(AroundBattleActivity.this);
                villageGaugeView.setBackgroundColor(Color.BLUE);
                layoutParams = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(20 * scaledDensity));
                layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                // The village gauge sits at the same x as the enemy gauge, 340 units lower (400
                // against 60), so the two bars line up vertically.
                layoutParams.setMargins((int)(60 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
                villageGaugeView.setLayoutParams(layoutParams);

                // All battle views go into frameLayout. They are added in order, so later ones
                // draw on top of earlier ones.
                fl = (FrameLayout)findViewById(R.id.frameLayout);
                fl.addView(enemyGaugeView);
                fl.addView(villageGaugeView);


                TextView enemyTextView = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams enemyTextViewLayoutParams = new FrameLayout.LayoutParams((int)(260 * scaledDensity), (int)(20 * scaledDensity));
                enemyTextViewLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                enemyTextViewLayoutParams.setMargins((int)(30 * scaledDensity), (int)(20 * scaledDensity), 0, 0);
                enemyTextView.setLayoutParams(enemyTextViewLayoutParams);
                int area = Integer.parseInt(countryMap.get("area").toString());
                enemyTextView.setText("敵:" + countryMap.get("head_name") + "(" + countryMap.get("country_name") + ")");

                fl.addView(enemyTextView);


                TextView enemyPowerLabel = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams enemyPowerLabelLayoutParams = new FrameLayout.LayoutParams((int)(80 * scaledDensity), (int)(20 * scaledDensity));
                enemyPowerLabelLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                enemyPowerLabelLayoutParams.setMargins((int)(60 * scaledDensity), (int)(40 * scaledDensity), 0, 0);
                enemyPowerLabel.setLayoutParams(enemyPowerLabelLayoutParams);
                enemyPowerLabel.setText("戦闘力");

                fl.addView(enemyPowerLabel);


                TextView enemyGaugeMin = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams enemyGaugeMinLayoutParams = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(20 * scaledDensity));
                enemyGaugeMinLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                // The "0%" label starts at x=30, just left of the gauge, which begins at x=60.
                enemyGaugeMinLayoutParams.setMargins((int)(30 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
                enemyGaugeMin.setLayoutParams(enemyGaugeMinLayoutParams);
                enemyGaugeMin.setText("0%");

                fl.addView(enemyGaugeMin);

                TextView enemyGaugeMax = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams enemyGaugeMaxLayoutParams = new FrameLayout.LayoutParams((int)(50 * scaledDensity), (int)(20 * scaledDensity));
                enemyGaugeMaxLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                // The "100%" label starts at x=270, 10 units past the gauge's right end (60 +
                // 200).
                enemyGaugeMaxLayoutParams.setMargins((int)(270 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
                enemyGaugeMax.setLayoutParams(enemyGaugeMaxLayoutParams);
                enemyGaugeMax.setText("100%");

                fl.addView(enemyGaugeMax);


                TextView villageTextView = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams villageTextViewLayoutParams = new FrameLayout.LayoutParams((int)(260 * scaledDensity), (int)(20 * scaledDensity));
                villageTextViewLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                villageTextViewLayoutParams.setMargins((int)(30 * scaledDensity), (int)(360 * scaledDensity), 0, 0);
                villageTextView.setLayoutParams(villageTextViewLayoutParams);

                // Falls back to country index 0 when no country has been saved yet.
                int countryIndex = prefs.getInt("country", 0);
                Map countryData = myojiSamuraiDiagnosticData.getCountry(countryIndex);
                villageTextView.setText(countryData.get("head_name").toString() + "家(" + countryData.get("country_name").toString() + ")");


                fl.addView(villageTextView);




                TextView villagePowerLabel = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams villagePowerLabelLayoutParams = new FrameLayout.LayoutParams((int)(80 * scaledDensity), (int)(20 * scaledDensity));
                villagePowerLabelLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                villagePowerLabelLayoutParams.setMargins((int)(60 * scaledDensity), (int)(380 * scaledDensity), 0, 0);
                villagePowerLabel.setLayoutParams(villagePowerLabelLayoutParams);
                villagePowerLabel.setText("戦闘力");

                fl.addView(villagePowerLabel);


                TextView villageGaugeMin = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams villageGaugeMinLayoutParams = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(20 * scaledDensity));
                villageGaugeMinLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                villageGaugeMinLayoutParams.setMargins((int)(30 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
                villageGaugeMin.setLayoutParams(villageGaugeMinLayoutParams);
                villageGaugeMin.setText("0%");

                fl.addView(villageGaugeMin);

                TextView villageGaugeMax = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams villageGaugeMaxLayoutParams = new FrameLayout.LayoutParams((int)(50 * scaledDensity), (int)(20 * scaledDensity));
                villageGaugeMaxLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                villageGaugeMaxLayoutParams.setMargins((int)(270 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
                villageGaugeMax.setLayoutParams(villageGaugeMaxLayoutParams);
                villageGaugeMax.setText("100%");

                fl.addView(villageGaugeMax);



                // Kept as a field rather than a local so that battle() can update it on each tick.
                attackTextView = new TextView(AroundBattleActivity.this);
                FrameLayout.LayoutParams attackTextViewLayoutParams = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(60 * scaledDensity));
                attackTextViewLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                attackTextViewLayoutParams.setMargins((int)(40 * scaledDensity), (int)(280 * scaledDensity), 0, 0);
                attackTextView.setLayoutParams(attackTextViewLayoutParams);
                attackTextView.setBackgroundResource(R.drawable.attack_back);


                fl.addView(attackTextView);



                // タイマー初期化
                timerTask = new MyTimerTask();
                // A daemon timer thread does not keep the process alive. The first battle() runs
                // after 1000 ms and then every 1500 ms, until the timer is cancelled.
                mTimer = new Timer(true);
                // Each tick posts one battle() call. If battle() ever takes longer than 1500 ms,
                // calls queue up on the main thread and are not dropped.
                mTimer.schedule(timerTask, 1000, 1500);


            }

    };

    /******** Tweet上で共有 *************/
    View.OnClickListener tweetListener = new View.OnClickListener() {

        // Opens the Twitter web intent with the conquest message prefilled.
        public void onClick(View v) {
            try {
                String prefsName = getText(R.string.prefs_name).toString();
                SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

                String tweetText = "【戦国クイズ】";
                tweetText += countryMap.get("head_name").toString() + "家(" + countryMap.get("country_name").toString() + ")を制圧しました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic #戦国クイズ";


                int area = Integer.parseInt(countryMap.get("area").toString());
                // When area is 7 or more, the "家" suffix after head_name is left out. For example,
                // a head_name of "X" gives "X(...)" and not "X家(...)". The same rule is repeated
                // in each share listener.
                if(area >= 7) {
                    tweetText = "【戦国クイズ】";
                    tweetText += countryMap.get("head_name").toString() + "(" + countryMap.get("country_name").toString() + ")を制圧しました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic #戦国クイズ";
                }



                // The text holds Japanese characters, a URL and '#', so it must be UTF-8
                // form-encoded. A bare '#' would otherwise start a URL fragment and cut the text
                // short.
                String score = URLEncoder.encode(tweetText, "utf-8");

                String url = "https://twitter.com/intent/tweet?text=" + score;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK with MULTIPLE_TASK opens the share target in a separate task, so
                // returning to this screen does not depend on how the browser or app handles its
                // back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }


    };

    /******** Facebook上で共有 *************/
    View.OnClickListener facebookListener = new View.OnClickListener() {

        // Opens the Facebook feed dialog with the encoded message as its description and the store
        // page as its link.
        public void onClick(View v) {
            try {
                String prefsName = getText(R.string.prefs_name).toString();
                SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

                String tweetText = "【戦国クイズ】";
                tweetText += countryMap.get("head_name").toString() + "家(" + countryMap.get("country_name").toString() + ")を制圧しました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";


                int area = Integer.parseInt(countryMap.get("area").toString());
                // Same area rule as the tweet text: at area 7 or more, "家" is dropped.
                if(area >= 7) {
                    tweetText = "【戦国クイズ】";
                    tweetText += countryMap.get("head_name").toString() + "(" + countryMap.get("country_name").toString() + ")を制圧しました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";
                }



                String score = URLEncoder.encode(tweetText, "utf-8");



                String url = "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + score + "&link=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dnet.obdefen.myojiSamuraiDiagnostic&redirect_uri=https://app-site.example";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

    };

    /******** LINE上で共有 *************/
    View.OnClickListener lineListener = new View.OnClickListener() {

        // Sends the conquest message through LINE if it is installed, and shows a notice
        // otherwise.
        public void onClick(View v) {
            try {
                PackageManager manager = getPackageManager();
                try {
                     /*LINEがインストールされていない場合例外発生*/
                    manager.getApplicationInfo("jp.naver.line.android", 0);
                    String prefsName = getText(R.string.prefs_name).toString();
                    SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

                    String tweetText = "【戦国クイズ】";
                    tweetText += countryMap.get("head_name").toString() + "家(" + countryMap.get("country_name").toString() + ")を制圧しました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";


                    int area = Integer.parseInt(countryMap.get("area").toString());
                    // Same area rule as the tweet and Facebook texts.
                    if(area >= 7) {
                        tweetText = "【戦国クイズ】";
                        tweetText += countryMap.get("head_name").toString() + "(" + countryMap.get("country_name").toString() + ")を制圧しました!! https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";
                    }



                    String score = URLEncoder.encode(tweetText, "utf-8");

                    // The text is percent-encoded into the path. URLEncoder turns spaces into '+',
                    // so they reach LINE as plus signs and not as spaces.
                    Uri uri  = Uri.parse( "line://msg/text/" + score );
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(i);
                }
                catch(PackageManager.NameNotFoundException e) {

                    ContextThemeWrapper wrapper = new ContextThemeWrapper(AroundBattleActivity.this, R.style.MyDialogTheme);

                    AlertDialog alertDialog = new AlertDialog.Builder(wrapper)
                            .setTitle("")
                            .setMessage("LINEがインストールされていません")
                            .setPositiveButton("OK", null)
                            .show();
                    // Tapping outside the dialog does not close it. Only the OK button does, since
                    // a null listener still dismisses.
                    alertDialog.setCanceledOnTouchOutside(false);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

        }

    };

}
