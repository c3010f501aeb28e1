/*
 * Drives the conquest screens under Robolectric, starting from the main screen, and checks texts,
 * images, stored rows and the koban balance after each step. State is seeded straight into the
 * master data, the player database and the preferences before a screen is built, so the screen
 * reads it when created. Helpers follow each started intent to the next screen, tap countries by
 * their stored rectangles, click dialog buttons and run battles one tick at a time. Every test
 * begins with registerPlayer.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.obdefen.util.string.IneCrypt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Conquest: the area map, battles, alliances, unification and the ending, each from the main screen. */
public class ConquestTest extends GameTestBase {

    /**
     * Master data over the assets, read here for country rows (name, area, map rectangle) and item
     * rows.
     */
    static MyojiSamuraiDiagnosticData data() {
        return MyojiSamuraiDiagnosticData.getInstance(context(), context().getAssets());
    }

    /**
     * The player database. TemplateActivity writes pointRecords through this same getInstance
     * call, so lastPointRecord reads its rows.
     */
    static MyojiSamuraiDiagnosticUserData user() {
        return MyojiSamuraiDiagnosticUserData.getInstance(context(), context().getAssets());
    }

    /** Countries the player already holds (kind "2" conquered, "3" allied). */
    static void hold(String kind, int... ids) {
        // Each id gets its name and area from master data, and a player row of the given kind is
        // written. For example, hold("2", 2) makes the map title count 制圧数1.
        for (int id : ids) {
            Map c = data().getCountry(id);
            user().insertCountry(id, c.get("country_name").toString(), kind, (Integer) c.get("area"));
        }
    }

    /** Equipped weapons and armour strong enough that every battle is won. */
    static void equipStrongItems() {
        // Items 203 and 304, 5000 of each, are fitted with "1". With them the battle shows a power
        // rate of "x 800000", and the tests that fight with them expect a win.
        for (int id : new int[]{203, 304}) {
            user().insertItem(data().getItem(id), 5000);
            user().fitItem(id, "1");
        }
    }

    /** The screen the given one went to, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // followed only once. The same intent is passed on, so extras such as area and countryMap
        // reach the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue(from.isFinishing());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The main screen's conquest button. */
    static AroundActivity openMap() {
        // A fresh main screen is built on each call, so openMap works again after an earlier
        // screen has finished.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.aroundButton).performClick();
        return next(main, AroundActivity.class);
    }

