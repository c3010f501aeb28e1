/*
 * Builds the title and about screens under Robolectric against GameServerStandIn and waits for
 * what their background jobs bring back. These are news tickers, the popup, update notices and the
 * update bonus, push-token registration, status upload and database backup, and the served privacy
 * and terms texts. title() opens TopActivity with the launcher's intent, and about() reaches
 * AboutActivity through the title's button. Polling uses a longer limit than SettingsShopTest.
 * Tests that need a player register one themselves, and returningPlayer sets a last boot time and
 * the current version code before the title opens.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import net.lingala.zip4j.ZipFile;
import net.obdefen.stub.GameServerStandIn;
import net.obdefen.util.string.IneCrypt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The title screen's network jobs and the about screen, against the game-server stand-in. */
public class TitleNetworkTest extends GameTestBase {

    @Before
    public void server() {
        // Unlike SettingsShopTest, no player is registered here, so each test starts as a new
        // install unless it calls registerPlayer or returningPlayer.
        GameServerStandIn.start();
        GameServerStandIn.reset();
    }

    @Test
    public void tickersShowTheNewsAndATapOpensItsLink() throws Exception {
        TopActivity top = title();
        TextView ticker = top.findViewById(R.id.infoTextView), ticker2 = top.findViewById(R.id.infoTextView2);
        // Only the second ticker is waited on. Both texts are then expected in place.
        waitFor(() -> ticker2.getText().length() > 0);
        assertEquals("お知らせ1：テスト用のお知らせです", ticker.getText().toString());
        assertEquals("お知らせ2：テスト用のお知らせです", ticker2.getText().toString());
        assertTrue(ticker.isShown() && ticker2.isShown());

        ticker.performClick();
        assertEquals("https://www.app-maker.example/news/1", shadowOf(top).getNextStartedActivity().getDataString());
        ticker2.performClick();
        assertEquals("https://www.app-maker.example/news/2", shadowOf(top).getNextStartedActivity().getDataString());
    }

    @Test
    public void popupIsShownOncePerIdAndClosedByItsButton() throws Exception {
        TopActivity top = title();
        FrameLayout frame = top.findViewById(R.id.topFrameLayout);
        // The popup button is added to the layout only once the popup arrives, so it may still be
        // null at first.
        waitFor(() -> top.findViewById(R.id.popupImageButton) != null && top.findViewById(R.id.popupImageButton).isShown());
        // The popup's id is stored once the popup is shown. The second title below reads it and
        // therefore shows nothing.
        assertEquals("1", prefs().getString("lastPopupId", ""));
        top.findViewById(R.id.popupImageButton).performClick();
        assertEquals("https://www.app-maker.example/popup/1", shadowOf(top).getNextStartedActivity().getDataString());
        int children = frame.getChildCount();
        top.findViewById(R.id.popupCloseImageButton).performClick();
        // Closing removes exactly one child from the frame, and the close button is gone with it.
        assertEquals(children - 1, frame.getChildCount());
        assertNull(top.findViewById(R.id.popupCloseImageButton));

        TopActivity again = title();
        // popupId being "1" shows that the second title has fetched the same popup. The idle
        // afterwards lets it finish deciding before the test checks that no popup was added.
        waitFor(() -> "1".equals(again.popupId));
        idle();
        assertNull(again.findViewById(R.id.popupCloseImageButton));
    }

    @Test
    public void updateNoticeShowsTheMessageElseTheImage() throws Exception {
        // 99 is the app's own version code, which returningPlayerUploadsTheGameStatus sees sent as
        // appVersion, so no update bonus fires here.
        prefs().edit().putInt("versionCode", 99).commit();
        // A non-empty message is shown as a dialog whose negative button opens the store page.
        GameServerStandIn.setVersionUpMessage("新しいバージョンがあります", null);
        TopActivity top = title();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新しいバージョンがあります", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("market://details?id=net.obdefen.myojiSamuraiDiagnostic", shadowOf(top).getNextStartedActivity().getDataString());

        // With an empty message and an image URL, an image button replaces the dialog. Clicking it
        // opens the store page and removes the button.
        GameServerStandIn.setVersionUpMessage("", "https://www.app-maker.example/popup/popup.png");
        // Clears the earlier dialog, so the null check below proves the second title showed none.
        ShadowAlertDialog.reset();
        TopActivity image = title();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        View button = image.findViewById(R.id.popupImageButton);
        waitFor(() -> button.isShown());
        button.performClick();
        assertEquals("market://details?id=net.obdefen.myojiSamuraiDiagnostic", shadowOf(image).getNextStartedActivity().getDataString());
        assertNull(image.findViewById(R.id.popupImageButton));
    }

