/*
 * Tests the main screen as it is reached from the title screen. fromTitle starts
 * GameServerStandIn, presses TopActivity's start button and returns the intent, and main(intent)
 * builds a fresh MainActivity from it as often as a test needs. The tests check the status texts
 * and images, the rice refill timer, the record dialogs, menu navigation, presents held on the
 * server, the koban ledger and the help pages. The helpers read views and adapter rows. record
 * opens a dialog, takes its list and closes it, and overlays captures the bitmaps that worldView
 * draws onto a recording Canvas.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import net.obdefen.stub.GameServerStandIn;
import net.obdefen.util.string.IneCrypt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The main screen from the title screen: status, rice, records, menus, presents, the koban ledger and help. */
public class MainScreenTest extends GameTestBase {

    /**
     * Like user(), fetched on each call because the base class clears the singletons between
     * tests.
     */
    static MyojiSamuraiDiagnosticData data() {
        return MyojiSamuraiDiagnosticData.getInstance(context(), context().getAssets());
    }

    static MyojiSamuraiDiagnosticUserData user() {
        return MyojiSamuraiDiagnosticUserData.getInstance(context(), context().getAssets());
    }

    /**
     * The title screen's start button for the registered player: the intent it opens the main screen
     * with. Today's login bonus is had and the version is current, so no event dialog comes up.
     */
    static Intent fromTitle() throws Exception {
        GameServerStandIn.start();
        // The versionCode is read from the installed package so that the stored value is current.
        // Together with the review time and today's bonus date, no event dialog covers the title
        // or main screen.
        prefs().edit().putLong("evalDialogTime", System.currentTimeMillis())
                .putInt("loginBonusDate", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())))
                .putInt("versionCode", context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionCode).commit();
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.findViewById(R.id.nextButton).performClick();
        // The intent is returned without being started, so a test can build several main screens
        // from it.
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static MainActivity main(Intent fromTitle) {
        return Robolectric.buildActivity(MainActivity.class, fromTitle).setup().get();
    }

    static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(from.isFinishing());
        // The short class name is package-relative, such as ".ItemOwnActivity". Removing every dot
        // leaves "ItemOwnActivity", which the tests compare against.
        return intent.getComponent().getShortClassName().replace(".", "");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int resId(ImageView view) {
        // Gives 0 when the view has no drawable. Otherwise it gives the resource id Robolectric
        // recorded when the drawable was created.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String rowText(ListView list, int position, int id) {
        // getView with a null convertView inflates a new row, so the text can be read without a
        // layout pass of the list.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The list of the record dialog the view opens; OK closes it. */
    static ListView record(View opener, String title) {
        opener.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Some openers show a chooser first: on the rank image, entry 0 is 官位の記録 and entry 1 is
        // 官位一覧. The record dialog is then the latest one.
        if (dialog instanceof AlertDialog) {
            shadowOf((AlertDialog) dialog).clickOnItem(title.equals("官位一覧") ? 1 : 0);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        ListView list = dialog.findViewById(R.id.listView);
        // The dialog is closed before returning, but the returned list keeps its adapter, so the
        // rows can still be read.
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
        return list;
    }

    @Test
    public void theMainScreenShowsRankKobanCountsAndRice() throws Exception {
        registerPlayer(1, 260);
        // Of the three question rows, two have "1" in the third argument, giving 正解数 2. The three
        // country rows on top of the home country give 制圧数 1.
        user().insertQuestionHistory("1", 1, "1", "1");
        user().insertQuestionHistory("1", 2, "1", "2");
        user().insertQuestionHistory("1", 3, "0", "1");
        user().insertCountry(2, "二", "2", 1);
        user().insertCountry(10, "十", "3", 2);
        // Rice 4 with riceTime now leaves no refill due, so the meter shows meter4.
        prefs().edit().putInt("rice", 4).putLong("riceTime", System.currentTimeMillis()).commit();
        MainActivity main = main(fromTitle());
        assertEquals("官位\n260", text(main, R.id.officeRankTextView));
        ImageView rank = main.findViewById(R.id.officeRankImageView);
        assertTrue(rank.isShown());
        assertEquals(Color.parseColor("#" + data().getByRankInfo(260).get("color")), ((ColorDrawable) rank.getBackground()).getColor());
        assertEquals(R.drawable.office_rank293, resId(rank));
        assertEquals("5,000小判", text(main, R.id.coinTextView));
        assertEquals("正解数\n2", text(main, R.id.quizRecordButton));
        assertEquals("制圧数\n1", text(main, R.id.aroundRecordButton));
        assertEquals(R.drawable.meter4, resId(main.findViewById(R.id.meterImageView)));
    }

    @Test
    public void theRanksFrom258UpShowTheirGroupImage() throws Exception {
        registerPlayer(1, 1);
        Intent fromTitle = fromTitle();
        // Pairs of rank and expected image, 0 meaning none. Ranks 258 to 283 share office_rank293,
        // 284 shows 295, 294 shows 296, and 297 to 299 each have their own.
        int[][] images = {{257, 0}, {258, R.drawable.office_rank293}, {283, R.drawable.office_rank293}, {284, R.drawable.office_rank295},
                {294, R.drawable.office_rank296}, {297, R.drawable.office_rank297}, {298, R.drawable.office_rank298}, {299, R.drawable.office_rank299}};
        for (int[] image : images) {
            prefs().edit().putInt("officeRank", image[0]).commit();
            assertEquals("rank " + image[0], image[1], resId(main(fromTitle).findViewById(R.id.officeRankImageView)));
        }
    }

    @Test
    public void theConquestOverviewShowsWholeAndPartlyTakenAreasFromRankThree() throws Exception {
        // Home in area 1 (9 countries) and the 8 others taken: area 1 is whole. One ally in area 2.
        registerPlayer(1, 3);
        for (int id = 2; id <= 9; id++) user().insertCountry(id, "国", "2", 1);
        user().insertCountry(10, "国", "3", 2);
        MainActivity main = main(fromTitle());
        // Area 1 is drawn whole and area 2 as partly taken, in that order.
        assertEquals(Arrays.asList("around_whole_01.png", "around_whole_during_02.png"), overlays(main));

        prefs().edit().putInt("officeRank", 2).commit();
        // The same screen is redrawn without being rebuilt, so the overview reads the rank when it
        // draws. At rank 2 nothing is drawn.
        assertEquals(Arrays.asList(), overlays(main));
    }

    /** The area pictures the overview draws, by asset name. */
    static List<String> overlays(MainActivity main) throws Exception {
        List<Bitmap> drawn = new ArrayList<>();
        // Only drawBitmap with source and destination rects is intercepted; other drawing goes to
        // the 480x480 bitmap as usual. Each bitmap is copied when it is drawn.
        main.worldView.draw(new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
            }
        });
        List<String> names = new ArrayList<>();
        for (Bitmap bitmap : drawn) {
            // Each captured bitmap is compared pixel for pixel with every asset under aroundWhole.
            // The names follow draw order, and two identical assets would both be named.
            for (String asset : context().getAssets().list("aroundWhole")) {
                if (bitmap.sameAs(BitmapFactory.decodeStream(context().getAssets().open("aroundWhole/" + asset)))) names.add(asset);
            }
        }
        return names;
    }

    @Test
    public void riceComesBackOneUnitPerPeriodUpToTen() throws Exception {
        registerPlayer(1, 1);
        Intent fromTitle = fromTitle();
        // Two periods and a second ago: two units back, the second carried over.
        long period = ((MyojiSamuraiDiagnosticApplication) context()).riceSecond * 1000L;
        long start = System.currentTimeMillis() - 2 * period - 1000;
        prefs().edit().putInt("rice", 7).putLong("riceTime", start).commit();
        MainActivity main = main(fromTitle);
        // The sleep lets the screen's timer fire at least once. idle() then runs the meter update
        // it posted.
        Thread.sleep(1500);
        idle();
        assertEquals(9, prefs().getInt("rice", 10));
        assertEquals(start + 2 * period, prefs().getLong("riceTime", 0));
        assertEquals(R.drawable.meter9, resId(main.findViewById(R.id.meterImageView)));

        prefs().edit().putInt("rice", 9).putLong("riceTime", 0L).commit();
        main = main(fromTitle);
        Thread.sleep(1500);
        idle();
        assertEquals(10, prefs().getInt("rice", 10));
        // With riceTime 0 many periods have passed, but only one unit fits (9 to 10). riceTime
        // moves forward by just that one period, to 0 + period.
        assertEquals(period, prefs().getLong("riceTime", 0));
        assertEquals(R.drawable.meter10, resId(main.findViewById(R.id.meterImageView)));
    }

    @Test
    public void theRecordDialogsListTheRowsOfTheUserDatabase() throws Exception {
        registerPlayer(1, 2);
        user().insertOfficeRankHistory("官位 1", 1);
        // The short sleeps give each row a distinct time, so the newest-first order in the dialogs
        // is defined.
        Thread.sleep(5);
        user().insertOfficeRankHistory("官位 2", 2);
        user().insertQuestionHistory("1", 1, "0", "1");
        Thread.sleep(5);
        user().insertQuestionHistory("1", 2, "1", "2");
        user().insertVillageHistory("家臣が加わりました", "16");
        Thread.sleep(5);
        user().insertVillageHistory("国を制圧しました", "38");
        MainActivity main = main(fromTitle());

        ListView list = record(main.findViewById(R.id.officeRankImageView), "官位の記録");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("官位 2", rowText(list, 0, R.id.nameTextView));
        assertTrue(rowText(list, 0, R.id.descriptionTextView).startsWith("取得日:"));
        list = record(main.findViewById(R.id.officeRankImageView), "官位一覧");
        assertEquals(299, list.getAdapter().getCount());
        assertEquals("官位 1", rowText(list, 0, R.id.nameTextView));

        list = record(main.findViewById(R.id.quizRecordButton), "クイズの記録");
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: the correct answer ("1", "2") shows as 2,000小判獲得 and the wrong one as 不正解.
        assertEquals("2,000小判獲得", rowText(list, 0, R.id.nameTextView));
        assertEquals("不正解", rowText(list, 1, R.id.nameTextView));

        list = record(main.findViewById(R.id.aroundRecordButton), "制圧の記録");
        // Only the row of kind "38" counts as a conquest, while 国の記録 lists both village rows, with
        // the older "16" row second.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("国を制圧しました", rowText(list, 0, R.id.nameTextView));

        list = record(main.findViewById(R.id.historyButton), "国の記録");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("家臣が加わりました", rowText(list, 1, R.id.nameTextView));
        assertTrue(rowText(list, 1, R.id.descriptionTextView).startsWith("日時:"));
        assertFalse(main.isEvent);
    }

    @Test
    public void theMenusAndButtonsOfTheMainScreenReachTheirScreens() throws Exception {
        registerPlayer(1, 3);
        Intent fromTitle = fromTitle();
        String[] itemScreens = {"ItemOwnActivity", "ItemVillageActivity", "SpecialSellerActivity", "KobanHistoryActivity", "FamousResidentListActivity"};
        // A new main screen is built for each entry, because started() needs the screen to be
        // finishing, and a finished screen cannot be reused.
        for (int i = 0; i < itemScreens.length; i++) {
            MainActivity main = main(fromTitle);
            main.findViewById(R.id.menuMainImageButton).performClick();
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("アイテム", shadowOf(menu).getTitle().toString());
            shadowOf(menu).clickOnItem(i);
            assertEquals(itemScreens[i], started(main));
        }
        Object[][] buttons = {{R.id.menuVillageImageButton, "VillageDetailActivity"}, {R.id.menuRankingImageButton, "RankingListActivity"},
                {R.id.menuChargeImageButton, "ChargeActivity"}, {R.id.menuHowToUseImageButton, "HowToUseActivity"},
                {R.id.menuBbsImageButton, "ThreadViewActivity"}, {R.id.residentButton, "ResidentListActivity"},
                {R.id.coinLinearLayout, "KobanHistoryActivity"}, {R.id.quizButton, "QuizActivity"}, {R.id.aroundButton, "AroundActivity"}};
        for (Object[] button : buttons) {
            MainActivity main = main(fromTitle);
            main.findViewById((Integer) button[0]).performClick();
            assertEquals(button[1], started(main));
        }

        // Below rank 3 the conquest button only tells how to get there.
        prefs().edit().putInt("officeRank", 2).commit();
        MainActivity main = main(fromTitle);
        main.findViewById(R.id.aroundButton).performClick();
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("制圧", shadowOf(hint).getTitle().toString());
        // The negative button of the rank hint leaves the main screen open, and no event is
        // flagged.
        hint.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        assertFalse(main.isEvent);
    }

    @Test
    public void theOtherGameScreensShareTheBottomMenu() throws Exception {
        registerPlayer(1, 3);
        MainActivity main = main(fromTitle());
        main.findViewById(R.id.menuMainImageButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        Intent toList = shadowOf(main).getNextStartedActivity();
        FamousResidentListActivity other = Robolectric.buildActivity(FamousResidentListActivity.class, toList).setup().get();
        other.findViewById(R.id.menuMainImageButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("ItemOwnActivity", started(other));
        Object[][] buttons = {{R.id.menuVillageImageButton, "VillageDetailActivity"},
                {R.id.menuRankingImageButton, "RankingListActivity"}, {R.id.menuChargeImageButton, "ChargeActivity"},
                {R.id.menuHowToUseImageButton, "HowToUseActivity"}, {R.id.menuBbsImageButton, "ThreadViewActivity"}};
        for (Object[] button : buttons) {
            // The other screen finishes on each click, so a new one is built for each button from
            // the same intent.
            FamousResidentListActivity list = Robolectric.buildActivity(FamousResidentListActivity.class, toList).setup().get();
            list.findViewById((Integer) button[0]).performClick();
            assertEquals(button[1], started(list));
        }
    }

    @Test
    public void presentsHeldForThePlayerAreAppliedOneByOne() throws Exception {
        String uuid = registerPlayer(1, 1);
        Intent fromTitle = fromTitle();
        // With no presents held, a short wait shows no dialog and leaves the koban unchanged.
        main(fromTitle);
        Thread.sleep(300);
        idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(5000L, IneCrypt.getInePoints(context()));

        GameServerStandIn.addPresent(uuid, "お詫び", 300);
        GameServerStandIn.addPresent(uuid, "記念", 200);
        MainActivity main = main(fromTitle);
        assertTrue(main.isEvent);
        // Polls for up to 50 × 100 ms until both presents are in the ledger. isEvent stays true
        // until the present dialogs are closed.
        for (int i = 0; i < 50 && user().getIneUseHistory().size() < 2; i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(GameServerStandIn.presents(uuid).isEmpty());
        assertEquals(5500L, IneCrypt.getInePoints(context()));
        assertEquals("5,500小判", text(main, R.id.coinTextView));
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertEquals("小判プレゼント", shadowOf((AlertDialog) dialog).getTitle().toString());
            messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        idle();
        assertTrue(messages.contains("お詫びで300小判を獲得しました!"));
        assertTrue(messages.contains("記念で200小判を獲得しました!"));
        // Every ledger row here comes from a present, and presents are recorded with kind "13".
        for (Object row : user().getIneUseHistory()) {
            assertEquals("13", ((Map) row).get("ine_use_kind"));
        }
        assertFalse(main.isEvent);
    }

    @Test
    public void aPresentTheServerDoesNotConfirmLeavesTheTimedEventsFree() throws Exception {
        String uuid = registerPlayer(1, 1);
        Intent fromTitle = fromTitle();
        GameServerStandIn.addPresent(uuid, "お詫び", 300);
        List<Runnable> confirmations = new ArrayList<>();
        // AsyncTasks are queued rather than run. The server is stopped before they run, so the
        // confirmation fails, and the try/finally restarts it even if a task throws.
        ShadowPausedAsyncTask.overrideExecutor(confirmations::add);
        MainActivity main = main(fromTitle);
        assertTrue(main.isEvent);
        GameServerStandIn.stop();
        try {
            confirmations.forEach(Runnable::run);
        } finally {
            GameServerStandIn.start();
        }
        idle();
        assertEquals(5000L, IneCrypt.getInePoints(context()));
        // An unconfirmed present adds no koban, and isEvent is cleared, so the timed events can
        // still come.
        assertFalse(main.isEvent);
    }

    @Test
    public void aClosedMainScreenRefillsNoMoreRice() throws Exception {
        registerPlayer(1, 1);
        Intent fromTitle = fromTitle();
        // riceTime 1234 lies many periods back, so any tick would refill. Rice still at 0 after
        // the wait shows that the destroyed screen's timer no longer writes.
        prefs().edit().putInt("rice", 0).putLong("riceTime", 1234L).commit();
        Robolectric.buildActivity(MainActivity.class, fromTitle).setup().pause().stop().destroy();
        Thread.sleep(1500);
        idle();
        assertEquals(0, prefs().getInt("rice", 10));
    }

    @Test
    public void theKobanLedgerListsKobanInAndOutNewestFirst() throws Exception {
        registerPlayer(1, 1);
        user().insertIneUseHistory("3", "ダウンロード特典", "", "koban_small.png", 5000, 5000);
        Thread.sleep(5);
        // Rows are listed newest first. Spending shows as -1,200 and income as +5,000, each with
        // the balance after it.
        user().insertIneUseHistory("1", "刀 1個", "1", "101.png", -1200, 3800);
        MainActivity main = main(fromTitle());
        main.findViewById(R.id.coinLinearLayout).performClick();
        KobanHistoryActivity ledger = Robolectric.buildActivity(KobanHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("国の財政記録", ledger.getTitle().toString());
        ListView list = ledger.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("刀 1個", rowText(list, 0, R.id.nameTextView));
        assertTrue(rowText(list, 0, R.id.descriptionTextView).startsWith("-1,200小判　残り3,800小判\n日時:"));
        Bitmap item = ((BitmapDrawable) ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // The row with "1" and "101.png" loads the asset item/1/101.png. The row with "" and
        // koban_small.png shows the drawable resource koban_small instead.
        assertTrue(item.sameAs(BitmapFactory.decodeStream(context().getAssets().open("item/1/101.png"))));
        assertEquals("ダウンロード特典", rowText(list, 1, R.id.nameTextView));
        assertTrue(rowText(list, 1, R.id.descriptionTextView).startsWith("+5,000小判　残り5,000小判"));
        assertEquals(R.drawable.koban_small, resId(list.getAdapter().getView(1, null, list).findViewById(R.id.imageView)));

        ledger.findViewById(R.id.okButton).performClick();
        assertEquals("MainActivity", started(ledger));
    }

    @Test
    public void theHelpPagesOpenFromTheGameTheTitleAndTheSettings() throws Exception {
        registerPlayer(1, 1);
        Intent fromTitle = fromTitle();
        MainActivity main = main(fromTitle);
        main.findViewById(R.id.menuHowToUseImageButton).performClick();
        HowToUseActivity help = Robolectric.buildActivity(HowToUseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertPage(help.findViewById(R.id.webView), "howToUse.html");

        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.findViewById(R.id.howToUseButton).performClick();
        HowToUseTopActivity topHelp = Robolectric.buildActivity(HowToUseTopActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        assertPage(topHelp.findViewById(R.id.webView), "howToUseTop.html");

        top.findViewById(R.id.preferenceButton).performClick();
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        // Settings entry 3 starts the top help screen with the name extra faq_restore, and that
        // screen loads faq_restore.html.
        shadowOf((ListView) settings.findViewById(R.id.preferenceListView)).performItemClick(3);
        Intent faq = shadowOf(settings).getNextStartedActivity();
        assertEquals("faq_restore", faq.getStringExtra("name"));
        assertPage(Robolectric.buildActivity(HowToUseTopActivity.class, faq).setup().get().findViewById(R.id.webView), "faq_restore.html");
    }

    static void assertPage(WebView webView, String page) throws Exception {
        // Checks both that the WebView was pointed at the html asset folder and that the asset
        // exists and has a body.
        assertEquals("file:///android_asset/html/" + page, shadowOf(webView).getLastLoadedUrl());
        assertTrue(new String(context().getAssets().open("html/" + page).readAllBytes(), "UTF-8").contains("<body>"));
    }
}