    static List<String> areaChoices(AroundActivity map) {
        map.findViewById(R.id.areaButton).performClick();
        // The picker dialog stays open after its labels are read, so pickArea can click the chosen
        // row on the same dialog.
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) names.add(items.getItem(i).toString());
        return names;
    }

    static AroundActivity pickArea(AroundActivity map, String name) {
        // indexOf gives -1 when the area isn't offered, and the assertion then fails with the area
        // name as its message.
        int i = areaChoices(map).indexOf(name);
        assertTrue(name, i >= 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        // Picking an area restarts AroundActivity, so the returned map is a new instance and the
        // old one is finishing.
        return next(map, AroundActivity.class);
    }

    /** A finger put down and lifted in the middle of the country on the map. */
    static void tap(AroundActivity map, int id) {
        Map c = data().getCountry(id);
        float density = map.getResources().getDisplayMetrics().density;
        // The centre of the country's stored rectangle is scaled by density into pixels. For
        // example, x from 10 to 30 at density 2 gives (10+30)/2*2 = 40 px.
        float x = ((Integer) c.get("top_left_x") + (Integer) c.get("bottom_right_x")) / 2f * density;
        float y = ((Integer) c.get("top_left_y") + (Integer) c.get("bottom_right_y")) / 2f * density;
        // Down at time 0 and up at time 10 on the same point, so the world view sees a tap rather
        // than a drag.
        map.worldView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.worldView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shows(ImageView view, String asset) throws Exception {
        // Decodes the asset and compares it pixel by pixel with sameAs. The view must hold a
        // BitmapDrawable, or the cast throws.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(context().getAssets().open(asset)));
    }

    static AroundBattleActivity attack(AroundActivity map, int id) {
        tap(map, id);
        map.findViewById(R.id.attackButton).performClick();
        // Confirming with the positive button charges the attack cost before the battle screen
        // starts; attackCosts80000Koban checks the deduction.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        return next(map, AroundBattleActivity.class);
    }

    /** Starts the battle, stops its timer and plays the ticks itself, 1.5 s of looper time apart, until one side falls. */
    static void fight(AroundBattleActivity battle) {
        // The start button starts mTimer; cancelling it right away makes this loop the only source
        // of ticks, so every run is repeatable.
        battle.findViewById(R.id.startButton).performClick();
        battle.mTimer.cancel();
        // The battle sets mTimer to null when one side falls, which ends the loop. The 400-tick
        // cap makes a battle that never ends fail instead of hang.
        for (int tick = 0; battle.mTimer != null; tick++) {
            assertTrue("the battle ends", tick < 400);
            // Advancing the main looper 1.5 s runs the work each tick posted before the next tick
            // is played.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            battle.battle();
        }
        // Runs the end-of-battle work, such as the victory panel or the defeat dialog, before the
        // caller checks it.
        idle();
    }

    /** The victory panel, the last view the battle adds. */
    static ViewGroup victoryPanel(AroundBattleActivity battle) {
        ViewGroup frame = battle.findViewById(R.id.frameLayout);
        // This relies on the victory panel being the last child of frameLayout. Its child 0 is the
        // message, 1 and 3 are the share buttons, and 4 is OK.
        return (ViewGroup) frame.getChildAt(frame.getChildCount() - 1);
    }

    /** The victory panel's OK button. */
    static void victoryOk(AroundBattleActivity battle) {
        ViewGroup panel = victoryPanel(battle);
        // A reward of 120000 matches the won-battle test, where the balance goes from 20000 to
        // 140000.
        assertEquals("戦いに勝利!!120000小判獲得", ((TextView) panel.getChildAt(0)).getText().toString());
        panel.getChildAt(4).performClick();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the handler's posted work, and any dialog it opens, finish
        // before the test asserts.
        idle();
    }

    static void ok(AlertDialog dialog) {
        // The single-button dialogs checked here put their OK on the negative slot.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    static List<String> history(String kind) {
        List<String> messages = new java.util.ArrayList<>();
        for (Object h : user().getVillageHistory(kind)) messages.add(((Map) h).get("message").toString());
        return messages;
    }

    static String lastPointRecord() {
        // rowid DESC LIMIT 1 picks the newest row, given as "points,change,kind". For example,
        // 100000 koban less an 80000 attack gives "20000,-80000,20".
        Cursor c = user().getReadableDatabase().rawQuery("SELECT points, change_points, kind FROM pointRecords ORDER BY rowid DESC LIMIT 1", null);
        c.moveToNext();
        String row = c.getLong(0) + "," + c.getLong(1) + "," + c.getString(2);
        c.close();
        return row;
    }

    /** The share buttons: Twitter opens the tweet page with the text, LINE (not installed) says so. */
    static void assertShares(Activity a, View twitter, View line, String text) throws Exception {
        // The first button must start a view intent for the tweet page; getQueryParameter decodes
        // the text, so a plain substring check works. The second button must show the
        // not-installed dialog.
        twitter.performClick();
        Intent tweet = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
        assertTrue(tweet.getData().getQueryParameter("text").contains(text));
        line.performClick();
        assertEquals("LINEがインストールされていません", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void conquestButtonOpensTheHomeMapAndATapInACountryShowsItsLord() throws Exception {
        registerPlayer(1, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.aroundButton).performClick();
        // With no office rank set, the conquest button shows the 制圧 dialog and starts no screen.
        AlertDialog notYet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("制圧", shadowOf(notYet).getTitle().toString());
        ok(notYet);
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // With officeRank 3 and country 2 held, the button opens the map for area 1.
        prefs().edit().putInt("officeRank", 3).commit();
        hold("2", 2);
        main.findViewById(R.id.aroundButton).performClick();
        AroundActivity map = next(main, AroundActivity.class);
        assertEquals(1, map.getIntent().getIntExtra("area", 0));
        assertEquals("池池家 制圧数1", text(map, R.id.titleTextView));
        float density = map.getResources().getDisplayMetrics().density;
        // The world view is 320 by 240 dp, measured here in pixels.
        assertEquals((int) (320 * density), map.worldView.getWidth());
        assertEquals((int) (240 * density), map.worldView.getHeight());

        // A held country shows its lord in colour and cannot be attacked. A country not held shows
        // a silhouette and enables both attack and alliance.
        tap(map, 2);
        assertEquals("池須家(国2)", text(map, R.id.selectedCountryTextView));
        assertTrue(shows(map.findViewById(R.id.silhouetteImageView), "commander/aroundVillageEnemy2.png"));
        assertFalse(map.findViewById(R.id.attackButton).isEnabled());

        tap(map, 3);
        assertEquals("坂上家(国3)", text(map, R.id.selectedCountryTextView));
        assertTrue(shows(map.findViewById(R.id.silhouetteImageView), "commanderSilhouette/aroundVillageEnemySilhouette3.png"));
        assertTrue(map.findViewById(R.id.attackButton).isEnabled());
        assertTrue(map.findViewById(R.id.allianceButton).isEnabled());

        // Country 9 enables neither button.
        tap(map, 9);
        assertEquals("後北家(国9)", text(map, R.id.selectedCountryTextView));
        assertFalse(map.findViewById(R.id.attackButton).isEnabled());
        assertFalse(map.findViewById(R.id.allianceButton).isEnabled());
    }

    @Test
    public void envoyAndBattleKeepTheirCountryOnRecreateAndABattleLeftStopsItsTimerAndPlayers() throws Exception {
        registerPlayer(1, 3);
        // The country row goes in as the countryMap extra. recreate checks that both screens
        // rebuild their titles from it.
        Intent toCountry4 = new Intent().putExtra("countryMap", (java.io.Serializable) data().getCountry(4));
        AroundAllianceActivity envoy = Robolectric.buildActivity(AroundAllianceActivity.class, toCountry4).setup().recreate().get();
        assertEquals("坂伊家に同盟の使者を送りました", text(envoy, R.id.titleTextView));

        ActivityController<AroundBattleActivity> screen = Robolectric.buildActivity(AroundBattleActivity.class, toCountry4).setup().recreate();
        AroundBattleActivity battle = screen.get();
        assertEquals("国4に攻め込みました", text(battle, R.id.titleTextView));
        battle.findViewById(R.id.startButton).performClick();
        // The battle is left while its timer runs.
        screen.pause().stop().destroy();
        // A real 1.3 s sleep and an idle give the timer time to fire if it were still running.
        // turn staying 0 and both players at END show that it stopped and the sounds were
        // released.
        Thread.sleep(1300);
        idle();
        assertEquals(0, battle.turn);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(battle.shortSoundHit).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(battle.shortSoundWin).getState());
    }

    @Test
    public void areaPickerOpensAnAreaByRankOnceTheAreaBeforeIsHeld() {
        registerPlayer(1, 5);
        hold("2", 2, 3, 4, 5, 6, 7, 8);
        AroundActivity map = openMap();
        // With countries 2 to 8 held, only the home area is offered.
        assertEquals(List.of("東北・蝦夷"), areaChoices(map));

        // Adding country 9 as an ally completes the home area, yet rank 4 still offers one area.
        // Rank 5 adds 関東, so the next area needs both the previous area held and enough rank.
        hold("3", 9);
        prefs().edit().putInt("officeRank", 4).commit();
        assertEquals(List.of("東北・蝦夷"), areaChoices(map));
        prefs().edit().putInt("officeRank", 5).commit();
        assertEquals(List.of("東北・蝦夷", "関東"), areaChoices(map));

        AroundActivity kanto = pickArea(map, "関東");
        assertEquals(2, kanto.area);
        // The title counts only countries held in the shown area, so 関東 shows 制圧数0.
        assertEquals("池池家 制圧数0", text(kanto, R.id.titleTextView));
        tap(kanto, 10);
        assertEquals("後部家(国10)", text(kanto, R.id.selectedCountryTextView));
        assertTrue(kanto.findViewById(R.id.attackButton).isEnabled());
    }

    @Test
    public void attackCosts80000KobanAndOpensTheBattleOrOffersTheKobanShop() {
        registerPlayer(1, 3);
        AroundActivity map = openMap();
        tap(map, 2);
        map.findViewById(R.id.attackButton).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("国2を攻める", shadowOf(ask).getTitle().toString());
        press(ask, DialogInterface.BUTTON_POSITIVE);
        AlertDialog shortOf = ShadowAlertDialog.getLatestAlertDialog();
        // With the starting 5000 koban the attack is refused. The positive button leads to the
        // koban shop, and the balance stays 5000.
        assertEquals("小判が足りません。次回のために小判チャージしますか？", shadowOf(shortOf).getMessage().toString());
        press(shortOf, DialogInterface.BUTTON_POSITIVE);
        next(map, ChargeActivity.class);
        assertEquals(5000L, IneCrypt.getInePoints(context()));

        IneCrypt.setInePoints(context(), 100000L);
        AroundBattleActivity battle = attack(openMap(), 2);
        // 100000 - 80000 = 20000. The spend is listed first in the use history as 制圧, -80000.
        assertEquals(20000L, IneCrypt.getInePoints(context()));
        assertEquals("20000,-80000,20", lastPointRecord());
        Map spent = (Map) user().getIneUseHistory().get(0);
        assertEquals("制圧", spent.get("item_name"));
        assertEquals(-80000L, spent.get("ine"));
        assertEquals(2, battle.countryMap.get("country_id"));
        assertEquals("国2に攻め込みました", text(battle, R.id.titleTextView));
        assertEquals("敵の情報: 池須家", text(battle, R.id.enemyTextView));
        assertEquals("池池家の情報:装備なし", text(battle, R.id.villageTextView));
    }

    @Test
    public void wonBattleMakesAVassalPaysKobanAndSharesTheNews() throws Exception {
        registerPlayer(1, 3);
        IneCrypt.setInePoints(context(), 100000L);
        equipStrongItems();
        AroundBattleActivity battle = attack(openMap(), 2);
        // With the fitted items the power rate reads x 800000, and the item images are shown in
        // slots 1 and 2.
        assertEquals("x 800000", text(battle, R.id.powerRateTextView));
        assertTrue(shows(battle.findViewById(R.id.itemImageView1), "item/2/304.png"));
        assertTrue(shows(battle.findViewById(R.id.itemImageView2), "item/2/203.png"));
        assertTrue(shows(battle.findViewById(R.id.enemyImageView), "commander/aroundVillageEnemy2.png"));
        battle.findViewById(R.id.villageTextView).performClick();
        Dialog items = ShadowDialog.getLatestDialog();
        ListView list = items.findViewById(R.id.listView);
        // Tapping the player's text lists both fitted items, each with its count grouped by
        // thousands, e.g. 5000 as x5,000.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("南蛮具足 x5,000", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        items.findViewById(R.id.okButton).performClick();
        assertFalse(items.isShowing());

        fight(battle);
        // The win stores country 2 with kind "2" and writes a type "38" history line.
        assertEquals("2", user().getCountry(2).get("kind"));
        assertTrue(history("38").contains("池須家(国2)を制圧しました!!"));
        // 20000 left after the attack + 120000 reward = 140000, recorded with kind 22 and listed
        // first as 制圧特典.
        assertEquals(140000L, IneCrypt.getInePoints(context()));
        assertEquals("140000,120000,22", lastPointRecord());
        assertEquals("制圧特典", ((Map) user().getIneUseHistory().get(0)).get("item_name"));

        ViewGroup panel = victoryPanel(battle);
        assertShares(battle, panel.getChildAt(1), panel.getChildAt(3), "池須家(国2)を制圧しました!!");
        victoryOk(battle);
        AroundActivity map = next(battle, AroundActivity.class);
        assertEquals("池池家 制圧数1", text(map, R.id.titleTextView));
        // With country 2 taken, country 5 can now be attacked.
        tap(map, 5);
        assertTrue(map.findViewById(R.id.attackButton).isEnabled());
    }

    @Test
    public void treasureOfTheDefeatedHouseIsGivenThenTheMapReturns() throws Exception {
        registerPlayer(1, 3);
        IneCrypt.setInePoints(context(), 100000L);
        equipStrongItems();
        hold("2", 2);
        AroundBattleActivity battle = attack(openMap(), 5);
        fight(battle);
        victoryOk(battle);
        // After OK, the defeated house's treasure dialog opens before any screen starts. Item 501
        // and a type "14" history line are already stored.
        Dialog treasure = ShadowDialog.getLatestDialog();
        assertEquals("坂津家の家宝家宝1を手に入れました！", ((TextView) treasure.findViewById(R.id.titleTextView)).getText().toString());
        assertTrue(user().isOwnedItem(501));
        assertTrue(history("14").contains("坂津家の家宝家宝1を手に入れました！"));
        assertEquals(null, shadowOf(battle).getNextStartedActivity());

        // Only the treasure dialog's OK moves on to the map, which now counts two countries.
        treasure.findViewById(R.id.okButton).performClick();
        assertFalse(treasure.isShowing());
        AroundActivity map = next(battle, AroundActivity.class);
        assertEquals("池池家 制圧数2", text(map, R.id.titleTextView));
    }

    @Test
    public void lostBattleTakesARetainerAndReturnsToTheMap() {
        registerPlayer(1, 294);
        IneCrypt.setInePoints(context(), 100000L);
        // With no items fitted, this battle in area 朝鮮 is expected to be lost.
        hold("2", 53, 61);
        user().insertResident("佐藤", 5, "1", "1", "0");
        AroundActivity korea = pickArea(openMap(), "朝鮮");
        AroundBattleActivity battle = attack(korea, 62);
        assertEquals("敵の情報:領主 丸戸", text(battle, R.id.enemyTextView));
        fight(battle);
        // A loss stores no country and keeps the 80000 spent: 100000 - 80000 = 20000.
        assertTrue(user().getCountry(62).isEmpty());
        assertEquals(20000L, IneCrypt.getInePoints(context()));
        // One retainer of the 佐藤 house is taken, so its population drops from the inserted 5 to 4.
        assertEquals(4, user().getMyojiPopulation("佐藤"));

        AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("戦いに敗北・・・", shadowOf(lost).getTitle().toString());
        ok(lost);
        AlertDialog taken = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("佐藤家1人が連れ去られました", shadowOf(taken).getMessage().toString());
        ok(taken);
        // Two dialogs, the defeat and the loss of the retainer, come before the map reopens on the
        // area just fought, area 7.
        assertEquals(7, next(battle, AroundActivity.class).area);
    }

    @Test
    public void conqueringAWholeAreaGivesItsRankFloorAndHistoryThenTheMap() {
        registerPlayer(1, 5);
        IneCrypt.setInePoints(context(), 200000L);
        equipStrongItems();
        hold("2", 2, 3, 4, 5, 6, 7, 8);
        // Country 9 is the last country of area 1 not yet held, so the win completes that area.
        AroundBattleActivity battle = attack(openMap(), 9);
        fight(battle);
        victoryOk(battle);
        AlertDialog home = ShadowAlertDialog.getLatestAlertDialog();
        // The area dialog comes first; after OK, a type "13" history line is stored and the map
        // reopens on area 1.
        assertEquals("東北・蝦夷", shadowOf(home).getTitle().toString());
        ok(home);
        assertTrue(history("13").contains("東北・蝦夷を制圧しました"));
        AroundActivity map = next(battle, AroundActivity.class);
        assertEquals(1, map.area);

        // Completing 関東 raises officeRank to 65. The rank is stored in the preferences and in the
        // rank history, and explained by a dialog.
        hold("2", 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21);
        battle = attack(pickArea(map, "関東"), 10);
        fight(battle);
        victoryOk(battle);
        assertEquals(65, prefs().getInt("officeRank", 0));
        assertEquals(65, ((Map) user().getOfficeRankHistory().get(0)).get("office_rank"));
        AlertDialog kanto = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("おめでとうございます。関東を制圧し、官位 65に任命されました。\n次の地域に進むために官位を上げましょう。",
                shadowOf(kanto).getMessage().toString());
        ok(kanto);
        assertTrue(history("13").contains("「官位 65」に任命されました！"));
        // The map then shows area 2.
        assertEquals(2, next(battle, AroundActivity.class).area);
    }

    @Test
    public void lastDomesticAreaLeadsToUnificationRank297AndBackToTheMainScreen() throws Exception {
        registerPlayer(1, 286);
        IneCrypt.setInePoints(context(), 100000L);
        equipStrongItems();
        hold("2", 53, 54, 55, 56, 57, 58, 59, 60);
        // 琉球 is completed by country 61, which leads to unification.
        AroundBattleActivity battle = attack(pickArea(openMap(), "琉球"), 61);
        fight(battle);
        victoryOk(battle);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(history("13").contains("琉球を制圧しました"));

        // Unification sets rank 297 and stores it in history line type "40" and in the rank
        // history.
        UnityActivity unity = next(battle, UnityActivity.class);
        assertEquals(297, prefs().getInt("officeRank", 0));
        assertTrue(history("40").contains("「官位 297」に任命されました！"));
        assertEquals(297, ((Map) user().getOfficeRankHistory().get(0)).get("office_rank"));
        // Four next clicks reach the last scene, where the button reads OK. One more click returns
        // to the main screen.
        for (int scene = 1; scene <= 4; scene++) unity.findViewById(R.id.nextButton).performClick();
        assertEquals("朝鮮出兵の勅命が出されました。", text(unity, R.id.commentsTextView));
        assertEquals("OK", text(unity, R.id.nextButton));
        assertShares(unity, unity.findViewById(R.id.twitterButton), unity.findViewById(R.id.lineButton), "日本を統一し、朝鮮出兵の勅命が出されました！");
        unity.findViewById(R.id.nextButton).performClick();
        next(unity, MainActivity.class);
    }

    @Test
    public void takingTheMingCapitalLastGivesRank298ThenTheEndingRank299AndItsSeal() throws Exception {
        registerPlayer(1, 297);
        IneCrypt.setInePoints(context(), 100000L);
        equipStrongItems();
        hold("2", 62, 63, 64, 65, 66, 67, 68, 69, 71, 72, 73);
        // Country 70 is the last of 台湾・明 not yet held, so the win completes the area.
        AroundBattleActivity battle = attack(pickArea(openMap(), "台湾・明"), 70);
        fight(battle);
        victoryOk(battle);
        Dialog treasure = ShadowDialog.getLatestDialog();
        // The treasure dialog also announces rank 298. After it, the area dialog still comes
        // before the ending.
        assertEquals("家宝4を手に入れ、官位 298に任命されました！", ((TextView) treasure.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(298, prefs().getInt("officeRank", 0));
        treasure.findViewById(R.id.okButton).performClick();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("台湾・明", shadowOf(done).getTitle().toString());
        ok(done);

        // The ending screen sets rank 299 and gives item 348. Five next clicks reach its OK, which
        // returns to the main screen.
        GameOverActivity end = next(battle, GameOverActivity.class);
        assertEquals(299, prefs().getInt("officeRank", 0));
        assertTrue(history("40").contains("「征夷大将軍・明皇帝」に任命されました！"));
        assertEquals(299, ((Map) user().getOfficeRankHistory().get(0)).get("office_rank"));
        assertTrue(user().isOwnedItem(348));
        for (int scene = 1; scene <= 5; scene++) end.findViewById(R.id.nextButton).performClick();
        assertEquals("OK", text(end, R.id.nextButton));
        assertShares(end, end.findViewById(R.id.twitterButton), end.findViewById(R.id.lineButton), "征夷大将軍・明皇帝に任命され");
        end.findViewById(R.id.nextButton).performClick();
        next(end, MainActivity.class);
    }

    @Test
    public void envoyMakesAnAllianceThatCompletesTheHomeArea() throws Exception {
        registerPlayer(1, 3);
        // 60000 - 50000 = 10000, recorded with kind 21.
        IneCrypt.setInePoints(context(), 60000L);
        // Every country of area 1 except 4 is already held, so the alliance completes the area.
        hold("2", 2, 3, 5, 6, 7, 8, 9);
        AroundActivity map = openMap();
        tap(map, 4);
        map.findViewById(R.id.allianceButton).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AroundAllianceActivity envoy = next(map, AroundAllianceActivity.class);
        assertEquals(10000L, IneCrypt.getInePoints(context()));
        assertEquals("10000,-50000,21", lastPointRecord());
        assertEquals("坂伊家に同盟の使者を送りました", text(envoy, R.id.titleTextView));

        // The first next click shows the lord's reply. The second makes country 4 an ally (kind
        // "3") and stores the type "39" history line.
        envoy.findViewById(R.id.nextButton).performClick();
        assertTrue(text(envoy, R.id.commentsTextView).startsWith("坂伊家:\n遠いところよくおいでくださった。"));
        envoy.findViewById(R.id.nextButton).performClick();
        assertEquals("3", user().getCountry(4).get("kind"));
        assertTrue(history("39").contains("坂伊家(国4)との同盟が成立しました！"));
        assertShares(envoy, envoy.findViewById(R.id.twitterButton), envoy.findViewById(R.id.lineButton), "坂伊家(国4)との同盟が成立しました！");

        // The third click shows the area-complete dialog. After OK, the map reopens on area 1.
        envoy.findViewById(R.id.nextButton).performClick();
        AlertDialog home = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("東北・蝦夷", shadowOf(home).getTitle().toString());
        ok(home);
        assertTrue(history("13").contains("東北・蝦夷を制圧しました"));
        assertEquals(1, next(envoy, AroundActivity.class).area);
    }
}
