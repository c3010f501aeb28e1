/*
 * Drives the title screen's settings list and the koban shop through real activities under
 * Robolectric, with GameServerStandIn answering the network calls and test purchases feeding the
 * billing code. Before each test the server is reset and then given one player, and that player's
 * uuid keys every server-side lookup: backup fields, archive, restore key, purchase reports and
 * charges. Settings tests reach a screen by clicking the title's button and replaying the captured
 * intent into the next activity, then click list rows by position. Results of background work are
 * awaited by polling for the next AlertDialog that is not a progress spinner. A reinstall is
 * simulated by closing the user database, dropping singletons, clearing preferences and deleting
 * the file, and a later resetSingletons stands for the app restart.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.obdefen.stub.GameServerStandIn;
import net.obdefen.util.string.IneCrypt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.text.NumberFormat;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The title screen's settings (backup and restore among them) and the koban shop, against the stand-in server and billing. */
public class SettingsShopTest extends GameTestBase {

    /**
     * The URL the shop's WebView must load first. The sale test expects it with "&sale=true"
     * appended, and get() fetches it from the server to check the links the page offers.
     */
    static final String SHOP = "http://localhost/myojiSamuraiDiagnosticWeb/chargeAndroid.htm?omamori=true&small=true";
    /**
     * Set anew before each test, so each test holds its own player.
     */
    String uuid;

    @Before
    public void server() {
        // start() comes before reset(), so even the first test finds a running server with no
        // earlier players, backups or purchases.
        GameServerStandIn.start();
        GameServerStandIn.reset();
        // Backup later reports officeRank "2", matching the second argument here, just as
        // returningPlayer's rank 3 comes back as "3".
        uuid = registerPlayer(1, 2);
        // Without this registration the server refuses the backup, as
        // backupFailsForAPlayerTheServerDoesNotKnow shows by resetting it away. The nickname "テスト"
        // is what backup sends and restore writes back.
        GameServerStandIn.registerUser(uuid, "テスト", "1", "0", "はな");
    }

    static void waitFor(BooleanSupplier done) {
        // Uses half the limit that TitleNetworkTest's own waitFor passes to the same two-argument
        // method.
        waitFor(done, 5000);
    }

    static Intent started(Activity from, Class<?> screen) {
        // Each call pops one intent from the activity's started queue, so two calls check two
        // separate launches, as the omamori test does. If nothing was started, the intent is null
        // and the next line throws, which fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The title screen's settings button and the list it opens. */
    static PreferenceActivity settings() {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.findViewById(R.id.preferenceButton).performClick();
        // The intent captured from the title is replayed into PreferenceActivity, so the settings
        // screen gets whatever extras the title puts on it.
        return Robolectric.buildActivity(PreferenceActivity.class, started(top, PreferenceActivity.class)).setup().get();
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.preferenceListView);
    }

    static void clickRow(Activity a, int pos) {
        ListView list = list(a);
        // The row view is built straight from the adapter for this click. Rows by position: 0 my
        // page, 1 backup, 2 restore, 3 restore how-to, 4 inquiry, 5 version.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // Runs the posted work, so the dialog or intent the click produces is in place before the
        // caller looks for it.
        idle();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The next dialog other than a progress dialog, once the background work has shown it. */
    static AlertDialog answer(AlertDialog before) throws Exception {
        // ProgressDialog is itself an AlertDialog, so without the instanceof check the spinner
        // shown during the network call would be returned instead of the answer. Passing the
        // dialog seen before the action skips that dialog too.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static Dialog restoreWith(PreferenceActivity settings, String password) {
        // Row 2 opens a plain Dialog with its own layout, not an AlertDialog, so its views are
        // found by id. The dialog is returned so a failure test can check that it stays open.
        clickRow(settings, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.passwordText)).setText(password);
        dialog.findViewById(R.id.okButton).performClick();
        return dialog;
    }