    @Test
    public void updateBonusIsGivenOncePerNewVersion() throws Exception {
        registerPlayer(1, 1);
        // A stored code below the app's 99 counts as an update: 5000 + 3000 = 8000. The stored
        // code then becomes 99, so the next title gives nothing.
        prefs().edit().putInt("versionCode", 98).commit();
        title();
        assertEquals("バージョンアップありがとうございます。3000小判をプレゼントいたしました！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(8000L, IneCrypt.getInePoints(context()));
        assertEquals(99, prefs().getInt("versionCode", 0));
        List<Map> history = MyojiSamuraiDiagnosticUserData.getInstance(context(), context().getAssets()).getIneUseHistory();
        assertEquals(1, history.size());
        assertEquals("アップデート特典", history.get(0).get("item_name"));
        assertEquals(3000L, history.get(0).get("ine"));
        assertEquals(8000L, history.get(0).get("current_ine"));

        title();
        assertEquals(8000L, IneCrypt.getInePoints(context()));
    }

    @Test
    public void pushTokenIsRegisteredWithTheServer() throws Exception {
        title();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The token is stored as oldregId once it has been sent, and the server must hold exactly
        // that one id.
        waitFor(() -> token.equals(prefs().getString("oldregId", "")));
        assertEquals(List.of(token), GameServerStandIn.pushRegIds());
    }

    @Test
    public void returningPlayerUploadsTheGameStatus() throws Exception {
        String uuid = returningPlayer();
        // Adds a second country, so the upload describes the surroundings with it.
        MyojiSamuraiDiagnosticUserData.getInstance(context(), context().getAssets()).insertCountry(2, "二郎", "2", 1);
        title();
        // population is a field only the status upload brings, so its presence shows that upload
        // has arrived.
        waitFor(() -> GameServerStandIn.user(uuid).containsKey("population"));
        Map<String, String> sent = GameServerStandIn.user(uuid);
        assertEquals("5000", sent.get("points"));
        // "3" matches the rank passed to registerPlayer in returningPlayer.
        assertEquals("3", sent.get("officialRank"));
        assertEquals("99", sent.get("appVersion"));
        assertEquals("1", sent.get("os"));
        assertEquals("1", sent.get("countries"));
        assertTrue(sent.get("aroundCountry").startsWith("1,2,0,"));
    }

    @Test
    public void returningPlayerBacksUpTheUserDatabase() throws Exception {
        String uuid = returningPlayer();
        title();
        waitFor(() -> GameServerStandIn.backupZip(uuid) != null);
        Map<String, String> fields = GameServerStandIn.backup(uuid);
        assertEquals("テスト", fields.get("nickname"));
        assertEquals("5000", fields.get("inePoints"));
        assertEquals("1", fields.get("country"));
        assertEquals("12345", fields.get("lastBootTime"));

        // ZipFile opens an archive from a file, so the downloaded bytes are written to a temporary
        // file first.
        File zip = File.createTempFile("backup", ".zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(GameServerStandIn.backupZip(uuid));
        }
        // The restore key is the zip password, and the entry must match the user database file
        // byte for byte.
        ZipFile archive = new ZipFile(zip, GameServerStandIn.restoreKey(uuid).toCharArray());
        try (InputStream in = archive.getInputStream(archive.getFileHeader("myojiSamuraiDiagnosticUser.db"))) {
            File db = context().getDatabasePath(MyojiSamuraiDiagnosticUserData.getInstance(context(), context().getAssets()).getDatabaseName());
            assertArrayEquals(Files.readAllBytes(db.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aboutShowsTheBundledPage() throws Exception {
        AboutActivity about = about();
        assertEquals("file:///android_asset/html/about.html", shadowOf((android.webkit.WebView) about.findViewById(R.id.aboutWebView)).getLastLoadedUrl());
        try (InputStream in = context().getAssets().open("html/about.html")) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("戦国クイズ"));
        }
        about.findViewById(R.id.closeButton).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void privacyAndTermsShowTheServedTexts() throws Exception {
        AboutActivity about = about();
        about.findViewById(R.id.privacyButton).performClick();
        AlertDialog privacy = served();
        // The dialog must show the server's privacy.txt exactly as stored.
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/pages/privacy.txt").toPath()), "UTF-8"),
                shadowOf(privacy).getMessage().toString());
        privacy.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        about.findViewById(R.id.termsButton).performClick();
        String terms = shadowOf(served()).getMessage().toString();
        assertTrue(terms.startsWith("戦国クイズ 利用規約"));
        assertTrue(terms.contains("第2条 戦国クイズ の利用者"));
        // The app name must have been filled into the terms, with no placeholder left.
        assertFalse(terms.contains("&appName"));
    }

    @Test
    public void dialogsSayTheyCouldNotLoadWhenTheServerDoesNotAnswer() throws Exception {
        AboutActivity about = about();
        // With the server stopped, both fetches fail and each dialog must say it could not load.
        GameServerStandIn.stop();
        try {
            for (int button : new int[]{R.id.privacyButton, R.id.termsButton}) {
                // Reset on each round, so served() does not return the dialog left by the previous
                // button.
                ShadowAlertDialog.reset();
                about.findViewById(button).performClick();
                assertEquals("読み込みできませんでした。再度お試しください。", shadowOf(served()).getMessage().toString());
            }
        } finally {
            // Restarts the server even when an assertion fails, so it is running again for
            // whatever comes next.
            GameServerStandIn.start();
        }
    }

    // The title screen as the launcher opens it.
    private static TopActivity title() {
        // The manifest's launch intent is passed, so TopActivity sees the same action and category
        // the launcher gives it.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return (TopActivity) Robolectric.buildActivity(TopActivity.class, launcher).setup().get();
    }

    // The about screen as the title screen's button opens it.
    private static AboutActivity about() {
        TopActivity top = title();
        top.findViewById(R.id.aboutButton).performClick();
        return Robolectric.buildActivity(AboutActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
    }

    // A registered player known to the server who has played before (MainActivity sets lastBootTime).
    private static String returningPlayer() {
        String uuid = registerPlayer(1, 3);
        GameServerStandIn.registerUser(uuid, "テスト", "1", "0", "はな");
        // lastBootTime is the value backup reports. versionCode 99 keeps the update bonus and
        // notice from firing, so the balance stays 5000.
        prefs().edit().putLong("lastBootTime", 12345L).putInt("versionCode", 99).commit();
        return uuid;
    }

    // The dialog the about screen opens once its fetch is done (the spinner is a ProgressDialog).
    private static AlertDialog served() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void waitFor(BooleanSupplier condition) {
        // The network jobs here run longer chains of work than the settings tests do, so the limit
        // is twice SettingsShopTest's.
        waitFor(condition, 10000);
    }
}
