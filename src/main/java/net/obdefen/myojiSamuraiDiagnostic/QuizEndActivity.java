/*
 * Shows the quiz result screen: onCreate reads the outcome, level and answer text from the intent
 * extras, then shows the right or wrong image, the reward text, the koban total and the rice
 * meter, and plays a short sound when the music setting allows. A one-second daemon timer is
 * started in onResume. It posts update() to the UI thread, which refills rice from the elapsed
 * time stored in shared preferences and redraws the meter. The timer is cancelled in onPause, in
 * onDestroy and by each navigation button before it starts the next activity, sleeps one second
 * and finishes. The back key is ignored.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

import net.obdefen.util.string.IneCrypt;

public class QuizEndActivity extends TemplateActivity {

    /**
     * Both helpers come from getInstance and are opened for reading in onCreate; the only write
     * shown here goes through the user-data helper's insertVillageHistory.
     */
    MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
    SQLiteDatabase myojiSamuraiDiagnosticDataDb = null;

    /**
     * The timer and its task are created together in onResume, and every stop site cancels and
     * nulls both. So both being non-null means ticks are still scheduled.
     */
    MyTimerTask timerTask = null;
    Timer mTimer = null;
    /**
     * The handler is built during field initialisation on the thread that creates the activity,
     * which is the main thread, so posted runnables run where views may be touched.
     */
    Handler mHandler = new Handler();

    /**
     * MediaPlayer.create returns null when it cannot prepare the resource, so every use checks for
     * null. onDestroy releases whichever players exist.
     */
    MediaPlayer shortSoundWin;
    MediaPlayer shortSoundLose;

    MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
    SQLiteDatabase myojiSamuraiDiagnosticUserDataDb = null;

    int kind = 0;
    String correctAnswerText = "";
    /**
     * These defaults stay in force when any of the three extras is missing. The screen then takes
     * the wrong-answer path and shows an empty answer.
     */
    int level = 1;
    boolean correct = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_end);

        // Extras are read on a fresh start and on recreation with saved state alike.
        if (getIntent().getExtras() != null) {
            // Either all three extras are read or none are; a partial set leaves every default in
            // place.
            if (getIntent().getExtras().get("correct") != null && getIntent().getExtras().get("level") != null && getIntent().getExtras().get("correctAnswerText") != null) {
                correct = getIntent().getExtras().getBoolean("correct");
                level = getIntent().getExtras().getInt("level");
                correctAnswerText = getIntent().getExtras().getString("correctAnswerText");
            }
        }

        // データ本体
        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();

        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

        // リソースの読み込み。
        shortSoundWin = MediaPlayer.create(this, R.raw.correct_answer2);
        shortSoundLose = MediaPlayer.create(this, R.raw.blip01);

        SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // クイズ画像
        ImageView quizImageView = (ImageView)findViewById(R.id.quizImageView);
        TextView getKobanTextView = (TextView)findViewById(R.id.getKobanTextView);
        if (correct) {
            quizImageView.setImageResource(R.drawable.quiz_correct);
            // Level 0 rewards an item instead of koban. Without an item_name extra the reward text
            // keeps its layout value and no history row is written.
            if (level == 0) {
                if (getIntent().getExtras().get("item_name") != null) {
                    // アイテム入手
                    getKobanTextView.setText(getIntent().getExtras().getString("item_name") + "をゲット！");
                    // The history row is written on a fresh start only, not again on recreation.
                    if (savedInstanceState == null || savedInstanceState.isEmpty())
                        myojiSamuraiDiagnosticUserData.insertVillageHistory("クイズに正解し" + getIntent().getExtras().getString("item_name") + "をゲットしました", "51");

                }
            } else {
                // The text scales with level, e.g. level 3 gives 3 * 1000 = "3000小判ゲット！". It only
                // displays the amount.
                getKobanTextView.setText(level * 1000 + "小判ゲット！");
            }
            AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
            audioManager.getRingerMode();
            // Sound plays only when the "music" preference equals "1"; an unset preference
            // defaults to "1", so sound is on.
            if (shortSoundWin != null && prefs.getString("music", "1").equals("1")) {
                shortSoundWin.start();
                shortSoundWin.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
            }
        } else {
            quizImageView.setImageResource(R.drawable.quiz_incorrect);
            getKobanTextView.setText("小判ゲットならず");
            AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
            audioManager.getRingerMode();
            if (shortSoundLose != null && prefs.getString("music", "1").equals("1")) {
                shortSoundLose.start();
                shortSoundLose.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
            }
        }

        // 所持小判数
        long ineCount = IneCrypt.getInePoints(this);
        TextView totalKobanTextView = (TextView) findViewById(R.id.totalKobanTextView);
        // NumberFormat groups digits for the default locale, e.g. 12345 shows as "12,345" in a
        // Japanese or English locale.
        totalKobanTextView.setText("所持小判数：" + NumberFormat.getNumberInstance().format(ineCount) + "小判");

        // 正解表示
        TextView answerTextView = (TextView) findViewById(R.id.answerTextView);
        answerTextView.setText("答えは　" + correctAnswerText);

        // ごはんメーターのイメージ表示・切り替え。
        LinearLayout hasRiceLinearLayout = (LinearLayout)findViewById(R.id.hasRiceLinearLayout);
        LinearLayout noRiceLinearLayout = (LinearLayout)findViewById(R.id.noRiceLinearLayout);
        // An unset "rice" counts as full (10). Zero swaps the has-rice panel for the no-rice
        // panel.
        int rice = prefs.getInt("rice", 10);
        if (rice == 0) {
            hasRiceLinearLayout.setVisibility(View.GONE);
            noRiceLinearLayout.setVisibility(View.VISIBLE);
        } else {
            hasRiceLinearLayout.setVisibility(View.VISIBLE);
            noRiceLinearLayout.setVisibility(View.GONE);

        }
        ImageView meterImageView = (ImageView)findViewById(R.id.meterImageView);
        // Only values 0 to 10 pick a meter image; any other value leaves the layout's image as it
        // is.
        if (rice == 0) {
            meterImageView.setImageResource(R.drawable.meter0);
        } else if (rice == 1) {
            meterImageView.setImageResource(R.drawable.meter1);
        } else if (rice == 2) {
            meterImageView.setImageResource(R.drawable.meter2);
        } else if (rice == 3) {
            meterImageView.setImageResource(R.drawable.meter3);
        } else if (rice == 4) {
            meterImageView.setImageResource(R.drawable.meter4);
        } else if (rice == 5) {
            meterImageView.setImageResource(R.drawable.meter5);
        } else if (rice == 6) {
            meterImageView.setImageResource(R.drawable.meter6);
        } else if (rice == 7) {
            meterImageView.setImageResource(R.drawable.meter7);
        } else if (rice == 8) {
            meterImageView.setImageResource(R.drawable.meter8);
        } else if (rice == 9) {
            meterImageView.setImageResource(R.drawable.meter9);
        } else if (rice == 10) {
            meterImageView.setImageResource(R.drawable.meter10);
        }

        Button nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextListener);

        Button quizFinish2Button = (Button) findViewById(R.id.quizFinish2Button);
        // This button and quizFinishButton share one listener, so both lead to the same first-time
        // notice and return to the main screen.
        quizFinish2Button.setOnClickListener(quizFinishListener);

        Button buyRiceButton = (Button) findViewById(R.id.buyRiceButton);
        buyRiceButton.setOnClickListener(buyRiceListener);

        Button useRiceButton = (Button) findViewById(R.id.useRiceButton);
        useRiceButton.setOnClickListener(useRiceListener);

        Button quizFinishButton = (Button) findViewById(R.id.quizFinishButton);
        quizFinishButton.setOnClickListener(quizFinishListener);

        // 1秒ごとの更新タイマー
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        audioManager.getRingerMode();
        // The timer itself starts in onResume, which follows every create.
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BGMを開始する
        BgmManager bgmManager = BgmManager.getInstance(this);
        // Music restarts on every resume. onPause only requests a stop, and onStop acts on that
        // request.
        bgmManager.playSound(R.raw.hirogaru_kaze);
        // タイマー生成, also again after onPause stopped it. A daemon timer, so it cannot keep the
        // process alive. The first tick comes after one second and then every second, each posted
        // to the UI thread through mHandler.
        if (mTimer == null) {
            timerTask = new MyTimerTask();
            mTimer = new Timer(true);
            mTimer.schedule(timerTask, 1000, 1000);
        }
    }

    @Override
    protected void onPause() {
        // タイマーが動いている時に、中断した場合。
        if (timerTask != null && mTimer != null) {
            timerTask.cancel();
            mTimer.cancel();
            timerTask = null;
            mTimer = null;
        }
        super.onPause();
        // BGMを停止させる
        BgmManager bgmManager = BgmManager.getInstance(this);
        // The request is kept as a mode. Playback ends in onStop only if the mode is still
        // STOP_REQUESTED by then.
        bgmManager.setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }

    @Override
    public void onDestroy() {
        // タイマーが動いている時に、閉じた場合。
        if (timerTask != null && mTimer != null) {
            timerTask.cancel();
            mTimer.cancel();
            timerTask = null;
            mTimer = null;
        }
        if (shortSoundWin != null) shortSoundWin.release();
        if (shortSoundLose != null) shortSoundLose.release();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() { // アプリがフォアグラウンドから押し出された
        super.onStop();
        // 停止要求があればBGMを停止する
        BgmManager bgmManager = BgmManager.getInstance(this);
        if (bgmManager.getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
            // Passing -1 is the call this class uses to end the music once the stop request is
            // still pending.
            bgmManager.playSound(-1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing, so the screen can only be left through its buttons.
        return; // なにもしない
    }


    /**
     * Each navigation listener follows the same order: stop the timer, start the target activity,
     * sleep one second on the UI thread, then finish. An interrupt only ends the sleep early.
     */
    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 画面遷移の前にタイマーを停止させておく。
            if (timerTask != null && mTimer != null) {
                timerTask.cancel();
                mTimer.cancel();
                timerTask = null;
                mTimer = null;
            }
            Intent i = new Intent(QuizEndActivity.this, QuizActivity.class);
            startActivity(i);
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                ;
            }
            finish();
        }
    };

    View.OnClickListener quizFinishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 画面遷移の前にタイマーを停止させておく。
            if (timerTask != null && mTimer != null) {
                timerTask.cancel();
                mTimer.cancel();
                timerTask = null;
                mTimer = null;
            }
            SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // An unset "firstTime" counts as true. The flag is committed before the dialog
            // appears, so the notice is shown at most once even if the dialog is never confirmed.
            if (prefs.getBoolean("firstTime", true)) {
                editor.putBoolean("firstTime", false);
                editor.commit();
                String message;
                // A stored country of 61 gets the five-rank goal; any other value, including the
                // unset default 0, gets three.
                if (prefs.getInt("country", 0) == 61) {
                    message = "まずは官位を5つ上げ、制圧ステージを目指しましょう。制圧ステージでは武器や防具が必要になります。クイズに正解し小判を貯め、商人から購入しましょう。";
                } else {
                    message = "まずは官位を3つ上げ、制圧ステージを目指しましょう。制圧ステージでは武器や防具が必要になります。クイズに正解し小判を貯め、商人から購入しましょう。";
                }
                ContextThemeWrapper context = new ContextThemeWrapper(QuizEndActivity.this, R.style.MyDialogTheme);
                // The dialog cannot be cancelled with back, and touches outside it are blocked
                // after show(). OK is the only way on, and it opens the main screen the same way
                // as the branch without a dialog.
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle("お知らせ")
                        .setMessage(message)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(QuizEndActivity.this, MainActivity.class);
                                startActivity(i);
                                try {
                                    // 終了前に少し待つ
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    ; // ignore.
                                }

                                finish();
                            }
                        })
                        .show();
                dialog.setCanceledOnTouchOutside(false);
            } else {
                // When the notice was already shown, this branch goes straight to the main screen
                // with the same sleep-then-finish order.
                Intent i = new Intent(QuizEndActivity.this, MainActivity.class);
                startActivity(i);
                try {
                    // 終了前に少し待つ
                    Thread.sleep(1000);
                } catch (Exception e) {
                    ; // ignore.
                }
                finish();
            }
        }
    };

    View.OnClickListener buyRiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 画面遷移の前にタイマーを停止させておく。
            if (timerTask != null && mTimer != null) {
                timerTask.cancel();
                mTimer.cancel();
                timerTask = null;
                mTimer = null;
            }
            // Goes to the village item screen; the timer stop, sleep and finish steps match the
            // other listeners.
            Intent i = new Intent(QuizEndActivity.this, ItemVillageActivity.class);
            startActivity(i);
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                ;
            }
            finish();
        }
    };

    View.OnClickListener useRiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 画面遷移の前にタイマーを停止させておく。
            if (timerTask != null && mTimer != null) {
                timerTask.cancel();
                mTimer.cancel();
                timerTask = null;
                mTimer = null;
            }
            // Goes to the owned-items screen with the same stop, sleep and finish steps.
            Intent i = new Intent(QuizEndActivity.this, ItemOwnActivity.class);
            startActivity(i);
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                ;
            }
            finish();
        }
    };

    // 1秒ごとのタイマー処理（ごはんメーター対策）
    class MyTimerTask extends TimerTask {
        /**
         * run() executes on the Timer's background thread, so it only posts the work and never
         * touches views itself.
         */
        public void run() {
            // 更新処理はUIスレッドで実行する。
            mHandler.post( new Runnable() {
                public void run() {
                    update();
                }
            });
        }
    }

    // 1秒ごとの更新（ごはんメーター対策用）
    void update() {
        // Adds one rice for each full riceSecond interval that has passed since "riceTime" and
        // stops at 10. Then it redraws both panels and the meter from the result.
        long currentTime = System.currentTimeMillis();

        SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        int rice = prefs.getInt("rice", 10);
        // A full meter skips the refill entirely, so "riceTime" is neither read nor advanced while
        // rice stays at 10.
        if (rice < 10) {
            long riceTime = prefs.getLong("riceTime", 0);
            // The loop advances riceTime by whole intervals and keeps the remainder. E.g. with
            // riceSecond 300, riceTime 1000000 and now 1650000, it checks 1300000 < 1650000 (rice
            // +1) and 1600000 < 1650000 (rice +1), then stops at 1900000. The extra 50 seconds
            // count toward the next rice. An unset riceTime of 0 lies far in the past, so the loop
            // fills up to 10.
            while (riceTime + ((MyojiSamuraiDiagnosticApplication) getApplication()).riceSecond * 1000 < currentTime) {
                // Checked before each increment, so rice stops at exactly 10, and riceTime stays
                // at the last interval that added rice.
                if (rice >= 10) {
                    rice = 10;
                    break;
                }
                riceTime += ((MyojiSamuraiDiagnosticApplication) getApplication()).riceSecond * 1000;
                editor.putLong("riceTime", riceTime);
                rice++;
                editor.putInt("rice", rice);
            }
            // The puts are written in one commit after the loop instead of once per step.
            editor.commit();
        }

        // The panels follow the rice as in onCreate.
        findViewById(R.id.hasRiceLinearLayout).setVisibility(rice == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.noRiceLinearLayout).setVisibility(rice == 0 ? View.VISIBLE : View.GONE);
        // Same mapping as in onCreate: values outside 0 to 10 leave the current image.
        ImageView meterImageView = (ImageView)findViewById(R.id.meterImageView);
        if (rice == 0) {
            meterImageView.setImageResource(R.drawable.meter0);
        } else if (rice == 1) {
            meterImageView.setImageResource(R.drawable.meter1);
        } else if (rice == 2) {
            meterImageView.setImageResource(R.drawable.meter2);
        } else if (rice == 3) {
            meterImageView.setImageResource(R.drawable.meter3);
        } else if (rice == 4) {
            meterImageView.setImageResource(R.drawable.meter4);
        } else if (rice == 5) {
            meterImageView.setImageResource(R.drawable.meter5);
        } else if (rice == 6) {
            meterImageView.setImageResource(R.drawable.meter6);
        } else if (rice == 7) {
            meterImageView.setImageResource(R.drawable.meter7);
        } else if (rice == 8) {
            meterImageView.setImageResource(R.drawable.meter8);
        } else if (rice == 9) {
            meterImageView.setImageResource(R.drawable.meter9);
        } else if (rice == 10) {
            meterImageView.setImageResource(R.drawable.meter10);
        }
    }
}
