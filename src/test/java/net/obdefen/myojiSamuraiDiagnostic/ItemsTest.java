/*
 * Drives the item and retainer screens through Robolectric. Each test registers a player with
 * registerPlayer, seeds the user database with items or houses, opens a screen from the main
 * screen, and then checks dialogs, shared preferences, koban and database rows. The helpers chain
 * together: main() builds the main screen, fromItemMenu picks an entry from its item menu, and
 * next() checks the started intent and builds the target screen from that same intent. tap, enter
 * and press act on lists and dialogs, then idle the main looper so that the posted work is done
 * before the asserts. State is shared only through the database singletons and the preferences.
 * The base class clears the singletons' static fields after each test.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.obdefen.util.string.IneCrypt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** The merchant, the owned items and the screens they open, and the retainer lists, each reached from the main screen. */
public class ItemsTest extends GameTestBase {

    /**
     * Fetches the user database singleton anew on each call, so a helper never holds on to an
     * instance that the base class has cleared.
     */
    static MyojiSamuraiDiagnosticUserData user() {
        return MyojiSamuraiDiagnosticUserData.getInstance(context(), context().getAssets());
    }

    static void own(int itemId, int count) {
        // The item row comes from the game data by id and is stored with the given count. Call
        // this before the screen is built, or that screen will not list the item.
        user().insertItem(MyojiSamuraiDiagnosticData.getInstance(context(), context().getAssets()).getItem(itemId), count);
    }

    /** The owned count of an item, 0 when it is not owned. */
    static int owned(int itemId) {
        // Takes the count from the first row whose item_id equals the boxed int; equals only
        // matches if the row stores an Integer, so a Long or String id would read as 0.
        for (Object o : user().getItems()) {
            if (((Map) o).get("item_id").equals(itemId)) return (Integer) ((Map) o).get("item_count");
        }
        return 0;
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the recorded intent, so a second call returns the one
        // after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue(from.isFinishing());
        // The new screen is built from the very intent that was started, so its extras reach the
        // screen as they would on a device.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The main screen, with its timed events (the merchant, the login bonus, the review) not due. */
    static MainActivity main() {
        // The timed events count from bootTime and evalDialogTime, so now keeps them from being
        // due, and today's yyyyMMdd integer marks the login bonus as taken. Then the latest alert
        // dialog is always one the test opened itself.
        long now = System.currentTimeMillis();
        prefs().edit().putLong("bootTime", now).putLong("evalDialogTime", now)
                .putInt("loginBonusDate", Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(now)))).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Main screen, item menu, the given entry. */
    static <T extends Activity> T fromItemMenu(int which, Class<T> screen) {
        MainActivity main = main();
        main.findViewById(R.id.menuMainImageButton).performClick();
        // Positions in the item menu as these tests use them: 0 owned items, 1 merchant, 4 famous
        // retainers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return next(main, screen);
    }

