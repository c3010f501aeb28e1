/*
 * onCreate spends one rice in shared preferences and picks a kind from 1 to 9 at random. It loads
 * the question and its correct answer, gathers up to three distinct wrong answers, and shuffles
 * everything onto up to four buttons. answerText and incorrect both branch on the kind field, so
 * kind must be set before either is called. A button tap checks the label, records the history and
 * pays any reward. It then starts QuizEndActivity with the result extras and finishes.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.obdefen.util.string.IneCrypt;

/**
 * One quiz question: spends one rice, asks a question from the question table (kinds 1-4) or
 * about an Edo daimyo (kinds 5-9), records the answer, credits the reward and opens the result.
 */
public class QuizActivity extends TemplateActivity {

    MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
    SQLiteDatabase myojiSamuraiDiagnosticDataDb = null;

    MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
    SQLiteDatabase myojiSamuraiDiagnosticUserDataDb = null;

    /**
     * kind, questionId, level and correctAnswerText are set in onCreate and read again by
     * answerListener when an answer is tapped.
     */
    String kind;
    int questionId;
    String level;
    String correctAnswerText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz);

        // データ本体
        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();

        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

        // 兵糧を1つ使う。満タンから減る時は、回復の起点を今にする。
        SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Defaults to 10 when nothing is stored yet.
        int rice = prefs.getInt("rice", 10);
        // riceTime resets to now only when the stored count is 10 or more. Below that, the earlier
        // recovery start is kept. So 10 becomes 9 with a fresh riceTime, while 7 becomes 6 with
        // riceTime untouched.
        if (rice >= 10) {
            editor.putLong("riceTime", System.currentTimeMillis());
        }
        editor.putInt("rice", rice - 1);
        editor.commit();

        // 出題（1-4は問題テーブルのstr4が問題、5-9は大名の名前・家紋・石高・区分・居城）
        int k = new Random().nextInt(9) + 1;
        // nextInt(9) yields 0 to 8, so k is 1 to 9. It is kept as a string because answerText and
        // incorrect compare strings.
        kind = Integer.toString(k);
        Map question;
        String questionText;
        if (k <= 4) {
            question = myojiSamuraiDiagnosticData.getQuestion(kind);
            questionText = question.get("str4").toString();
            level = question.get("level").toString();
        } else {
            // For kinds 6 to 9, k - 6 picks the suffix: 6 asks for the kamon, 7 the kokudaka, 8
            // the daimyo kind and 9 the castle. Kind 5 instead names the kamon and asks for the
            // daimyo.
            question = myojiSamuraiDiagnosticData.getEdoDaimyo();
            questionText = k == 5 ? "家紋が「" + question.get("kamon_name") + "」の大名は？"
                    : question.get("name") + new String[]{"の家紋は？", "の石高は？", "の大名区分は？", "の居城は？"}[k - 6];
            // Every daimyo question is level "1", so a correct answer pays 1 × 1000 = 1000 koban.
            level = "1";
        }
        // The cast requires both getQuestion and getEdoDaimyo to store "id" as an Integer.
        questionId = (Integer) question.get("id");
        ((TextView) findViewById(R.id.questionTextView)).setText(questionText);

        // 正解と、重ならない誤答を3つまで
        correctAnswerText = answerText(question);
        List<String> answers = new ArrayList<String>();
        answers.add(correctAnswerText);
        // Tries at most 30 times and stops at four answers. Empty results and display texts
        // already present are skipped, so if only two distinct wrong texts turn up, three buttons
        // show and the fourth is hidden.
        for (int i = 0; i < 30 && answers.size() < 4; i++) {
            Map incorrect = incorrect(question);
            if (!incorrect.isEmpty() && !answers.contains(answerText(incorrect))) {
                answers.add(answerText(incorrect));
            }
        }
        // Shuffling happens after collection, so the correct answer can land on any visible
        // button.
        Collections.shuffle(answers);
        int[] buttonIds = {R.id.answer1Button, R.id.answer2Button, R.id.answer3Button, R.id.answer4Button};
        for (int i = 0; i < buttonIds.length; i++) {
            Button button = (Button) findViewById(buttonIds[i]);
            if (i < answers.size()) {
                button.setText(answers.get(i));
                button.setOnClickListener(answerListener);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    // 答えの表示（誤答の問い合わせが違いを求める列）
    String answerText(Map map) {
        // Builds the display text for both correct and wrong rows. Kinds 3 and 4 join columns with
        // "・", and kind 7 formats kokudaka with grouping, so 1020000 shows "1,020,000石". Only kind
        // 9 reaches the final line.
        if (kind.equals("1")) return map.get("str1").toString();
        if (kind.equals("2")) return map.get("str2").toString();
        if (kind.equals("3")) return map.get("str1") + "・" + map.get("str2");
        if (kind.equals("4")) return map.get("str1") + "・" + map.get("str2") + "・" + map.get("str3");
        if (kind.equals("5")) return map.get("name").toString();
        if (kind.equals("6")) return map.get("kamon_name").toString();
        if (kind.equals("7")) return NumberFormat.getNumberInstance().format(map.get("kokudaka")) + "石";
        if (kind.equals("8")) return map.get("daimyo_kind").toString();
        return map.get("catsle").toString();
    }

    // 誤答を1つ
    Map incorrect(Map map) {
        // Kinds 5, 6 and 7 fall through to getEdoDaimyoIncorrect, while 8 and 9 have their own
        // queries keyed on questionId.
        if (kind.equals("1")) return myojiSamuraiDiagnosticData.getQuestionIncorrect1(kind, map.get("str1").toString());
        if (kind.equals("2")) return myojiSamuraiDiagnosticData.getQuestionIncorrect2(kind, map.get("str2").toString());
        if (kind.equals("3")) return myojiSamuraiDiagnosticData.getQuestionIncorrect12(kind, map.get("str1").toString(), map.get("str2").toString());
        if (kind.equals("4")) return myojiSamuraiDiagnosticData.getQuestionIncorrect123(kind, map.get("str1").toString(), map.get("str2").toString(), map.get("str3").toString());
        if (kind.equals("8")) return myojiSamuraiDiagnosticData.getEdoDaimyoKindIncorrect(questionId);
        if (kind.equals("9")) return myojiSamuraiDiagnosticData.getEdoDaimyoCatsleIncorrect(questionId);
        return myojiSamuraiDiagnosticData.getEdoDaimyoIncorrect(questionId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BGMを開始する
        BgmManager.getInstance(this).playSound(R.raw.hirogaru_kaze);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // BGMの停止を要求する
        BgmManager.getInstance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }

    /**
     * Back does nothing, so this screen can only be left through an answer button, after the rice
     * is spent and the history is written.
     */
    @Override
    public void onBackPressed() {
        return; // なにもしない
    }

    View.OnClickListener answerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Correctness is decided by label text, which is why duplicate answer texts are
            // filtered out during collection.
            boolean correct = ((Button) v).getText().toString().equals(correctAnswerText);
            // The history row is written for both outcomes, before any reward and before the
            // result screen opens.
            myojiSamuraiDiagnosticUserData.insertQuestionHistory(kind, questionId, correct ? "1" : "0", level);
            Intent i = new Intent(QuizActivity.this, QuizEndActivity.class);
            i.putExtra("correct", correct);
            // level is sent as an int, so QuizEndActivity receives 0 for the item reward and 1 or
            // more for koban.
            i.putExtra("level", Integer.parseInt(level));
            i.putExtra("correctAnswerText", correctAnswerText);
            // 褒美は結果画面を開く前に渡す（レベル0は兵糧、ほかはレベル×1000小判）
            if (correct && level.equals("0")) {
                // Level 0 pays item 349 instead of koban, and its name is passed so the result
                // screen can show it.
                Map item = myojiSamuraiDiagnosticData.getItem(349);
                myojiSamuraiDiagnosticUserData.insertItem(item);
                i.putExtra("item_name", item.get("item_name").toString());
            } else if (correct) {
                // The level times 1000 is added to the stored balance, so level 2 adds 2000. The
                // new total is saved and logged as a kind "5" entry with +2000 and the resulting
                // balance. A wrong answer pays nothing.
                long ine = IneCrypt.getInePoints(QuizActivity.this) + Integer.parseInt(level) * 1000;
                IneCrypt.setInePoints(QuizActivity.this, ine);
                myojiSamuraiDiagnosticUserData.insertIneUseHistory("5", "クイズ正解", "", "koban_small.png", Integer.parseInt(level) * 1000, ine);
            }
            startActivity(i);
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                ;
            }
            // finish() after starting the result screen means the question cannot be answered
            // twice.
            finish();
        }
    };
}
