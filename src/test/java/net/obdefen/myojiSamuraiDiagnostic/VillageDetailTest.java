package net.obdefen.myojiSamuraiDiagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import net.obdefen.stub.GameServerStandIn;
import net.obdefen.util.string.IneCrypt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** 国の詳細, reached from the main screen's country menu, with the game server stand-in running. */
public class VillageDetailTest extends GameTestBase {

    String uuid;

    @Before
    public void player() {
        GameServerStandIn.start();
        GameServerStandIn.reset();
        uuid = registerPlayer(1, 5);
        // The name and spouse given here are what the country status test expects as "テストさん" and
        // "伴侶 はな".
        GameServerStandIn.registerUser(uuid, "テスト", "1", "0", "はな");
    }

    /** Main screen, country menu, 国の詳細. */
    static VillageDetailActivity village() {
        MainActivity main = ItemsTest.main();
        main.findViewById(R.id.menuVillageImageButton).performClick();
        // Robolectric does not start the activity on click, so the intent is captured and checked
        // here, then used to build the screen with whatever extras the menu put on it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VillageDetailActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so views hold their initial
        // values when this returns.
        return Robolectric.buildActivity(VillageDetailActivity.class, intent).setup().get();
    }

    static void waitFor(BooleanSupplier done) {
        // Passes 10000 as the second argument to the inherited two-argument overload.
        waitFor(done, 10000);
    }

    static String text(VillageDetailActivity village, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) village.findViewById(id)).getText().toString();
    }

    /** The status upload the app makes, sent straight to the stand-in. */
    static void upload(String uuid, int quiz) throws Exception {
        try (InputStream in = new URL("http://localhost/myojiSamuraiDiagnosticWeb/gameStatusUpdate.htm?uuid=" + uuid
                + "&population=1&quiz=" + quiz).openStream()) {
            // The response is read to the end so the upload has finished before the next call.
            in.readAllBytes();
        }
    }

    @Test
    public void countryStatusShowsRankKobanConquestsStrengthAndRetainers() {
        MyojiSamuraiDiagnosticData data = MyojiSamuraiDiagnosticData.getInstance(context(), context().getAssets());
        MyojiSamuraiDiagnosticUserData user = MyojiSamuraiDiagnosticUserData.getInstance(context(), context().getAssets());
        // The local data is seeded before village(), because the screen reads it while being
        // created.
        user.insertItem(data.getItem(201), 1);
        user.fitItem(201, "1");
        user.insertItem(data.getItem(401), 1);
        user.insertItem(data.getItem(426), 2);
        user.insertCountry(2, "池須", "2", 1);
        user.insertResident("佐藤", 3, "4", "1", "0");
        user.insertQuestionHistory("1", 1, "1", "0");
        VillageDetailActivity village = village();
        assertEquals("池池家 テストさん", text(village, R.id.titleTextView));
        assertEquals("伴侶 はな", text(village, R.id.spouseNameTextView));
        assertTrue(text(village, R.id.spouseMessageTextView).matches("テストさん\n.+"));
        assertEquals("官位 官位 5", text(village, R.id.officialRankTextView));
        assertEquals("制圧数1", text(village, R.id.countriesTextView));
        assertEquals("攻撃力 20", text(village, R.id.powerRateOffenseTextView));
        assertEquals("防御力 20", text(village, R.id.powerRateDefenseTextView));
        assertEquals("5,000小判", text(village, R.id.pointsTextView));
        assertEquals("家臣数 3", text(village, R.id.populationTextView));
        assertEquals("正解数 1", text(village, R.id.quizTextView));
        assertEquals("レアアイテム2", text(village, R.id.itemCountsTextView));
    }

    @Test
    public void ownQuizRankingComesFromTheServerAndGoesIntoTheShareText() throws Exception {
        // With 50 correct answers for the other player against 7 for this one, the player ranks
        // second.
        GameServerStandIn.registerUser("other", "他", "2", "1", "");
        upload("other", 50);
        upload(uuid, 7);
        VillageDetailActivity village = village();
        waitFor(() -> text(village, R.id.quizRankingTextView).equals("クイズ正解ランキング 2位"));
        village.findViewById(R.id.twitterButton).performClick();
        // The share button starts an intent whose data URI carries the post body in its text query
        // parameter.
        String tweet = shadowOf(village).getNextStartedActivity().getData().getQueryParameter("text");
        assertTrue(tweet, tweet.contains("テストさんのランキング2位になりました！"));
    }

    @Test
    public void tickerAndBannerComeFromTheMakersPages() throws Exception {
        VillageDetailActivity village = village();
        View ticker = village.findViewById(R.id.infoTextView);
        View banner = village.findViewById(R.id.bannerButton);
        // Both views stay hidden until their pages have loaded, so the test polls until both are
        // shown.
        waitFor(() -> ticker.isShown() && banner.isShown());
        assertEquals("お知らせ3：テスト用のお知らせです", ((TextView) ticker).getText().toString());
        ticker.performClick();
        assertEquals("https://www.app-maker.example/news/3", shadowOf(village).getNextStartedActivity().getDataString());
        banner.performClick();
        assertEquals("https://company-site.example/banner/1", shadowOf(village).getNextStartedActivity().getDataString());
    }

    @Test
    public void countryPageOfThePlayersServerIdLoadsInTheWebView() throws Exception {
        int userId = Integer.parseInt(GameServerStandIn.user(uuid).get("userId"));
        VillageDetailActivity village = village();
        WebView web = village.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Only the part up to "&q=" is checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(
                "https://app-server.example/myojiSamuraiDiagnosticWeb/userCountryDetailAndroid.htm?userId=" + userId + "&q="));
    }

    @Test
    public void rewardedVideoGivesTwoHundredKobanWithAHistoryRow() throws Exception {
        VillageDetailActivity village = village();
        View reward = village.findViewById(R.id.rewardButton);
        waitFor(reward::isShown);
        reward.performClick();
        // Confirms the dialog; the reward is granted from posted main-looper work, so idle() must
        // run before the points are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // 5,000 starting koban plus the 200 reward gives 5,200, both in storage and on screen.
        assertEquals(5200L, IneCrypt.getInePoints(context()));
        assertEquals("5,200小判", text(village, R.id.pointsTextView));
        Map row = (Map) MyojiSamuraiDiagnosticUserData.getInstance(context(), context().getAssets()).getIneUseHistory().get(0);
        assertEquals("7", row.get("ine_use_kind"));
        assertEquals("小判チャンスプレゼント", row.get("item_name"));
        assertEquals(200L, row.get("ine"));
        assertEquals(5200L, row.get("current_ine"));
        // Once used, the reward button is hidden.
        assertFalse(reward.isShown());
    }

    @Test
    public void spouseImageLeadsBackToTheTitle() {
        VillageDetailActivity village = village();
        village.findViewById(R.id.spouseImageView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(TopActivity.class.getName(), shadowOf(village).getNextStartedActivity().getComponent().getClassName());
        // Going back to the title also finishes this screen.
        assertTrue(village.isFinishing());
    }
}