    /** Taps the row whose item_name or myoji is given. */
    static void tap(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.listView);
        // The first row whose item_name or myoji matches is tapped. idle() runs whatever the click
        // posted, so the dialog or started screen is in place on return; no match fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map row = (Map) list.getAdapter().getItem(i);
            if (text.equals(row.get("item_name")) || text.equals(row.get("myoji"))) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    /** The list was told that its rows changed: it counts as many rows as its adapter holds. */
    static void assertListed(Activity screen) {
        ListView list = screen.findViewById(R.id.listView);
        // ListView.getCount keeps the count it last saw on notify or layout, so it only matches
        // the adapter once the screen has reported the change.
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    static String alertMessage() {
        // Reads the message of the most recently shown AlertDialog, so call it right after the
        // action whose dialog is checked.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void press(int button) {
        // The argument is an AlertDialog button constant such as BUTTON_POSITIVE. The looper is
        // idled so that the handler's results are visible.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Types a number into the item dialog and presses its OK. */
    static void enter(String number) {
        // The number entry is a plain Dialog with numText and okButton, not an AlertDialog, so it
        // is found with getLatestDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.numText)).setText(number);
        dialog.findViewById(R.id.okButton).performClick();
        idle();
    }

    @Test
    public void merchantSellsUnitsForKoban() {
        registerPlayer(1, 0);
        ItemVillageActivity shop = fromItemMenu(1, ItemVillageActivity.class);
        assertEquals("5,000小判", ((TextView) shop.findViewById(R.id.ineTextView)).getText().toString());
        tap(shop, "兵糧");
        enter("3");
        assertEquals("兵糧は「所有アイテム」から利用できます。", alertMessage());
        assertEquals(2000L, IneCrypt.getInePoints(context()));
        assertEquals("2,000小判", ((TextView) shop.findViewById(R.id.ineTextView)).getText().toString());
        assertEquals(3, owned(349));
        Map row = (Map) user().getIneUseHistory().get(0);
        assertEquals("兵糧 3個", row.get("item_name"));
        assertEquals(-3000L, row.get("ine"));
        assertEquals(2000L, row.get("current_ine"));
    }

    @Test
    public void merchantRefusesBadNumbersShortKobanAbsentSellerAndMissingPrerequisite() {
        registerPlayer(1, 0);
        ItemVillageActivity shop = fromItemMenu(1, ItemVillageActivity.class);
        // Each row holds the item, the number typed (null when the tap alone raises the refusal,
        // with no number dialog) and the expected message. Six units at 1000 need 6000, which is
        // more than the 5000 held.
        String[][] cases = {{"兵糧", "0", "1以上の数値を入力してください"}, {"兵糧", "-2", "1以上の数値を入力してください"},
                {"兵糧", "6", "小判が足りません"}, {"刀", null, "小判が足りません"},
                {"弓", null, "今は商人が居ないため購入できません。時々商人が来ているかどうか確認しましょう。"},
                {"槍", null, "このアイテムを手に入れるには刀が必要です。"}};
        // Koban is set back to 5000 before the cases, so the check after the loop shows that no
        // refusal took any koban or added any item.
        IneCrypt.setInePoints(context(), 5000);
        for (String[] c : cases) {
            tap(shop, c[0]);
            if (c[1] != null) enter(c[1]);
            assertEquals(c[0], c[2], alertMessage());
        }
        assertEquals(5000L, IneCrypt.getInePoints(context()));
        assertTrue(user().getItems().isEmpty());

        // With the merchant in, his bow passes the seller check and then costs too much.
        prefs().edit().putBoolean("seller", true).commit();
        // A new shop screen is built after the seller flag is set, so the flag is read afresh.
        shop = fromItemMenu(1, ItemVillageActivity.class);
        tap(shop, "弓");
        assertEquals("小判が足りません", alertMessage());
    }

    @Test
    public void riceIsEatenIntoTheMeterUpToTen() {
        registerPlayer(1, 0);
        own(349, 3);
        // Rice at 0 with riceTime now means no refill can happen during the test. With no rice the
        // quiz button raises the dialog whose neutral button leads to the owned items.
        prefs().edit().putInt("rice", 0).putLong("riceTime", System.currentTimeMillis()).commit();
        MainActivity main = main();
        main.findViewById(R.id.quizButton).performClick();
        press(AlertDialog.BUTTON_NEUTRAL);                 // 兵糧を使う
        ItemOwnActivity items = next(main, ItemOwnActivity.class);
        tap(items, "兵糧");
        // Eating 3 moves the meter from 0 to 3 and uses up all 3 units owned, so the row's count
        // drops to 0 and the list is told.
        enter("3");
        assertEquals(3, prefs().getInt("rice", -1));
        assertEquals(0, owned(349));
        assertListed(items);

        own(349, 5);
        prefs().edit().putInt("rice", 8).commit();
        items = fromItemMenu(0, ItemOwnActivity.class);
        tap(items, "兵糧");
        // With rice at 8 only 2 more fit under the cap of 10. Asking for 3 is refused as a whole,
        // so both the meter (8) and the count (5) stay as they were.
        enter("3");
        assertEquals("兵糧は最大10まで増やせます(現在2個まで使用できます)", alertMessage());
        assertEquals(8, prefs().getInt("rice", -1));
        assertEquals(5, owned(349));
    }

    @Test
    public void jireiPromotesThroughTheImperialScreenBelowTheTopRank() {
        // At rank 296 the jirei (item 350) is refused and kept. At rank 10 the confirmation uses
        // it up, raises the rank to 11 and opens ImperialActivity.
        registerPlayer(1, 296);
        own(350, 1);
        ItemOwnActivity items = fromItemMenu(0, ItemOwnActivity.class);
        tap(items, "辞令");
        assertEquals("辞令ではこれ以上官位を上げられません", alertMessage());
        assertEquals(1, owned(350));

        prefs().edit().putInt("officeRank", 10).commit();
        items = fromItemMenu(0, ItemOwnActivity.class);
        tap(items, "辞令");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, owned(350));
        next(items, ImperialActivity.class);
        assertEquals(11, prefs().getInt("officeRank", 0));
    }

    @Test
    public void equippingAndTakingOffChangesTheStrength() {
        registerPlayer(1, 0);
        // Item 201 (刀) raises the offense rate from x0 to x20 when equipped. item_fit is stored as
        // the string "1" or "0", and a second tap asks whether to take it off.
        own(201, 1);
        ItemOwnActivity items = fromItemMenu(0, ItemOwnActivity.class);
        TextView offense = items.findViewById(R.id.powerRateOffenseTextView);
        assertEquals("x0", offense.getText().toString());
        tap(items, "刀");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("x20", offense.getText().toString());
        assertEquals("1", ((Map) user().getItems().get(0)).get("item_fit"));
        tap(items, "刀");
        assertEquals("装備を外しますか？", alertMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("x0", offense.getText().toString());
        assertEquals("0", ((Map) user().getItems().get(0)).get("item_fit"));
    }

    @Test
    public void expulsionNoticeSendsOneHouseAway() {
        registerPlayer(1, 0);
        // Item 188 (退去状) opens the list of the two houses. Expelling 佐藤 removes only that row and
        // uses up the notice, and the result dialog's negative button returns to the main screen.
        own(188, 1);
        user().insertResident("佐藤", 3, "4", "1", "0");
        user().insertResident("鈴木", 1, "4", "1", "0");
        ItemOwnActivity items = fromItemMenu(0, ItemOwnActivity.class);
        tap(items, "退去状");
        ExpelResidentListActivity expel = next(items, ExpelResidentListActivity.class);
        ListView list = expel.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        tap(expel, "佐藤");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("佐藤家が退去しました", alertMessage());
        List houses = user().getResident();
        assertEquals(1, houses.size());
        assertEquals("鈴木", ((Map) houses.get(0)).get("myoji"));
        assertEquals(0, owned(188));
        press(AlertDialog.BUTTON_NEGATIVE);
        next(expel, MainActivity.class);
    }

    @Test
    public void hammerKnocksOneBuildingDown() {
        registerPlayer(1, 0);
        // Two of item 187 (槌), one 401 (櫓) and two of item 88 are owned. Breaking the 櫓 removes it
        // and uses one hammer, and item 88 is untouched.
        own(187, 2);
        own(401, 1);
        own(88, 2);
        ItemOwnActivity items = fromItemMenu(0, ItemOwnActivity.class);
        tap(items, "槌");
        ItemBreakActivity breaker = next(items, ItemBreakActivity.class);
        tap(breaker, "櫓");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("櫓を壊しました", alertMessage());
        assertEquals(0, owned(401));
        assertEquals(2, owned(88));
        assertEquals(1, owned(187));
        assertListed(breaker);
        press(AlertDialog.BUTTON_NEGATIVE);
        next(breaker, MainActivity.class);
    }

    @Test
    public void hundredGrainsAreSoldForFiveThousandKoban() {
        registerPlayer(1, 0);
        // 100 of item 2 (金粒) meet the threshold, and 99 of item 6 (銀粒) are one short. Selling the
        // gold adds 5000 to the 5000 held, giving 10000, and writes a ledger row.
        own(2, 100);
        own(6, 99);
        ItemOwnActivity items = fromItemMenu(0, ItemOwnActivity.class);
        tap(items, "金粒");
        ItemChangeActivity change = next(items, ItemChangeActivity.class);
        tap(change, "銀粒");
        assertEquals("100個集めると交換できるようになります。", alertMessage());
        tap(change, "金粒");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(10000L, IneCrypt.getInePoints(context()));
        assertEquals(0, owned(2));
        assertEquals(99, owned(6));
        assertListed(change);
        Map row = (Map) user().getIneUseHistory().get(0);
        assertEquals("金粒売却", row.get("item_name"));
        assertEquals(5000L, row.get("ine"));
        assertEquals(10000L, row.get("current_ine"));
    }

    @Test
    public void retainersAreListedByHouseAHundredAPage() {
        registerPlayer(1, 0);
        // 150 distinct house names, one retainer each, give "家臣数:150人 家の種類:150". Pages hold 100
        // rows, so page 2 holds 50 and the paging buttons are disabled at each end.
        for (int i = 0; i < 150; i++) user().insertResident("家" + i, 1, "4", "1", "0");
        MainActivity main = main();
        main.findViewById(R.id.residentButton).performClick();
        ResidentListActivity residents = next(main, ResidentListActivity.class);
        TextView title = residents.findViewById(R.id.titleTextView);
        ListView list = residents.findViewById(R.id.listView);
        assertEquals("家臣数:150人 家の種類:150", ((TextView) residents.findViewById(R.id.populationTextView)).getText().toString());
        assertEquals(100, list.getAdapter().getCount());
        residents.findViewById(R.id.nextButton).performClick();
        assertEquals("家臣一覧(P.2) ※家をタップしてみて", title.getText().toString());
        assertEquals(50, list.getAdapter().getCount());
        assertFalse(residents.findViewById(R.id.nextButton).isEnabled());
        residents.findViewById(R.id.previousButton).performClick();
        assertEquals("家臣一覧(P.1) ※家をタップしてみて", title.getText().toString());
        assertFalse(residents.findViewById(R.id.previousButton).isEnabled());
    }

    @Test
    public void retainerMenuStartsAnInstalledEraAppOnce() {
        registerPlayer(1, 0);
        user().insertResident("家0", 1, "4", "1", "0");
        String[] apps = {"net.obdefen.myojiSengoku", "net.obdefen.myojiBakumatsu", "net.myojiyurai.myojiYayoi"};
        for (String app : apps) {
            ComponentName launcher = new ComponentName(app, app + ".TopActivity");
            // Each era app is registered with a MAIN/LAUNCHER filter so that the package manager
            // finds a launcher for it.
            shadowOf(context().getPackageManager()).addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(context().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        }
        MainActivity main = main();
        main.findViewById(R.id.residentButton).performClick();
        ResidentListActivity residents = next(main, ResidentListActivity.class);
        for (int i = 0; i < apps.length; i++) {
            tap(residents, "家0");
            // Menu entries 2, 3 and 4 launch the apps in the order of the array. The assertNull
            // after each tap checks that exactly one activity was started.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2 + i);
            assertEquals(apps[i], shadowOf(residents).getNextStartedActivity().getComponent().getPackageName());
            assertNull(shadowOf(residents).getNextStartedActivity());
        }
    }

    @Test
    public void famousRetainersOpenTheirOmamoriScreens() {
        registerPlayer(1, 0);
        // A village history row of kind "20" naming 武将1 puts that famous retainer at row 0 of the
        // list.
        user().insertVillageHistory("武将1がやってきました", "20");
        FamousResidentListActivity famous = fromItemMenu(4, FamousResidentListActivity.class);
        ListView list = famous.findViewById(R.id.listView);
        shadowOf(list).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("武将1", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        int[] buttons = {R.id.omamoriSengokuButton, R.id.omamoriMyojiButton, R.id.omamoriKamonButton};
        Class<?>[] screens = {SengokuOmamoriActivity.class, MyojiOmamoriActivity.class, KamonOmamoriActivity.class};
        for (int i = 0; i < 3; i++) {
            dialog.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(famous).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("山池", intent.getStringExtra("myojiKanji"));
            // comeFamousId is only checked for the Sengoku screen. myojiKanji 山池 is checked for
            // all three screens.
            if (i == 0) assertEquals(1, intent.getIntExtra("comeFamousId", 0));
        }
    }
}
