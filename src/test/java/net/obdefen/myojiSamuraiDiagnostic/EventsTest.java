/*
 * Drives MainActivity and the screens it starts under Robolectric to check each timed event, the
 * outcomes it can have, and the special merchant. Three things are shared across calls: the
 * preferences, the user database singleton and the IneCrypt koban balance. player() must run
 * first, because it registers a player and sets every event time to now, so only the keys it is
 * given are due. main() cancels the real timers, so events fire only when the test calls update();
 * the test then reads the latest alert and presses its buttons, and next() and backToMain check
 * the Intent the screen started. Random outcomes are handled by looping, with a round limit, until
 * each outcome has been seen.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.obdefen.stub.GameServerStandIn;
import net.obdefen.util.string.IneCrypt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The main screen's timed events: merchant, review, raid, ronin, envoy, hermit, login bonus, famous visitor; the special merchant. */
public class EventsTest extends GameTestBase {

    static MyojiSamuraiDiagnosticData data() {
        return MyojiSamuraiDiagnosticData.getInstance(context(), context().getAssets());
    }

    static MyojiSamuraiDiagnosticUserData user() {
        return MyojiSamuraiDiagnosticUserData.getInstance(context(), context().getAssets());
    }

    /**
     * Returns today as a yyyyMMdd integer, the same form the code stores under loginBonusDate.
     */
    static int today() {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    /** A registered player, sound off, whose timed events are all still to come but the given ones, due a month ago. */
    static void player(int rank, String... dueKeys) {
        // Setting every event time to now, and loginBonusDate to today, keeps each event from
        // being due until a test moves its key back.
        GameServerStandIn.start();
        registerPlayer(1, rank);
        long now = System.currentTimeMillis();
        prefs().edit().putString("music", "0").putLong("evalDialogTime", now).putLong("bootTime", now).putInt("loginBonusDate", today())
                .putLong("battleTime", now).putLong("visitTime", now).putLong("godTime", now).putLong("comeFamousTime", now).commit();
        // 31 days expressed in minutes (44640), which is longer than the 30-day review interval,
        // so each named key is sure to be due.
        for (String key : dueKeys) ago(key, 31 * 24 * 60);
    }

    static void ago(String key, long minutes) {
        // Minutes are converted to milliseconds: ago("bootTime", 10) stores the current time minus
        // 600000.
        prefs().edit().putLong(key, System.currentTimeMillis() - minutes * 60000).commit();
    }

    /** The main screen with its timers stopped (they would outlive the test). */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With both timers cancelled, only explicit update() calls can fire events, and no timer
        // thread outlives the test.
        main.mTimer.cancel();
        main.mRiceTimer.cancel();
        return main;
    }

    /** The main screen, given one tick of its event timer by the test. */
    static MainActivity tick() {
        MainActivity main = main();
        main.update();
        // Runs the work posted to the main looper so that the dialog an event opens is actually
        // shown.
        idle();
        return main;
    }