    /** The settings' backup row, confirmed: the answer that follows. */
    static AlertDialog backUp(PreferenceActivity settings) throws Exception {
        clickRow(settings, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button starts the upload, and answer() then waits past the progress dialog
        // for the result.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return answer(confirm);
    }

    /** A new install: no preferences, no user database. */
    void freshInstall() throws Exception {
        // The database is closed before its file is deleted, so no open handle remains.
        // resetSingletons then makes the next getInstance build a new helper instead of reusing
        // the closed one.
        userData().close();
        resetSingletons();
        prefs().edit().clear().commit();
        // delete() returns false if the file is missing, so this also checks that the player's
        // database existed before the wipe.
        assertTrue(userDb().delete());
    }

    static File userDb() {
        // The same file name is expected as the single entry in the backup archive.
        return context().getDatabasePath("myojiSamuraiDiagnosticUser.db");
    }

    static MyojiSamuraiDiagnosticUserData userData() {
        return MyojiSamuraiDiagnosticUserData.getInstance(context(), context().getAssets());
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    public void myPageOpensForAPlayerAndIsRefusedBeforeTheCountryExists() throws Exception {
        PreferenceActivity settings = settings();
        clickRow(settings, 0);
        started(settings, UserMyPageActivity.class);

        // Without a uuid the app treats the player as having no country yet. The same row must
        // then start nothing and show the refusal dialog instead.
        prefs().edit().remove("uuid").commit();
        clickRow(settings, 0);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("まだ国が作られていません。"));
    }

    @Test
    public void versionRowShowsTheAppVersion() {
        ListView list = list(settings());
        // Six rows, with the version shown as the caption of the last one at index 5.
        assertEquals(6, list.getAdapter().getCount());
        Map row = (Map) list.getAdapter().getItem(5);
        assertEquals("バージョン", row.get("title"));
        assertEquals("10.0.2", row.get("caption"));
    }

    @Test
    public void restoreHowToOpensTheRestoreFaq() {
        PreferenceActivity settings = settings();
        clickRow(settings, 3);
        assertEquals("faq_restore", started(settings, HowToUseTopActivity.class).getStringExtra("name"));
    }

    @Test
    public void inquiryOpensTheInquiryPageInTheBrowser() {
        PreferenceActivity settings = settings();
        clickRow(settings, 4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www2.inquiry-desk.example/gameInquiryOther/main.htm?app=myojiSamuraiDiagnostic&os=Android", browser.getDataString());
    }

    @Test
    public void backupSendsTheZippedDatabaseAndRestoreBringsItBackOnAFreshInstall() throws Exception {
        // A history row and a godTime value are set before the backup, so after the reinstall they
        // can only come back through the restore.
        userData().insertVillageHistory("バックアップ前の記録", "1");
        prefs().edit().putLong("godTime", 1234L).commit();
        PreferenceActivity settings = settings();
        AlertDialog done = backUp(settings);
        String key = GameServerStandIn.restoreKey(uuid);
        // The final line of the success message carries the same password the server stores as the
        // restore key.
        assertTrue(message(done).endsWith("\nパスワード：" + key));
        Map<String, String> sent = GameServerStandIn.backup(uuid);
        assertEquals("テスト", sent.get("nickname"));
        // The koban balance sent must equal the balance the device holds right now.
        assertEquals(Long.toString(IneCrypt.getInePoints(context())), sent.get("inePoints"));
        assertEquals("2", sent.get("officeRank"));
        byte[] db = Files.readAllBytes(userDb().toPath());
        // The restore key is also the zip password, and the one entry must match the database file
        // byte for byte.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(GameServerStandIn.backupZip(uuid)), key.toCharArray())) {
            assertEquals("myojiSamuraiDiagnosticUser.db", zip.getNextEntry().getFileName());
            assertArrayEquals(db, zip.readAllBytes());
        }
        // The neutral button copies the password, with a label in front of it, to the clipboard.
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("戦国クイズ引き継ぎパスワード：" + key, settings.getSystemService(ClipboardManager.class).getText().toString());

        // Read before the wipe: after freshInstall clears the preferences, the restore must bring
        // back this same value.
        long bootTime = prefs().getLong("bootTime", 0);
        freshInstall();
        PreferenceActivity fresh = settings();
        restoreWith(fresh, key);
        AlertDialog restored = answer(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("データの引き継ぎが完了しました。一旦アプリを終了しますので、再度起動してください。", message(restored));
        // uuid, nickname, country and office rank come back from the server, and godTime and
        // bootTime from the backup, while the database file is back byte for byte.
        assertEquals(uuid, prefs().getString("uuid", ""));
        assertEquals("テスト", prefs().getString("nickname", ""));
        assertEquals(1, prefs().getInt("country", 0));
        assertEquals(2, prefs().getInt("officeRank", 0));
        assertEquals(1234L, prefs().getLong("godTime", 0));
        assertEquals(bootTime, prefs().getLong("bootTime", 0));
        assertArrayEquals(db, Files.readAllBytes(userDb().toPath()));
        // The restart (OK ends the process) opens the restored database.
        resetSingletons();
        assertEquals("バックアップ前の記録", ((Map) userData().getVillageHistory().get(0)).get("message"));
        assertEquals("1", userData().getCountry(1).get("kind"));
        // The user id, the restore password and the archive travel over TLS only.
        for (String path : GameServerStandIn.cleartext()) assertFalse(path, path.matches(".*/(userMyPageJSON\\.htm|restoreJSON\\.htm|userDb/.*)"));
    }

    @Test
    public void backedUpKobanAreCreditedOnceOnTheMainScreenAfterARestoreOnAFreshInstall() throws Exception {
        backUp(settings());
        // The balance the backup recorded, which the next line checks equals the device's balance
        // at backup time.
        long koban = Long.parseLong(GameServerStandIn.backup(uuid).get("inePoints"));
        assertEquals(IneCrypt.getInePoints(context()), koban);
        String key = GameServerStandIn.restoreKey(uuid);
        freshInstall();
        for (int i = 0; i < 2; i++) {   // the same backup restored twice
            restoreWith(settings(), key);
            answer(ShadowAlertDialog.getLatestAlertDialog());
            resetSingletons();
        }
        // Restore alone credits nothing, even after two restores. The balance is 0 as on any fresh
        // install until the main screen applies the backed-up amount.
        assertEquals(0L, IneCrypt.getInePoints(context()));
        MainActivity main = MainScreenTest.main(MainScreenTest.fromTitle());
        // Both the credit and the event flag must be set, because the dialog checked below appears
        // as part of that event.
        waitFor(() -> IneCrypt.getInePoints(context()) == koban && main.isEvent);
        assertEquals(NumberFormat.getNumberInstance().format(koban) + "小判", ((TextView) main.findViewById(R.id.coinTextView)).getText().toString());
        assertEquals("データ引き継ぎで" + koban + "小判を獲得しました!", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("データ引き継ぎ", ((Map) userData().getIneUseHistory().get(0)).get("item_name"));
        // A second main screen shows no event and the balance stays at koban, so two restores of
        // one backup still credit it only once.
        assertFalse(MainScreenTest.main(MainScreenTest.fromTitle()).isEvent);
        assertEquals(koban, IneCrypt.getInePoints(context()));
    }

    @Test
    public void backupFailsForAPlayerTheServerDoesNotKnow() throws Exception {
        // Drops the player registered in @Before, so the server no longer knows this uuid.
        GameServerStandIn.reset();
        assertTrue(message(backUp(settings())).startsWith("バックアップが出来ませんでした。"));
        assertNull(GameServerStandIn.backup(uuid));
    }

    @Test
    public void restoreWithAWrongPasswordKeepsThePlayersOwnData() throws Exception {
        PreferenceActivity settings = settings();
        Dialog dialog = restoreWith(settings, "wrong123");
        AlertDialog failed = answer(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("引き継ぎが出来ませんでした。パスワードが正しいことをご確認の上、電波の良い所でお試しください。", message(failed));
        // The password dialog stays open for another try, and the uuid, database and country row
        // stay the player's own.
        assertTrue(dialog.isShowing());
        assertEquals(uuid, prefs().getString("uuid", ""));
        assertTrue(userDb().exists());
        assertEquals("1", userData().getCountry(1).get("kind"));
    }

    @Test
    public void restoreWhoseArchiveCannotBeUnpackedKeepsThePlayersOwnData() throws Exception {
        PreferenceActivity settings = settings();
        backUp(settings);
        Arrays.fill(GameServerStandIn.backupZip(uuid), (byte) 0);   // the key is right, the archive is not
        // Set after the backup, so it can survive only if the failed restore writes no preferences
        // from the archive.
        prefs().edit().putLong("godTime", 1234L).commit();
        restoreWith(settings, GameServerStandIn.restoreKey(uuid));
        AlertDialog failed = answer(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("引き継ぎが出来ませんでした。パスワードが正しいことをご確認の上、電波の良い所でお試しください。", message(failed));
        assertEquals(1234L, prefs().getLong("godTime", 0));
        assertTrue(userDb().exists());
    }

    /** The shop from the main screen's charge button (today's login bonus already given). */
    static ChargeActivity shop() {
        // A stored date that marks today's login bonus as given, so no bonus dialog stands in the
        // way of the charge button.
        prefs().edit().putInt("loginBonusDate", 99999999).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menuChargeImageButton).performClick();
        ChargeActivity shop = Robolectric.buildActivity(ChargeActivity.class, started(main, ChargeActivity.class)).setup().get();
        // Lets the page load and the billing queries run, so the balance title and any owned
        // purchase are settled before the test checks them.
        idle();
        return shop;
    }

    static String get(String url) throws Exception {
        // Reads the whole response from the server as UTF-8 text.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static WebView web(Activity a) {
        return a.findViewById(R.id.webView);
    }

    static boolean follow(Activity shop, String link) {
        WebView web = web(shop);
        // Links on the page are relative, so the base path is prefixed. A true result means the
        // activity took the link itself instead of letting the WebView load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/myojiSamuraiDiagnosticWeb/" + link);
    }

    @Test
    public void shopShowsTheServersPageAndTheBalance() throws Exception {
        ChargeActivity shop = shop();
        // 5000 is the starting balance the purchase and charge tests add to.
        assertEquals("小判チャージ　現在5000小判", title(shop));
        assertEquals(SHOP, shadowOf(web(shop)).getLastLoadedUrl());
        String page = get(SHOP);
        // The page must offer one link for each of the ten product ids from 14210 to 14219.
        for (int sku = 14210; sku <= 14219; sku++) assertTrue(page.contains("href=\"" + sku + ".htm\""));
    }

    @Test
    public void purchaseLinkIsAnsweredUnpaidAndAddsNoKoban() throws Exception {
        ChargeActivity shop = shop();
        idle();
        assertTrue(follow(shop, "14210.htm"));
        // Several idle rounds let chained posted work run out. The purchase flow answers unpaid,
        // so the balance, ledger and server reports must all stay unchanged.
        for (int i = 0; i < 5; i++) idle();
        assertEquals(5000L, IneCrypt.getInePoints(context()));
        assertEquals("小判チャージ　現在5000小判", title(shop));
        assertTrue(userData().getIneUseHistory().isEmpty());
        assertTrue(GameServerStandIn.purchases().isEmpty());
    }

    @Test
    public void ownedPurchaseIsConsumedAndCreditedDoubleOnSaleWithItsLedgerAndReport() throws Exception {
        ((MyojiSamuraiDiagnosticApplication) context()).isSale = true;
        // Registered as owned before the shop opens, so the shop finds it when it queries existing
        // purchases at start.
        Purchase purchase = BillingClient.makeTestPurchase("14211");
        ChargeActivity shop = shop();
        assertEquals(SHOP + "&sale=true", shadowOf(web(shop)).getLastLoadedUrl());
        // 5000 start plus 36000 × 2 on sale = 77000. The ledger row records the 72000 added and
        // the resulting 77000.
        assertEquals(77000L, IneCrypt.getInePoints(context()));
        assertEquals("小判チャージ　現在77000小判", title(shop));
        Map row = (Map) userData().getIneUseHistory().get(0);
        assertEquals("チャージ36000小判x2", row.get("item_name"));
        assertEquals(72000L, row.get("ine"));
        assertEquals(77000L, row.get("current_ine"));
        // The point record written alongside the ledger row: new total, change, and a kind code.
        try (Cursor c = userData().getReadableDatabase().rawQuery("SELECT points, change_points, kind FROM pointRecords", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(77000L, c.getLong(0));
            assertEquals(72000L, c.getLong(1));
            assertEquals("20", c.getString(2));
        }
        // The purchase report is sent in the background, so the test waits for it to reach the
        // server.
        waitFor(() -> !GameServerStandIn.purchases().isEmpty());
        Map<String, String> report = GameServerStandIn.purchases().get(0);
        assertEquals(uuid, report.get("uuid"));
        assertEquals(purchase.getOrderId(), report.get("orderId"));
        assertEquals("14211", report.get("productId"));
        assertEquals(purchase.getOriginalJson(), report.get("signedData"));
        assertEquals("1", report.get("applied"));
        // Consumed: the shop opened again grants nothing more.
        Robolectric.buildActivity(ChargeActivity.class).setup();
        for (int i = 0; i < 5; i++) idle();
        assertEquals(77000L, IneCrypt.getInePoints(context()));
    }

    @Test
    public void receiveButtonAppliesThisPlayersServerCharges() throws Exception {
        // One charge is queued for this player and one for another uuid, so the test can show that
        // only the player's own charge is applied.
        GameServerStandIn.addCharge(uuid, "14218");
        GameServerStandIn.addCharge("someone-else", "14219");
        ChargeActivity shop = shop();
        shop.findViewById(R.id.chargeButton).performClick();
        // The player's queue empties once its charge is applied.
        waitFor(() -> GameServerStandIn.charges(uuid).isEmpty());
        // 5000 start plus 4000 for product 14218 = 9000.
        assertEquals(9000L, IneCrypt.getInePoints(context()));
        assertEquals("小判チャージ　現在9000小判", title(shop));
        assertEquals("チャージ4000小判", ((Map) userData().getIneUseHistory().get(0)).get("item_name"));
        // The other player's charge is still queued.
        assertEquals(1, GameServerStandIn.charges("someone-else").size());
    }

    @Test
    public void omamoriListAndLinksOpenTheThreeOmamoriScreens() throws Exception {
        ChargeActivity shop = shop();
        Class<?>[] screens = {SengokuOmamoriActivity.class, MyojiOmamoriActivity.class, KamonOmamoriActivity.class};
        String[] links = {"sengokuOmamori.htm", "myojiOmamori.htm", "kamonOmamori.htm"};
        for (int i = 0; i < 3; i++) {
            // Each round opens the omamori list dialog and picks entry i, which starts screens[i].
            // The page link for the same screen must then start it again, and each started() call
            // consumes one of those two launches.
            shop.findViewById(R.id.omamoriButton).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            started(shop, screens[i]);
            assertTrue(get(SHOP).contains("href=\"" + links[i] + "\""));
            assertTrue(follow(shop, links[i]));
            started(shop, screens[i]);
        }
    }
}
