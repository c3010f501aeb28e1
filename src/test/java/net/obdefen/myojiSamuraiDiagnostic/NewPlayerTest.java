/*
 * Robolectric tests follow a new player from the title screen through registration, the opening
 * story and the guide page into MainActivity, and then through the settings list to the my page,
 * with GameServerStandIn answering requests. Each test clicks views on real activities and checks
 * three places: the shadows' latest dialog and next started intent, the shared preferences and
 * MyojiSamuraiDiagnosticUserData, and the user map GameServerStandIn keeps per uuid. Screens hand
 * off through started intents, so each next activity is built from the previous one's next intent.
 * Results that arrive later are awaited with waitFor, and press runs dialog button listeners by
 * idling the main looper.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.obdefen.stub.GameServerStandIn;
import net.obdefen.util.string.IneCrypt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class NewPlayerTest extends GameTestBase {

    @Before
    public void startServer() {
        // Runs before every test, so each test's registration and profile requests get an answer,
        // and GameServerStandIn.user can read back what was sent.
        GameServerStandIn.start();
    }

    @After
    public void registerNormally() {
        // Clears any registration reply override after each test;
        // registrationChecksAndRefusalsStoreNothing sets "fail" and then "mailaddress-error", and
        // a null reply is what the other tests register with.
        GameServerStandIn.setRegistReply(null);
    }

    @Test
    public void newPlayerRegistersFromTheTitleScreen() {
        UserRegistActivity regist = openRegistration();
        // The registration screen shows this explanatory dialog as soon as it opens, before any
        // click.
        assertEquals("戦国クイズとは？", title(ShadowAlertDialog.getLatestAlertDialog()));
        Spinner spinner = regist.findViewById(R.id.countrySpinner);
        assertEquals(1 + 61, spinner.getCount());    // a blank, then the houses of areas 1-6 (ids 1-61)

        regist.findViewById(R.id.termsButton).performClick();
        // The terms and privacy buttons are checked by polling until the latest dialog carries the
        // expected title; only then is its message compared.
        waitFor(() -> "利用規約".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        assertTrue(message().startsWith("戦国クイズ 利用規約"));
        regist.findViewById(R.id.privacyButton).performClick();
        waitFor(() -> "個人情報保護に関する方針".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        assertTrue(message().startsWith("プライバシーポリシー"));

        // register returns the activity's own uuid field, so the same value can be matched in the
        // preferences and used as the key into GameServerStandIn.user.
        String uuid = register(regist, "信長", 5, "ねね");
        assertEquals("登録完了しました", message());
        assertEquals(uuid, prefs().getString(context().getString(R.string.uuid), null));
        assertEquals("信長", prefs().getString("nickname", null));
        assertEquals(5, prefs().getInt("country", 0));
        assertEquals("1", prefs().getString("sex", null));
        assertEquals("ねね", prefs().getString("spouseName", null));
        // Registration grants 5000 ine points; the guide test finds the same 5000 recorded as the
        // download bonus in the ine use history.
        assertEquals(5000L, IneCrypt.getInePoints(context()));
        Map own = userData().getCountry(5);
        assertEquals("1", own.get("kind"));
        // Position 0 of the spinner is the blank entry, so position n holds house id n; here
        // position 5 is the house just chosen, and its label begins the first village history
        // message.
        assertEquals(spinner.getItemAtPosition(5) + "からスタートしました", ((Map) userData().getVillageHistory().get(0)).get("message"));
        Map<String, String> onServer = GameServerStandIn.user(uuid);
        assertEquals("信長", onServer.get("nickname"));
        assertEquals("5", onServer.get("country"));
        assertEquals("1", onServer.get("sex"));
        assertEquals("ねね", onServer.get("spouseName"));

        // The completion dialog's neutral button starts GameStartActivity and finishes the
        // registration screen.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(GameStartActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
        assertTrue(regist.isFinishing());
    }

    @Test
    public void registrationChecksAndRefusalsStoreNothing() {
        UserRegistActivity regist = openRegistration();
        // The nickname is checked first: with an empty form, only the nickname message appears.
        regist.findViewById(R.id.registButton).performClick();
        assertEquals("ニックネームは必ず入力してください。", message());
        ((EditText) regist.findViewById(R.id.nicknameText)).setText("信長");
        ((EditText) regist.findViewById(R.id.spouseNameText)).setText("ねね");
        // With a nickname but the spinner still on its blank position 0, the house check is next.
        regist.findViewById(R.id.registButton).performClick();
        assertEquals("家を選択してください", message());

        // Both refused replies from the server give the same retry message, and neither leaves
        // anything behind.
        for (String reply : new String[]{"fail", "mailaddress-error"}) {
            GameServerStandIn.setRegistReply(reply);
            register(regist, "信長", 5, "ねね");
            assertEquals("登録できませんでした。再度お試しください。", message());
        }
        // A default of "" is read back, so the assertion holds only if no uuid was saved under the
        // R.string.uuid key.
        assertEquals("", prefs().getString(context().getString(R.string.uuid), ""));
        assertEquals(0L, IneCrypt.getInePoints(context()));
        assertTrue(userData().getCountry(5).isEmpty());
        // Refusals keep the player on the registration screen: no activity was started.
        assertNull(shadowOf(regist).getNextStartedActivity());
    }

    @Test
    public void openingLeadsThroughTheGuideToTheGame() throws Exception {
        UserRegistActivity regist = openRegistration();
        register(regist, "信長", 5, "ねね");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        // The opening screen is built from the intent the registration screen started.
        GameStartActivity start = Robolectric.buildActivity(GameStartActivity.class, shadowOf(regist).getNextStartedActivity()).setup().get();
        TextView comments = start.findViewById(R.id.commentsTextView);
        ImageView image = start.findViewById(R.id.imageView);
        assertEquals("日本各地で絶え間なく争いが起きていた。\n", comments.getText().toString());
        start.findViewById(R.id.nextButton).performClick();
        // Each press of next advances one page, swapping the image and the text: opening2 on the
        // second page and opening3 on the third.
        assertEquals(R.drawable.opening2, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(comments.getText().toString().startsWith("応仁の世から"));
        // The share buttons' table stays hidden until the third and last page, where next turns
        // into an OK button.
        assertTrue(start.findViewById(R.id.tableLayout).getVisibility() != View.VISIBLE);
        start.findViewById(R.id.nextButton).performClick();
        assertEquals(R.drawable.opening3, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(comments.getText().toString().startsWith("その中で"));
        assertEquals("OK", ((TextView) start.findViewById(R.id.nextButton)).getText().toString());
        assertTrue(start.findViewById(R.id.tableLayout).isShown());

        start.findViewById(R.id.twitterButton).performClick();
        assertTrue(shadowOf(start).getNextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet?text="));
        start.findViewById(R.id.facebookButton).performClick();
        assertTrue(shadowOf(start).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/dialog/feed?"));
        // In the test environment LINE is not installed, so the LINE button shows a message and
        // starts no activity.
        start.findViewById(R.id.lineButton).performClick();
        assertEquals("LINEがインストールされていません", message());
        assertNull(shadowOf(start).getNextStartedActivity());

        // OK on the last page opens the guide screen and finishes the opening screen.
        start.findViewById(R.id.nextButton).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(GameStart2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        GameStart2Activity guide = Robolectric.buildActivity(GameStart2Activity.class, next).setup().get();
        WebView webView = guide.findViewById(R.id.webView);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/html/gameStart.html", page);
        String html;
        try (InputStream in = guide.getAssets().open("html/gameStart.html")) {
            html = new String(in.readAllBytes(), "UTF-8");
        }
        String link = html.replaceAll("(?s).*href=\"([^\"]*main\\.html[^\"]*)\".*", "$1");
        // The WebViewClient claims the main.html link (returns true) instead of letting the
        // WebView load it, and shows the welcome dialog.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.replace("gameStart.html", link)));

        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("戦国クイズへようこそ", title(welcome));
        // The first row of the ine use history is the download bonus of 5000, matching the points
        // granted at registration.
        Map row = (Map) userData().getIneUseHistory().get(0);
        assertEquals("ダウンロード特典", row.get("item_name"));
        assertEquals(5000L, row.get("ine"));
        // The welcome dialog's negative button starts MainActivity and finishes the guide screen.
        press(welcome, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void registeredPlayerStartsStraightIntoTheGame() {
        // With a player already registered, the title screen's next button goes straight to
        // MainActivity and not to UserRegistActivity as in openRegistration.
        registerPlayer(5, 0);
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.findViewById(R.id.nextButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        assertTrue(top.isFinishing());
    }

    @Test
    public void myPageShowsTheServersProfileAndSavesChanges() {
        String uuid = registerPlayer(5, 0);
        // The server's profile is given a nickname and spouse different from what registerPlayer
        // stored locally, so the my page must show the server's values.
        GameServerStandIn.registerUser(uuid, "サーバの名", "5", "1", "はな");
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.findViewById(R.id.preferenceButton).performClick();
        Activity settings = Robolectric.buildActivity(PreferenceActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        // Item 0 of the settings list opens the my page once a player exists.
        shadowOf((ListView) settings.findViewById(R.id.preferenceListView)).performItemClick(0);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        UserMyPageActivity myPage = Robolectric.buildActivity(UserMyPageActivity.class, intent).setup().get();
        EditText nickname = myPage.findViewById(R.id.nicknameText);
        // The profile is filled in later, so the test waits for a non-empty nickname before
        // checking the other fields.
        waitFor(() -> nickname.getText().length() > 0);
        assertEquals("サーバの名", nickname.getText().toString());
        // Sex "1" on the server checks radio1.
        assertTrue(((RadioButton) myPage.findViewById(R.id.radio1)).isChecked());
        assertEquals("はな", ((TextView) myPage.findViewById(R.id.spouseNameText)).getText().toString());
        Map country = MyojiSamuraiDiagnosticData.getInstance(context(), context().getAssets()).getCountry(5);
        // The house label is built from the static data's country 5 as head_name + "家(" +
        // country_name + ")".
        assertEquals(country.get("head_name") + "家(" + country.get("country_name") + ")",
                ((TextView) myPage.findViewById(R.id.countryText)).getText().toString());

        nickname.setText("秀吉");
        ((RadioButton) myPage.findViewById(R.id.radio0)).setChecked(true);
        ((EditText) myPage.findViewById(R.id.spouseNameText)).setText("まつ");
        // An update writes the new nickname, sex ("0" from radio0) and spouse both to the server
        // and to the preferences, and shows the 更新完了 dialog.
        myPage.findViewById(R.id.updateButton).performClick();
        waitFor(() -> "更新完了".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        Map<String, String> onServer = GameServerStandIn.user(uuid);
        assertEquals("秀吉", onServer.get("nickname"));
        assertEquals("0", onServer.get("sex"));
        assertEquals("まつ", onServer.get("spouseName"));
        assertEquals("秀吉", prefs().getString("nickname", null));
        assertEquals("0", prefs().getString("sex", null));
        assertEquals("まつ", prefs().getString("spouseName", null));
        // The neutral button of the 更新完了 dialog closes the my page.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(myPage.isFinishing());
    }

    /** My page answered with a page of the server instead of the profile's JSON. */
    public static class PageReplyMyPage extends UserMyPageActivity {
        @Override
        public String doGet() {
            // Every GET made by this screen returns this HTML.
            return "<html><body>maintenance</body></html>";
        }
    }

    @Test
    public void myPageOutlivesAReplyThatIsNoProfileAndATurnWhileLoading() {
        String uuid = registerPlayer(5, 0);
        GameServerStandIn.registerUser(uuid, "サーバの名", "5", "1", "はな");
        // Built without an intent; the loading dialog shown at setup is captured so the test can
        // wait for it to close.
        PageReplyMyPage page = Robolectric.buildActivity(PageReplyMyPage.class).setup().get();
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitFor(() -> !spinner.isShowing());
        // A reply that is not a profile leaves both sex buttons unchecked instead of ending the
        // activity.
        assertFalse(((RadioButton) page.findViewById(R.id.radio0)).isChecked());
        assertFalse(((RadioButton) page.findViewById(R.id.radio1)).isChecked());

        // A second my page is set up and recreated while the GameServerStandIn class lock is held,
        // so its reply can only come after the recreate.
        ActivityController<UserMyPageActivity> turned = Robolectric.buildActivity(UserMyPageActivity.class);
        EditText nickname;
        Dialog loading;
        // The stand-in answers only once the page has turned, as a slow server would.
        synchronized (GameServerStandIn.class) {
            nickname = turned.setup().get().findViewById(R.id.nicknameText);
            loading = ShadowDialog.getLatestDialog();
            turned.recreate();
        }
        // The loading dialog from before the recreate does not stay showing.
        assertFalse(loading.isShowing());
        // The nickname field captured before the recreate is still expected to receive the
        // server's nickname once the lock is released.
        waitFor(() -> nickname.getText().length() > 0);
    }

    @Test
    public void settingsWithoutAPlayerHaveNoMyPage() {
        // No player is registered in this test, so the settings list's first item shows a message
        // instead of opening the my page.
        Activity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        shadowOf((ListView) settings.findViewById(R.id.preferenceListView)).performItemClick(0);
        assertEquals("まだ国が作られていません。国を作ると、マイページで情報の変更ができます。", message());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /** The title screen's start button with no uuid stored, and the registration screen it opens. */
    private static UserRegistActivity openRegistration() {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.findViewById(R.id.nextButton).performClick();
        Intent intent = shadowOf(top).getNextStartedActivity();
        // This fails fast if a uuid was stored before the test, because the title screen would
        // then go to MainActivity.
        assertEquals(UserRegistActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserRegistActivity.class, intent).setup().get();
    }

    /** Fills the form (sex 女), presses 登録 and waits for the reply's dialog; returns the uuid sent. */
    private static String register(UserRegistActivity regist, String nickname, int house, String spouse) {
        ((EditText) regist.findViewById(R.id.nicknameText)).setText(nickname);
        ((Spinner) regist.findViewById(R.id.countrySpinner)).setSelection(house);
        ((RadioButton) regist.findViewById(R.id.radio1)).setChecked(true);
        ((EditText) regist.findViewById(R.id.spouseNameText)).setText(spouse);
        regist.findViewById(R.id.registButton).performClick();
        // The wait ends as soon as the latest dialog is no longer titled 通信中; title gives null
        // when there is no dialog, which also ends it.
        waitFor(() -> !"通信中".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        return regist.uuid;
    }

    /** A dialog button's listener runs from the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Draining the main looper lets the listener's started activity and finish show up in the
        // following assertions.
        idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Every wait in this class uses the same limit of 5000.
        waitFor(condition, 5000);
    }

    private static MyojiSamuraiDiagnosticUserData userData() {
        // The same singleton store the activities write to, so registration results can be read
        // back directly.
        return MyojiSamuraiDiagnosticUserData.getInstance(context(), context().getAssets());
    }

    private static String title(AlertDialog dialog) {
        // A null dialog gives null instead of failing, so waitFor conditions can be checked before
        // any dialog exists.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String message() {
        // String.valueOf turns the dialog's CharSequence message, or null, into a String that
        // assertEquals compares by content.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