    static void backToMain(Activity from) {
        assertEquals(MainActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue(from.isFinishing());
        // The next screen is built from the very Intent that was started, so its extras carry
        // over.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static AlertDialog alert() {
        // Returns the newest alert from any screen; message() and press() both act on it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        return shadowOf(alert()).getMessage().toString();
    }

    static void press(int button) {
        alert().getButton(button).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static List<String> history(String kind) {
        List<String> messages = new ArrayList<>();
        // Tests read get(0) as the newest entry of the given history kind.
        for (Object h : user().getVillageHistory(kind)) messages.add(((Map) h).get("message").toString());
        return messages;
    }

    static int owned(int itemId) {
        // itemId is boxed to an Integer for equals, so a row matches only when its item_id is
        // stored as an Integer; an item that is not owned gives 0.
        for (Object i : user().getItems()) if (((Map) i).get("item_id").equals(itemId)) return (Integer) ((Map) i).get("item_count");
        return 0;
    }

    static boolean shows(ImageView view, String asset) throws Exception {
        // Compares the pixels of the shown bitmap with a fresh decode of the asset; the cast fails
        // if the view holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(context().getAssets().open(asset)));
    }

    @Test
    public void sellerComesOnceBootedMinutesAgoAndStaysAndTheReviewIsAskedEvery30Days() {
        // Only the review is due, and the boot time is set 10 minutes back so the seller is due
        // too.
        player(1, "evalDialogTime");
        ago("bootTime", 10);
        MainActivity main = main();
        assertFalse(main.findViewById(R.id.sellerImageButton).isShown());
        main.update();
        assertTrue(main.findViewById(R.id.sellerImageButton).isShown());
        assertTrue(prefs().getBoolean("seller", false));
        assertTrue(main.isEvent);
        // Asking for the review resets evalDialogTime to now, which starts the next 30-day wait.
        assertTrue(System.currentTimeMillis() - prefs().getLong("evalDialogTime", 0) < 60000);
        idle();
        // isEvent clears only after the looper runs the queued dialog work. A second update shows
        // nothing, because the seller has already come and the review is no longer due.
        assertFalse(main.isEvent);
        main.update();
        assertFalse(main.isEvent);

        // A new main screen reads the seller preference and shows the button again without any
        // tick.
        main = main();
        assertTrue(main.findViewById(R.id.sellerImageButton).isShown());
        main.findViewById(R.id.sellerImageButton).performClick();
        assertEquals("商人", shadowOf(alert()).getTitle().toString());
        // Menu entry 1 of the seller dialog must open the special merchant.
        shadowOf(alert()).clickOnItem(1);
        next(main, SpecialSellerActivity.class);
    }

    /** Starts the battle, stops its timer and plays the turns, 1.5 s of looper time apart, until one side falls. */
    static void fight(BattleActivity battle) {
        battle.findViewById(R.id.startButton).performClick();
        // The start button creates mTimer. The test cancels it and calls battle() itself, and the
        // loop ends when battle() sets mTimer to null; the 400-tick cap turns a battle that never
        // ends into a test failure.
        battle.mTimer.cancel();
        for (int tick = 0; battle.mTimer != null; tick++) {
            assertTrue("the battle ends", tick < 400);
            // Moves the looper clock forward 1.5 s so that work delayed between turns runs before
            // the next turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            battle.battle();
        }
        idle();
    }

    @Test
    public void raidIsWonWithStrongItemsForKobanOrARetainerAndLostForAHouseTaken() throws Exception {
        player(299, "battleTime");
        // Adds 5000 each of items 203 and 304 and equips them with "1", which gives the 800000
        // power rate checked below.
        for (int id : new int[]{203, 304}) {
            user().insertItem(data().getItem(id), 5000);
            user().fitItem(id, "1");
        }
        MainActivity main = tick();
        assertEquals("敵が現れました", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(System.currentTimeMillis() - prefs().getLong("battleTime", 0) < 60000);
        BattleActivity battle = next(main, BattleActivity.class);
        assertEquals("x 800000", text(battle, R.id.powerRateTextView));
        assertTrue(shows(battle.findViewById(R.id.itemImageView1), "item/2/304.png"));

        // Won every time; the reward is koban, or (one time in five) the enemy house asks to serve.
        boolean koban = false, retainer = false;
        for (int round = 0; !(koban && retainer); round++) {
            assertTrue("both rewards come", round < 80);
            // Round 0 uses the screen opened from the main screen; each later round builds a fresh
            // BattleActivity.
            if (round > 0) battle = Robolectric.buildActivity(BattleActivity.class).setup().get();
            fight(battle);
            ViewGroup frame = battle.findViewById(R.id.frameLayout);
            // The result panel is the last child added to the frame. Its children are used by
            // index: 0 is the title, 1 the tweet button, 3 a button whose message is checked, and
            // 4 the close button.
            ViewGroup panel = (ViewGroup) frame.getChildAt(frame.getChildCount() - 1);
            assertEquals("戦いに勝利!!", ((TextView) panel.getChildAt(0)).getText().toString());
            assertEquals(battle.enemyMyoji + "家に勝利しました", history("10").get(0));
            if (round == 0) {
                panel.getChildAt(1).performClick();
                Intent tweet = shadowOf(battle).getNextStartedActivity();
                assertTrue(tweet.getData().getQueryParameter("text").contains(battle.enemyMyoji + "家との戦いに勝利し、池池家を無事に守り抜きました!!"));
                panel.getChildAt(3).performClick();
                assertEquals("LINEがインストールされていません", message());
            }
            long before = IneCrypt.getInePoints(context());
            int population = user().getPopulation();
            panel.getChildAt(4).performClick();
            boolean offer = message().endsWith("が家臣にして欲しいと言っています。どうしますか？");
            // An outcome that was already seen is skipped; the loop continues until both rewards
            // have appeared within 80 rounds.
            if (offer ? retainer : koban) continue;
            if (offer) {
                retainer = true;
                press(DialogInterface.BUTTON_POSITIVE);
                assertEquals(battle.enemyMyoji + "家が家臣に加わりました!", message());
                // Accepting the offer adds the enemy's enemyNum people to the population.
                assertEquals(population + battle.enemyNum, user().getPopulation());
                assertEquals(battle.enemyMyoji + "家が家臣に加わりました!", history("18").get(0));
                press(DialogInterface.BUTTON_NEGATIVE);
            } else {
                koban = true;
                Map row = (Map) user().getIneUseHistory().get(0);
                assertEquals("敵に勝利", row.get("item_name"));
                assertTrue(message().endsWith("は" + row.get("ine") + "小判を置いていきました"));
                press(DialogInterface.BUTTON_NEGATIVE);
                // The balance must rise by exactly the ine amount recorded in the newest
                // use-history row.
                assertEquals(before + (Long) row.get("ine"), IneCrypt.getInePoints(context()));
            }
            backToMain(battle);
        }

        // Unequipped, with a crowd of 10000 that sharpens the enemy's blows: lost, and (two
        // times in five) the one house not of the lord's family is taken away.
        user().fitItem(203, "0");
        user().fitItem(304, "0");
        user().deleteAllRegident();
        user().insertResident("本家", 10000, "1", "1", "1");
        user().insertResident("佐藤", 5, "4", "1", "0");
        // Loops until the second house's population is 0, capped at 60 rounds.
        for (int round = 0; user().getMyojiPopulation("佐藤") != 0; round++) {
            assertTrue("a house is taken", round < 60);
            battle = Robolectric.buildActivity(BattleActivity.class).setup().get();
            // The alert shown before the fight is remembered: if no new alert appears afterwards,
            // the fight was won and the round is repeated.
            AlertDialog last = alert();
            fight(battle);
            if (alert() == last) continue;
            assertEquals("戦いに敗北・・・", shadowOf(alert()).getTitle().toString());
            press(DialogInterface.BUTTON_NEGATIVE);
            // A loss that takes koban instead of a house sends the loop to another round.
            if (message().contains("小判を奪われました")) continue;
            assertEquals("佐藤家5人が連れ去られました", message());
            press(DialogInterface.BUTTON_NEGATIVE);
            backToMain(battle);
        }
        // Only the family of 10000 remains once the other house is taken.
        assertEquals(10000, user().getPopulation());
    }

    @Test
    public void aRaidLeftBeforeItEndsStopsItsTimer() throws Exception {
        player(1);
        ActivityController<BattleActivity> screen = Robolectric.buildActivity(BattleActivity.class).setup();
        screen.get().findViewById(R.id.startButton).performClick();
        // The battle is started, then the screen is destroyed at once. After a 1.3 s sleep and a
        // looper run, turn must still be 0, so no turn ran after the destroy.
        screen.pause().stop().destroy();
        Thread.sleep(1300);
        idle();
        assertEquals(0, screen.get().turn);
    }

    @Test
    public void eventsComeAgainAfterHomeAndAfterAMenuOrTheNoRiceQuizIsLeftWithoutAChoice() {
        player(1, "visitTime");
        // With seller set to true the seller button is shown, and with rice at 0 the quiz cannot
        // start; riceTime is set to now.
        prefs().edit().putBoolean("seller", true).putInt("rice", 0).putLong("riceTime", System.currentTimeMillis()).commit();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // A pause and resume must leave a running mTimer; this test does not cancel it.
        screen.pause().resume();
        assertNotNull(main.mTimer);
        // Backing out of either the seller menu or the main menu must clear isEvent, or later
        // events would stay blocked.
        for (int menu : new int[]{R.id.sellerImageButton, R.id.menuMainImageButton}) {
            main.findViewById(menu).performClick();
            alert().onBackPressed();
            idle();
            assertFalse(main.isEvent);
        }
        main.findViewById(R.id.quizButton).performClick();
        assertEquals("兵糧が足りません。どうしますか？", message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isEvent);
        // The live timer, uncancelled here, must show the due ronin dialog within 5000 ms after
        // the quiz prompt is dismissed.
        waitFor(() -> alert().isShowing(), 5000);
        ronin(main);
    }

    @Test
    public void theFamousVisitorAndTheEnvoysAwardComeOnceThroughARecreate() {
        player(1);
        Map famous = data().getComeFamous(1);
        // These extras match the ones MainActivity puts on the visitor's Intent, as checked in the
        // famous-visitor test.
        Intent visit = new Intent().putExtra("name", famous.get("name").toString()).putExtra("item_id", (Integer) famous.get("item_id")).putExtra("comeFamousId", 1);
        // After a recreate right away, the title is shown and history kind "20" still holds
        // exactly one entry.
        ActivityController<ComeFamousActivity> controller = Robolectric.buildActivity(ComeFamousActivity.class, visit).setup().recreate();
        ComeFamousActivity come = controller.get();
        assertEquals(famous.get("name") + "がやってきました", text(come, R.id.titleTextView));
        assertEquals(List.of(famous.get("name") + "がやってきました"), history("20"));
        come.findViewById(R.id.nextButton).performClick();   // the reward, a koban sum or the item
        long koban = IneCrypt.getInePoints(context());
        int items = user().getItems().size();
        // Pressing next again on a recreated screen must not pay a second time: the koban balance
        // and the item count stay the same.
        controller.recreate().get().findViewById(R.id.nextButton).performClick();
        assertEquals(koban, IneCrypt.getInePoints(context()));
        assertEquals(items, user().getItems().size());

        // A recreate must not raise the rank twice: it goes from 1 to 2 with a single history row.
        ImperialActivity imperial = Robolectric.buildActivity(ImperialActivity.class).setup().recreate().get();
        assertEquals(2, prefs().getInt("officeRank", 0));
        assertEquals(1, user().getOfficeRankHistory().size());
        assertEquals("そなたに官位 2の官位を授けよう", text(imperial, R.id.commentsTextView));
    }

    /** The ronin's question, with his house name. */
    static String ronin(MainActivity main) {
        // The optional first group covers the two prefixed forms, and group 2 captures the house
        // name; the whole message must match.
        Matcher m = Pattern.compile("浪人の(大家の|希少な)?(.+)家1人がやってきました。家臣に取り立てて欲しいと言っています。どうしますか？").matcher(message());
        assertTrue(message(), m.matches());
        assertTrue(main.isEvent);
        return m.group(2);
    }

    @Test
    public void roninIsTakenInWhileTheRankHasRoomElseTheRankCanBeRaisedAndLeavesWhenRefused() {
        player(1, "visitTime");
        // Eight residents, so the ronin who is taken in makes nine.
        user().insertResident("本家", 8, "1", "1", "1");
        MainActivity main = tick();
        String family = ronin(main);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(family + "家が家臣に加わりました!", message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isEvent);
        assertEquals(9, user().getPopulation());
        assertEquals(family + "家が家臣に加わりました!", history("16").get(0));
        assertTrue(System.currentTimeMillis() - prefs().getLong("visitTime", 0) < 60000);
        // visitTime was reset to now when the ronin was handled, so this update brings no new
        // event.
        main.update();
        assertFalse(main.isEvent);

        // A second one is refused: he goes home.
        ago("visitTime", 11);
        main = tick();
        family = ronin(main);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(family + "家はトボトボ帰っていきました", message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isEvent);
        assertEquals(9, user().getPopulation());

        // Rank 1 holds 10: with 10 in the country the next one cannot serve; the rank can be raised at the special merchant.
        user().insertResident("本家", 1, "1", "1", "1");
        ago("visitTime", 11);
        main = tick();
        ronin(main);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("官位が足りないため、家臣にできません。クイズに正解すると官位が上がっていきますが、すぐに上げることもできます。", message());
        assertEquals(10, user().getPopulation());
        // The positive button of the rank message opens the special merchant.
        press(DialogInterface.BUTTON_POSITIVE);
        next(main, SpecialSellerActivity.class);
    }

    @Test
    public void envoyComesAfterTenMoreCorrectAnswersAndRaisesTheRankByOne() {
        player(1);
        // Ten rows with the tenth marked "0" give nine correct answers, one short of the envoy;
        // the eleventh row, a correct one, brings the count to ten.
        for (int i = 1; i <= 10; i++) user().insertQuestionHistory("1", i, i == 10 ? "0" : "1", "1");
        MainActivity main = tick();
        assertFalse(main.isEvent);

        user().insertQuestionHistory("1", 11, "1", "1");
        main = tick();
        assertEquals("朝廷から使者が来ました", message());
        press(DialogInterface.BUTTON_NEGATIVE);
        ImperialActivity imperial = next(main, ImperialActivity.class);
        assertEquals(2, prefs().getInt("officeRank", 0));
        // The correct count at which the rank was given is stored as the string "10", and the next
        // envoy counts from it.
        assertEquals("10", user().getDefaults("officeRankGetQuizCorrect"));
        assertEquals(2, ((Map) user().getOfficeRankHistory().get(0)).get("office_rank"));
        assertEquals("そなたに官位 2の官位を授けよう", text(imperial, R.id.commentsTextView));
        imperial.findViewById(R.id.nextButton).performClick();
        assertEquals("官位「官位 2」に任命されました！", text(imperial, R.id.commentsTextView));
        assertEquals("「官位 2」に任命されました！", history("13").get(0));
        assertTrue(imperial.findViewById(R.id.tableLayout).isShown());
        imperial.findViewById(R.id.nextButton).performClick();
        backToMain(imperial);
        // Back on the main screen with no new correct answers, a tick brings no event.
        assertFalse(tick().isEvent);
    }

    @Test
    public void loginBonusIsGivenOnTheTimersFirstTickOnceADay() throws Exception {
        player(1);
        // Removing loginBonusDate makes the bonus due. The timers are not cancelled until the
        // dialog appears, because the bonus comes on the timer's first tick.
        prefs().edit().remove("loginBonusDate").commit();
        int day = Calendar.getInstance().get(Calendar.DATE);
        String name = day == 1 || day == 15 ? "スペシャルログイン特典" : "ログイン特典";
        // On day 1 or 15 the bonus is 30000, otherwise 5000; added to the starting 5000 this
        // gives, for example, 35000 on the 15th.
        long points = day == 1 || day == 15 ? 30000 : 5000;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 60 times at 100 ms intervals, about 6 s in all, for the first dialog.
        for (int i = 0; i < 60 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        main.mTimer.cancel();
        main.mRiceTimer.cancel();
        assertEquals(name, shadowOf(alert()).getTitle().toString());
        assertEquals("本日の" + name + points + "小判をプレゼントいたしました！", message());
        assertEquals(5000 + points, IneCrypt.getInePoints(context()));
        // %,d groups thousands, so 10000 is shown as "10,000".
        assertEquals(String.format("%,d小判", 5000 + points), text(main, R.id.coinTextView));
        Map row = (Map) user().getIneUseHistory().get(0);
        assertEquals("2", row.get("ine_use_kind"));
        assertEquals(name, row.get("item_name"));
        assertEquals(points, row.get("ine"));
        assertEquals(today(), prefs().getInt("loginBonusDate", 0));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isEvent);

        // A second update on the same day gives nothing and leaves the balance unchanged.
        main.update();
        assertFalse(main.isEvent);
        assertEquals(5000 + points, IneCrypt.getInePoints(context()));
    }

    @Test
    public void famousVisitorComesWithKobanOrHisItem() throws Exception {
        player(1, "comeFamousTime");
        MainActivity main = tick();
        String arrival = message();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(System.currentTimeMillis() - prefs().getLong("comeFamousTime", 0) < 60000);
        // The Intent started by the main screen carries the visitor's id, name and item_id.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        int id = intent.getIntExtra("comeFamousId", 0);
        Map famous = data().getComeFamous(id);
        assertEquals(famous.get("name") + "がやってきました", arrival);
        assertEquals(famous.get("name"), intent.getStringExtra("name"));
        assertEquals(famous.get("item_id"), intent.getIntExtra("item_id", 0));
        Map item = data().getItem((Integer) famous.get("item_id"));

        // Each visit pays either koban between 1000 and 2999 or the item. The loop repeats visits,
        // up to 150, until the item is owned.
        for (int visit = 0; owned((Integer) item.get("item_id")) == 0; visit++) {
            assertTrue("the item comes", visit < 150);
            ComeFamousActivity come = Robolectric.buildActivity(ComeFamousActivity.class, intent).setup().get();
            assertEquals(arrival, text(come, R.id.titleTextView));
            assertEquals(arrival, history("20").get(0));
            assertTrue(shows(come.findViewById(R.id.imageView), "comeFamous/comeFamous" + id + ".png"));
            long before = IneCrypt.getInePoints(context());
            come.findViewById(R.id.nextButton).performClick();
            Dialog result = ShadowDialog.getLatestDialog();
            String got = text(result, R.id.messageTextView);
            if (got.endsWith("小判を手に入れました！")) {
                // Strips the fixed suffix so the amount that remains can be parsed.
                long income = Long.parseLong(got.replace("小判を手に入れました！", ""));
                assertTrue(income >= 1000 && income <= 2999);
                assertEquals(before + income, IneCrypt.getInePoints(context()));
                continue;
            }
            assertEquals(item.get("item_name") + "を手に入れました！", got);
            assertEquals(1, owned((Integer) item.get("item_id")));
            assertEquals(item.get("item_name") + "を手に入れました", history("21").get(0));
            result.findViewById(R.id.okButton).performClick();
            backToMain(come);
        }
    }

    @Test
    public void hermitComesSoonerWithShrinesAndGivesGrainsToTrade() throws Exception {
        player(1);
        // With godTime 8 minutes back, the hermit does not come on his own; adding 5 of item 403
        // then makes him come.
        ago("godTime", 8);
        MainActivity main = tick();
        assertFalse(main.isEvent);

        user().insertItem(data().getItem(403), 5);
        main = tick();
        assertEquals("仙人が現れました", message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(System.currentTimeMillis() - prefs().getLong("godTime", 0) < 60000);
        GodActivity god = next(main, GodActivity.class);
        assertEquals("仙人が現れました", text(god, R.id.titleTextView));
        god.findViewById(R.id.nextButton).performClick();
        Dialog gift = ShadowDialog.getLatestDialog();
        god.findViewById(R.id.nextButton).performClick();
        // A second press must not open another gift dialog.
        assertTrue(gift == ShadowDialog.getLatestDialog());
        // The gift is 10 to 29 of either item 2 or item 6, never both: 8 minus the grain id gives
        // the other one.
        int grain = owned(2) > 0 ? 2 : 6;
        Map item = data().getItem(grain);
        int count = owned(grain);
        assertTrue(count >= 10 && count <= 29 && owned(8 - grain) == 0);
        assertEquals(item.get("item_name") + "を" + count + "個授かりました！", text(gift, R.id.messageTextView));
        assertTrue(shows(gift.findViewById(R.id.imageView), "item/6/" + item.get("item_image")));
        assertEquals("仙人から" + item.get("item_name") + "を" + count + "個授かりました", history("21").get(0));
        gift.findViewById(R.id.okButton).performClick();
        backToMain(god);
    }

    @Test
    public void specialMerchantSellsTheJireiForKoban() {
        player(1);
        MainActivity main = tick();
        main.findViewById(R.id.menuMainImageButton).performClick();
        // Entry 2 of the main menu opens the special merchant.
        shadowOf(alert()).clickOnItem(2);
        SpecialSellerActivity shop = next(main, SpecialSellerActivity.class);
        assertEquals("茶屋四郎次郎", text(shop, R.id.titleTextView));
        ListView list = shop.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("辞令　100,000小判", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("官位が1つ上がる", ((TextView) row.findViewById(R.id.descriptionTextView)).getText().toString());

        shadowOf(list).performItemClick(0);
        assertEquals("小判が足りません", message());
        // The neutral button of the insufficient-koban alert opens ChargeActivity.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(ChargeActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

        // With 250000 koban, 3 at 100000 each is too much, while 2 fits and leaves 50000.
        IneCrypt.setInePoints(context(), 250000L);
        shop = Robolectric.buildActivity(SpecialSellerActivity.class).setup().get();
        list = shop.findViewById(R.id.listView);
        shadowOf(list).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1つ100,000小判で購入しますか？\n数量を入力してください", text(dialog, R.id.messageTextView));
        ((EditText) dialog.findViewById(R.id.numText)).setText("3");
        dialog.findViewById(R.id.okButton).performClick();
        assertEquals("小判が足りません", message());
        // The refused purchase adds none of item 350.
        assertEquals(0, owned(350));

        shadowOf(list).performItemClick(0);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.numText)).setText("2");
        dialog.findViewById(R.id.okButton).performClick();
        assertEquals("辞令は「所有アイテム」から利用できます。", message());
        assertEquals(2, owned(350));
        assertEquals(50000L, IneCrypt.getInePoints(context()));
        assertEquals("50,000小判", text(shop, R.id.ineTextView));
        Map row2 = (Map) user().getIneUseHistory().get(0);
        assertEquals("辞令 2個", row2.get("item_name"));
        // The use-history row stores the spend as a negative amount, -200000 for two.
        assertEquals(-200000L, row2.get("ine"));
    }
}
