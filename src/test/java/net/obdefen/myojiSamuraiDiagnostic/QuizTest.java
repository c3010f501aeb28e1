/*
 * Drives the quiz loop under Robolectric: the main screen's quiz button, QuizActivity,
 * QuizEndActivity and back to MainActivity. Along the way it checks the rice counter and riceTime
 * in shared preferences, the koban balance, the answer record dialog and the reward rows kept by
 * MyojiSamuraiDiagnosticUserData. Each test first sets up a player with player() or
 * registerPlayer, then builds activities. The helpers follow each started intent to the next
 * screen, click a right or wrong answer, and keep rebuilding QuizActivity until a question of a
 * wanted level comes up.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.obdefen.util.string.IneCrypt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class QuizTest extends GameTestBase {

    /**
     * answer() scans these buttons in this order and skips any that are not shown, so a question
     * with fewer than four choices still works.
     */
    static final int[] ANSWERS = {R.id.answer1Button, R.id.answer2Button, R.id.answer3Button, R.id.answer4Button};

    @Test
    public void aRightAndAWrongAnswerFromTheMainScreenShowInTheBalanceTheRecordAndTheCount() {
        player();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.quizButton).performClick();
        QuizActivity quiz = next(main, QuizActivity.class);
        // The getInt default of 10 only matters if the key is unset; 9 here means opening the quiz
        // took one rice.
        assertEquals(9, prefs().getInt("rice", 10));
        String level = quiz.level;
        // Expected balance after a right answer is 5000 plus 1000 per level, e.g. level "3" gives
        // 5000 + 3000 = 8000, the same figure checked in the level test.
        long balance = 5000 + 1000L * Integer.parseInt(level);
        answer(quiz, true);
        QuizEndActivity end = next(quiz, QuizEndActivity.class);
        assertEquals("答えは　" + quiz.correctAnswerText, text(end, R.id.answerTextView));
        assertEquals(String.format("所持小判数：%,d小判", balance), text(end, R.id.totalKobanTextView));

        // The next button opens another quiz straight away, and that costs a second rice, hence 8
        // below.
        end.findViewById(R.id.nextButton).performClick();
        quiz = next(end, QuizActivity.class);
        assertEquals(8, prefs().getInt("rice", 10));
        answer(quiz, false);
        end = next(quiz, QuizEndActivity.class);
        assertEquals("小判ゲットならず", text(end, R.id.getKobanTextView));
        end.findViewById(R.id.quizFinish2Button).performClick();
        // The finish button first shows a guide dialog; MainActivity is only started after its
        // negative button is clicked and idle() runs the posted work.
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(guide).getMessage().toString().startsWith("まずは官位を3つ"));
        guide.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        main = next(end, MainActivity.class);
        // The wrong answer pays nothing, so the main screen still shows the balance reached after
        // the right answer.
        assertEquals(String.format("%,d小判", balance), text(main, R.id.coinTextView));
        assertEquals("正解数\n1", text(main, R.id.quizRecordButton));
        main.findViewById(R.id.quizRecordButton).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The record lists the newest answer first: the wrong one at position 0 and the earlier
        // right one at 1.
        assertEquals(2, list.getAdapter().getCount());
        // A level "0" right answer pays an item instead of koban, so its row name differs; other
        // levels show balance − 5000, i.e. 1000 × level.
        assertEquals(level.equals("0") ? "アイテム獲得" : String.format("%,d小判獲得", balance - 5000), recordName(list, 1));
        assertEquals("不正解", recordName(list, 0));
    }

    @Test
    public void withNoRiceTheQuizButtonOffersTheShop() {
        player();
        // riceTime is set to now so no refill period has passed when the main screen checks the
        // empty counter.
        prefs().edit().putInt("rice", 0).putLong("riceTime", System.currentTimeMillis()).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.quizButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("兵糧が足りません。どうしますか？", shadowOf(dialog).getMessage().toString());
        // Nothing is started until the dialog is answered; only the positive button leads to
        // ItemVillageActivity.
        assertNull(shadowOf(main).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ItemVillageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLastRiceLeadsToTheShopOrOwnedItemsAndRefillsWhileTheResultIsOpen() throws Exception {
        registerPlayer(1, 1);
        // An old riceTime of 1234 checks that opening the quiz takes the last rice but leaves
        // riceTime alone, as the next two asserts show.
        prefs().edit().putInt("rice", 1).putLong("riceTime", 1234L).commit();
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        assertEquals(0, prefs().getInt("rice", 10));
        assertEquals(1234L, prefs().getLong("riceTime", 0));
        answer(quiz, false);
        Intent result = shadowOf(quiz).getNextStartedActivity();
        // The same result intent is reused to build a fresh end screen for each button, because
        // each click starts an activity from that instance.
        QuizEndActivity end = Robolectric.buildActivity(QuizEndActivity.class, result).setup().get();
        assertFalse(end.findViewById(R.id.hasRiceLinearLayout).isShown());
        end.findViewById(R.id.buyRiceButton).performClick();
        assertEquals(ItemVillageActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
        end = Robolectric.buildActivity(QuizEndActivity.class, result).setup().get();
        end.findViewById(R.id.useRiceButton).performClick();
        assertEquals(ItemOwnActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());

        // The refill timer: riceTime two periods and a bit ago gives two rice.
        long period = ((MyojiSamuraiDiagnosticApplication) context()).riceSecond * 1000L;
        // riceTime is set two periods and 500 ms back; the sleep lets another 1.5 s of real time
        // pass before idle() runs the posted work, so the counter reaches 2.
        long start = System.currentTimeMillis() - 2 * period - 500;
        prefs().edit().putInt("rice", 0).putLong("riceTime", start).commit();
        Robolectric.buildActivity(QuizEndActivity.class, result).setup();
        Thread.sleep(1500);
        idle();
        assertEquals(2, prefs().getInt("rice", 10));
        // riceTime advances by whole periods, start + 2 × period, not to the current time, so the
        // leftover part still counts toward the next rice.
        assertEquals(start + 2 * period, prefs().getLong("riceTime", 0));
    }

    @Test
    public void aRightAnswerPaysLevelTimesAThousandWithALedgerRowOrRiceAtLevelZero() {
        registerPlayer(1, 1);
        QuizActivity quiz = quizOfLevel("3");
        answer(quiz, true);
        assertEquals(8000L, IneCrypt.getInePoints(context()));
        // The newest ledger row is at index 0: kind "5", 3000 earned, 8000 after; ine is read
        // through toString so either a string or a number passes.
        Map row = (Map) user().getIneUseHistory().get(0);
        assertEquals("5", row.get("ine_use_kind"));
        assertEquals(3000L, Long.parseLong(row.get("ine").toString()));
        assertEquals(8000L, row.get("current_ine"));
        assertEquals("1", ((Map) user().getQuestionHistory().get(0)).get("correct"));

        // A level "0" right answer leaves the 8000 balance unchanged and instead adds item 349,
        // whose name is passed on as the item_name extra.
        quiz = quizOfLevel("0");
        answer(quiz, true);
        assertEquals(8000L, IneCrypt.getInePoints(context()));
        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertEquals("兵糧", result.getStringExtra("item_name"));
        List<Map> items = user().getItems();
        assertEquals("349", items.get(0).get("item_id").toString());
        QuizEndActivity end = Robolectric.buildActivity(QuizEndActivity.class, result).setup().get();
        assertEquals("兵糧をゲット！", text(end, R.id.getKobanTextView));
    }

    @Test
    public void aRightAnswerStaysRightWhenTheResultIsRecreated() {
        registerPlayer(1, 1);
        QuizActivity quiz = quizOfLevel("0");
        answer(quiz, true);
        Intent result = shadowOf(quiz).getNextStartedActivity();
        // Recreating the end screen must keep the same texts and still leave exactly one village
        // history entry under "51", so the reward is not recorded twice.
        QuizEndActivity end = Robolectric.buildActivity(QuizEndActivity.class, result).setup().recreate().get();
        assertEquals("兵糧をゲット！", text(end, R.id.getKobanTextView));
        assertEquals("答えは　" + result.getStringExtra("correctAnswerText"), text(end, R.id.answerTextView));
        assertEquals(1, user().getVillageHistory("51").size());
    }

    /** A registered player who has had today's login bonus, so no event dialog comes up. */
    static void player() {
        registerPlayer(1, 1);
        // loginBonusDate is today's date as an eight-digit yyyyMMdd integer.
        prefs().edit().putInt("loginBonusDate", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()))).commit();
    }

    static MyojiSamuraiDiagnosticUserData user() {
        return MyojiSamuraiDiagnosticUserData.getInstance(context(), context().getAssets());
    }

    static QuizActivity quizOfLevel(String level) {
        // The test cannot set the level, so it keeps building QuizActivity until one has the
        // wanted level. Rice is refilled to 10 before each try so opening never runs out. It gives
        // up after 500 tries.
        for (int i = 0; i < 500; i++) {
            prefs().edit().putInt("rice", 10).commit();
            QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
            if (quiz.level.equals(level)) return quiz;
        }
        throw new AssertionError("no question of level " + level);
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Every step in this flow must finish the screen it leaves. The next screen is then built
        // from the very intent that was started.
        assertTrue(from.isFinishing());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void answer(QuizActivity quiz, boolean right) {
        for (int id : ANSWERS) {
            Button button = (Button) quiz.findViewById(id);
            // Comparing the text match with `right` picks the first shown button that equals
            // correctAnswerText when right is true, and the first that differs when it is false.
            if (button.isShown() && button.getText().toString().equals(quiz.correctAnswerText) == right) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no such answer");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String recordName(ListView list, int position) {
        // Passing a null convertView makes the adapter inflate a fresh row to read the name from.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.nameTextView)).getText().toString();
    }
}
