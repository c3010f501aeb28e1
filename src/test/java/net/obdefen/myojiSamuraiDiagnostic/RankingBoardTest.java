/*
 * Checks the ranking list, ranking detail, board, board detail and comment form against
 * GameServerStandIn, which is started and reset before each test. Other players are registered on
 * the server and given figures through a real HTTP GET to gameStatusUpdate.htm. The screens then
 * load from that server off the main thread, so each check waits with waitFor for a new adapter,
 * title or dialog before it asserts. Helpers open a screen from the main menu, follow the started
 * intent, click dialog buttons and then idle(), and read row texts by inflating adapter views.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;

import net.obdefen.stub.GameServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Rankings and the board: each job from the main screen's ranking and board buttons, against the stand-in server. */
public class RankingBoardTest extends GameTestBase {

    String uuid;

    @Before
    public void server() {
        GameServerStandIn.start();
        // reset() after start() means counts such as comments().size() or isEmpty() only see what
        // this test posts.
        GameServerStandIn.reset();
        // The phone's part: it runs the manifest's providers, Picasso's among them.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The device-side player must exist before the server entry, because the server entry
        // reuses its uuid.
        uuid = registerPlayer(1, 2);
        GameServerStandIn.registerUser(uuid, "テスト", "1", "0", "はな");
    }

    /** Another player with a status upload as TopActivity sends it; figures are population, points, officialRank, quiz, countries, offense, defense, itemCounts. */
    static String player(String nickname, int country, long... f) throws Exception {
        // A fresh random id per call keeps players with the same nickname apart.
        String id = java.util.UUID.randomUUID().toString();
        GameServerStandIn.registerUser(id, nickname, Integer.toString(country), "1", "はな");
        status(id, f);
        return id;
    }

    static void status(String id, long... f) throws Exception {
        // Keys are paired with f by position, so f needs at least eight values or the loop throws.
        // For example, status(uuid, 50, 5500, 2, 30, 0, 40, 50, 0) sends population=50,
        // points=5500, officialRank=2, quiz=30, countries=0, offense=40, defense=50, itemCounts=0.
        String[] keys = {"population", "points", "officialRank", "quiz", "countries", "offense", "defense", "itemCounts"};
        StringBuilder q = new StringBuilder("http://localhost/myojiSamuraiDiagnosticWeb/gameStatusUpdate.htm?os=1&uuid=" + id);
        for (int i = 0; i < keys.length; i++) q.append('&').append(keys[i]).append('=').append(f[i]);
        // The server's reply body must be exactly "success", so a rejected upload fails the test
        // here instead of later.
        assertEquals("success", get(q.toString()));
    }

    static String get(String url) throws Exception {
        // try-with-resources closes the stream; the whole body is decoded as UTF-8 so Japanese
        // text compares correctly.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void waitFor(BooleanSupplier done) {
        waitFor(done, 5000);
    }

    /**
     * Unlike QuizTest.next, this one does not require the source screen to be finishing; callers
     * assert that themselves where it matters.
     */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The main screen's menu button, and the screen it opens with its first data loaded. */
    static <T extends Activity> T fromMain(int button, Class<T> screen) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // The menu buttons finish the main screen as they open the next one.
        assertTrue(main.isFinishing());
        T opened = next(main, screen);
        ListView list = opened.findViewById(R.id.listView);
        // The list has no adapter until the first answer arrives, so a non-null adapter marks the
        // first load as done.
        waitFor(() -> list.getAdapter() != null);
        return opened;
    }

    /** The board from the main screen's button, once its first page has come. */
    static ThreadViewActivity board() throws Exception {
        ThreadViewActivity board = fromMain(R.id.menuBbsImageButton, ThreadViewActivity.class);
        // The thread name is only filled in once the board's first page has come, so waiting on it
        // ensures the header fields are set too.
        waitFor(() -> text(board, R.id.threadNameTextView).length() > 0);
        return board;
    }

    /** A page button, and the list it loads. */
    static void page(ListView list, View button) throws Exception {
        // A load installs a new adapter, so a different reference means the new page has arrived;
        // if a click loads nothing, this wait does not end early.
        ListAdapter before = list.getAdapter();
        button.performClick();
        waitFor(() -> list.getAdapter() != before);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static String headName(int country) {
        return MyojiSamuraiDiagnosticData.getInstance(context(), context().getAssets()).getCountry(country).get("head_name").toString();
    }

    static String officeName(int rank) {
        return MyojiSamuraiDiagnosticData.getInstance(context(), context().getAssets()).getByRank(rank);
    }

    static void click(AlertDialog dialog, int button) {
        // idle() runs the work the click posted to the main looper before the caller inspects the
        // result.
        dialog.getButton(button).performClick();
        idle();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void rankingShowsRowsOwnRankImagesAndAdsForEachKind() throws Exception {
        // Own figures in key order: population 50, points 5500, officialRank 2, quiz 30, countries
        // 0, offense 40, defense 50, itemCounts 0.
        status(uuid, 50, 5500, 2, 30, 0, 40, 50, 0);
        // Player i (1 to 6) gets population 100 − i (99 down to 94), points 1000 × i, officialRank
        // 0, and i for every other figure.
        for (int i = 1; i <= 6; i++) player("p" + i, i + 1, 100 - i, 1000 * i, 0, i, i, i, i, i);
        RankingListActivity ranking = fromMain(R.id.menuRankingImageButton, RankingListActivity.class);
        ListView list = ranking.findViewById(R.id.listView);
        waitFor(() -> text(ranking, R.id.titleTextView).endsWith("位)"));
        // Own population 50 is below all six others (94 to 99), so the title shows 7位.
        assertEquals("ランキング(家臣数) (7位)", text(ranking, R.id.titleTextView));
        // Seven ranked players plus the ad at position 5 make eight entries, which puts the test
        // player at position 7.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("1位", rowText(list, 0, R.id.rankTextView));
        assertEquals(headName(2) + "家 (p1さん)", rowText(list, 0, R.id.nameTextView));
        assertEquals("家臣数99人", rowText(list, 0, R.id.descriptionTextView));
        assertTrue(row(list, 5) instanceof NativeAdView);
        assertEquals("広告", ((TextView) row(list, 5).findViewById(R.id.headlineTextView)).getText().toString());
        assertEquals("テスト", ((Map) list.getAdapter().getItem(7)).get("nickname"));
        ImageView image = row(list, 0).findViewById(R.id.imageView);
        // Row images arrive asynchronously through Picasso, whose provider @Before sets up, so the
        // drawable is awaited.
        waitFor(() -> image.getDrawable() != null);

        // The tab order ends with population, so the last click comes back to the first ranking.
        int[] tabs = {R.id.tabPointsButton, R.id.tabOfficialRankButton, R.id.tabQuizButton, R.id.tabAroundVillagesButton,
                R.id.tabOffenseButton, R.id.tabDefenseButton, R.id.tabItemCountsButton, R.id.tabPopulationButton};
        String[] titles = {"小判数", "官位", "累計正解数", "制圧数", "攻撃力", "防御力", "レアアイテム", "家臣数"};
        String[] firsts = {"6000小判", "官位 " + officeName(2),
                "累計正解数30", "制圧数6", "攻撃力40", "防御力50", "レアアイテム6", "家臣数99人"};
        // Each rank is worked out from the figures above. Points: 5500 is beaten only by p6's
        // 6000, giving 2位. Official rank 2 beats everyone's 0, giving 1位. Quiz 30, offense 40 and
        // defense 50 beat i ≤ 6, giving 1位. Countries and itemCounts 0 lose to 1 to 6, giving 7位.
        String[] ranks = {"2位", "1位", "1位", "7位", "1位", "1位", "7位", "7位"};
        for (int k = 0; k < tabs.length; k++) {
            ranking.findViewById(tabs[k]).performClick();
            String title = "ランキング(" + titles[k] + ") (" + ranks[k] + ")";
            waitFor(() -> text(ranking, R.id.titleTextView).equals(title));
            assertEquals(firsts[k], rowText(list, 0, R.id.descriptionTextView));
        }
    }

    @Test
    public void rankingPagesRunFromOneToFour() throws Exception {
        // 101 players with population 300 down to 200, plus the test player with population 1,
        // make 102 ranked players, so the test player is 102位.
        for (int i = 0; i < 101; i++) player("p" + i, 2, 300 - i, 0, 0, 0, 0, 0, 0, 0);
        status(uuid, 1, 0, 0, 0, 0, 0, 0, 0);
        RankingListActivity ranking = fromMain(R.id.menuRankingImageButton, RankingListActivity.class);
        ListView list = ranking.findViewById(R.id.listView);
        View next = ranking.findViewById(R.id.nextButton), previous = ranking.findViewById(R.id.previousButton);
        waitFor(() -> text(ranking, R.id.titleTextView).equals("ランキング(家臣数) (102位)"));
        // Page 1 has 100 ranked rows, and 100位 sits at the last index, 102, so three non-ranked
        // rows come before it.
        assertEquals(103, list.getAdapter().getCount());
        assertEquals("100位", rowText(list, 102, R.id.rankTextView));
        // The 100th player is p99, with population 300 − 99 = 201.
        assertEquals("家臣数201人", rowText(list, 102, R.id.descriptionTextView));
        // Previous is disabled on page 1; next is disabled only on page 4.
        assertFalse(previous.isEnabled());

        for (int p = 2; p <= 4; p++) {
            page(list, next);
            // Page 2 holds the last two ranked rows, 101位 and the test player's 102位; pages 3 and
            // 4 come back empty.
            assertEquals(p == 2 ? 2 : 0, list.getAdapter().getCount());
            assertTrue(previous.isEnabled());
            assertEquals(p < 4, next.isEnabled());
            if (p == 2) assertEquals("102位", rowText(list, 1, R.id.rankTextView));
            if (p == 2) assertEquals(headName(1) + "家 (テストさん)", rowText(list, 1, R.id.nameTextView));
        }
        for (int p = 3; p >= 1; p--) {
            page(list, previous);
            assertEquals(p > 1, previous.isEnabled());
            assertTrue(next.isEnabled());
        }
        // Paging back to page 1 brings the top row back.
        assertEquals("1位", rowText(list, 0, R.id.rankTextView));
    }

    @Test
    public void rankingRowOpensThatPlayersCountryPageAndFigures() throws Exception {
        for (int i = 1; i <= 5; i++) player("p" + i, i + 1, 100 - i, 1000 * i, 0, i, i, i, i, i);
        // p6b's population 90 is below the other five (95 to 99), so it is sixth and sits at
        // position 6, after the ad at 5.
        String sixth = player("p6b", 9, 90, 12345, 2, 7, 8, 9, 10, 11);
        RankingListActivity ranking = fromMain(R.id.menuRankingImageButton, RankingListActivity.class);
        ListView list = ranking.findViewById(R.id.listView);
        list.performItemClick(row(list, 5), 5, 5);
        // Clicking the ad row starts nothing.
        assertNull(shadowOf(ranking).getNextStartedActivity());
        list.performItemClick(row(list, 6), 6, 6);
        RankingListDetailActivity detail = next(ranking, RankingListDetailActivity.class);
        assertEquals(headName(9) + "家", text(detail, R.id.titleTextView));
        assertEquals("官位 " + officeName(2), text(detail, R.id.officialRankTextView));
        // Points are shown with a grouping comma, so 12345 reads "12,345小判".
        assertEquals("12,345小判", text(detail, R.id.pointsTextView));
        assertEquals("家臣数90", text(detail, R.id.populationTextView));
        assertEquals("クイズ正解数7", text(detail, R.id.quizTextView));
        assertEquals("制圧数8", text(detail, R.id.countriesTextView));
        assertEquals("攻撃力 9", text(detail, R.id.powerRateOffenseTextView));
        assertEquals("防御力 10", text(detail, R.id.powerRateDefenseTextView));
        assertEquals("レアアイテム11", text(detail, R.id.itemCountsTextView));
        // The WebView's last loaded URL is fetched again from the server, and the body must name
        // this player and their points.
        String page = get(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(page, page.contains("nickname: p6b") && page.contains("points: 12345"));
        // The row's map carries the server's userId for the player shown.
        assertEquals(GameServerStandIn.user(sixth).get("userId"), ((Map) list.getAdapter().getItem(6)).get("userId"));
    }

    @Test
    public void boardShowsItsTitleAndTenCommentsAPage() throws Exception {
        String other = player("p1", 2, 1, 0, 0, 0, 0, 0, 0, 0);
        for (int i = 1; i <= 12; i++) GameServerStandIn.postComment(other, "書き込み" + i);
        ThreadViewActivity board = board();
        ListView list = board.findViewById(R.id.listView);
        assertEquals("雑談掲示板", text(board, R.id.threadNameTextView));
        assertEquals("ルールを守って書き込んでください。", text(board, R.id.threadCommentTextView));
        // Ten comments a page, newest first: page 1 shows 書き込み12 down to 3, and page 2 shows 2 and
        // 1.
        assertEquals("戦国クイズ掲示板\n(1ページ)", text(board, R.id.titleTextView));
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("書き込み12", rowText(list, 0, R.id.commentTextView));
        // The author line shows the nickname, "(Android)" and a yyyy/MM/dd HH:mm:ss timestamp.
        assertTrue(rowText(list, 0, R.id.dateTextView).matches("投稿者:p1\\(Android\\) 投稿日時:\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        page(list, board.findViewById(R.id.nextButton));
        assertEquals("戦国クイズ掲示板\n(2ページ)", text(board, R.id.titleTextView));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("書き込み1", rowText(list, 1, R.id.commentTextView));
        // With no page 3, next is clicked without waiting, and the title stays at page 2.
        board.findViewById(R.id.nextButton).performClick();
        assertEquals("戦国クイズ掲示板\n(2ページ)", text(board, R.id.titleTextView));
        page(list, board.findViewById(R.id.previousButton));
        assertEquals("戦国クイズ掲示板\n(1ページ)", text(board, R.id.titleTextView));
        assertEquals("書き込み12", rowText(list, 0, R.id.commentTextView));
    }

    @Test
    public void searchWordShowsOnlyMatchingCommentsFromPageOne() throws Exception {
        String other = player("p1", 2, 1, 0, 0, 0, 0, 0, 0, 0);
        // Only i = 4, 8 and 12 get "合戦の話", so the search returns three rows, newest first.
        for (int i = 1; i <= 12; i++) GameServerStandIn.postComment(other, (i % 4 == 0 ? "合戦の話" : "雑談") + i);
        ThreadViewActivity board = fromMain(R.id.menuBbsImageButton, ThreadViewActivity.class);
        ListView list = board.findViewById(R.id.listView);
        page(list, board.findViewById(R.id.nextButton));
        EditText word = board.findViewById(R.id.searchWordEditText);
        word.setText("合戦");
        ListAdapter before = list.getAdapter();
        // The IME search action runs the search from page 2, and the result restarts at page 1.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter() != before);
        assertEquals("戦国クイズ掲示板\n(1ページ)", text(board, R.id.titleTextView));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("合戦の話12", rowText(list, 0, R.id.commentTextView));
        assertEquals("合戦の話4", rowText(list, 2, R.id.commentTextView));
    }

    @Test
    public void playerDeletesOwnComment() throws Exception {
        String other = player("p1", 2, 1, 0, 0, 0, 0, 0, 0, 0);
        GameServerStandIn.postComment(other, "他人の書き込み");
        // The own comment is posted last, so it is the top row; its id is kept to check the server
        // afterwards.
        int mine = GameServerStandIn.postComment(uuid, "自分の書き込み");
        ThreadViewActivity board = board();
        ListView list = board.findViewById(R.id.listView);
        assertEquals("自分の書き込み", rowText(list, 0, R.id.commentTextView));
        list.performItemClick(row(list, 0), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("コメントを削除しますか？", message(confirm));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        // After a successful delete a notice is shown, and its negative button reloads the list.
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("削除完了しました。"));
        ListAdapter before = list.getAdapter();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> list.getAdapter() != before);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("他人の書き込み", rowText(list, 0, R.id.commentTextView));
        // The deleted comment's id is checked to be gone from the server, not only from the list.
        for (Map<String, Object> c : GameServerStandIn.comments()) assertFalse(c.get("commentId").equals(mine));
    }

    @Test
    public void anothersCommentOffersTheirCountryNotDeletion() throws Exception {
        String other = player("p1", 9, 80, 4321, 2, 5, 6, 7, 8, 9);
        GameServerStandIn.postComment(other, "他人の書き込み");
        ThreadViewActivity board = board();
        ListView list = board.findViewById(R.id.listView);
        list.performItemClick(row(list, 0), 0, 0);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Another player's row offers their country page instead of deletion, and the comment
        // stays on the server.
        assertEquals("国情報を確認しますか？", message(offer));
        click(offer, DialogInterface.BUTTON_POSITIVE);
        ThreadViewDetailActivity detail = next(board, ThreadViewDetailActivity.class);
        waitFor(() -> text(detail, R.id.titleTextView).equals(headName(9) + "家 p1さん"));
        assertEquals("官位 " + officeName(2), text(detail, R.id.officialRankTextView));
        assertEquals("4,321小判", text(detail, R.id.pointsTextView));
        assertEquals("家臣数80", text(detail, R.id.populationTextView));
        assertEquals("クイズ正解数5", text(detail, R.id.quizTextView));
        assertEquals("制圧数6", text(detail, R.id.countriesTextView));
        assertEquals("攻撃力 7", text(detail, R.id.powerRateOffenseTextView));
        assertEquals("防御力 8", text(detail, R.id.powerRateDefenseTextView));
        String page = get(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(page, page.contains("nickname: p1") && page.contains("points: 4321"));
        assertEquals(1, GameServerStandIn.comments().size());
    }

    @Test
    public void boardWithoutAnswerReportsNoDeletionAndKeepsNoOldRows() throws Exception {
        String other = player("p1", 2, 1, 0, 0, 0, 0, 0, 0, 0);
        for (int i = 1; i <= 11; i++) GameServerStandIn.postComment(other, "書き込み" + i);
        // Eleven other comments plus the own one at the top make twelve, so a second page exists.
        GameServerStandIn.postComment(uuid, "自分の書き込み");
        ThreadViewActivity board = board();
        ListView list = board.findViewById(R.id.listView);
        list.performItemClick(row(list, 0), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Stopping the server before confirming makes the delete request fail.
        GameServerStandIn.stop();
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        assertEquals("削除できませんでした。再度お試しください。", message(ShadowAlertDialog.getLatestAlertDialog()));
        // All twelve comments are still in the server's store after the failed delete.
        assertEquals(12, GameServerStandIn.comments().size());

        board.findViewById(R.id.nextButton).performClick();
        // A page load with the server down leaves the list empty instead of keeping page 1's rows;
        // a further next click leaves the title at page 2.
        waitFor(() -> list.getCount() == 0);
        board.findViewById(R.id.nextButton).performClick();
        assertEquals("戦国クイズ掲示板\n(2ページ)", text(board, R.id.titleTextView));
    }

    @Test
    public void detailScreensKeepTheirPlayerWhenRecreated() throws Exception {
        String other = player("p1", 9, 80, 4321, 2, 5, 6, 7, 8, 9);
        String userId = GameServerStandIn.user(other).get("userId");
        // The ranking detail reads a HashMap of string figures from the "rankingMap" extra, while
        // the board detail takes an int "userId" and loads the rest itself.
        HashMap<String, String> entry = new HashMap<>(Map.of("country", "9", "countries", "6", "offense", "7", "defense", "8", "points", "4321", "userId", userId));
        Intent toRanking = new Intent(context(), RankingListDetailActivity.class).putExtra("rankingMap", entry);
        RankingListDetailActivity ranking = Robolectric.buildActivity(RankingListDetailActivity.class, toRanking).setup().recreate().get();
        assertEquals(headName(9) + "家", text(ranking, R.id.titleTextView));
        assertEquals("4,321小判", text(ranking, R.id.pointsTextView));

        Intent toBoard = new Intent(context(), ThreadViewDetailActivity.class).putExtra("userId", Integer.parseInt(userId));
        ActivityController<ThreadViewDetailActivity> detail = Robolectric.buildActivity(ThreadViewDetailActivity.class, toBoard).setup();
        waitFor(() -> text(detail.get(), R.id.titleTextView).equals(headName(9) + "家 p1さん"));
        // After recreation the board detail loads again, so the title is awaited once more.
        ThreadViewDetailActivity again = detail.recreate().get();
        waitFor(() -> text(again, R.id.titleTextView).equals(headName(9) + "家 p1さん"));
    }

    @Test
    public void countryPageClosedBeforeItsAnswerShowsNoNotice() {
        List<Runnable> held = new ArrayList<>();
        // AsyncTask bodies are collected instead of run, so the page's request is held until after
        // the close button is clicked.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // userId 999 is not registered on the server.
        Intent intent = new Intent(context(), ThreadViewDetailActivity.class).putExtra("userId", 999);
        ThreadViewDetailActivity detail = Robolectric.buildActivity(ThreadViewDetailActivity.class, intent).setup().get();
        Dialog spinner = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.closeButton).performClick();
        // Running the held work after closing must hide the loading dialog and open no new one;
        // the latest dialog stays the spinner.
        held.forEach(Runnable::run);
        idle();
        assertFalse(spinner.isShowing());
        assertSame(spinner, ShadowDialog.getLatestDialog());
    }

    /** The board's write button, a comment typed, posted and confirmed; the dialog that answers. */
    static AlertDialog post(ThreadCommentCreateActivity create, String comment) throws Exception {
        ((EditText) create.findViewById(R.id.commentEditText)).setText(comment);
        // The post button always asks for confirmation first, even for an empty comment.
        create.findViewById(R.id.postButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("この内容で投稿します。よろしいですか？", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends only on a showing dialog that is neither the confirmation nor a
        // ProgressDialog, i.e. the answer to the post.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static ThreadCommentCreateActivity openCommentForm() throws Exception {
        ThreadViewActivity board = fromMain(R.id.menuBbsImageButton, ThreadViewActivity.class);
        board.findViewById(R.id.createThreadCommentButton).performClick();
        // Opening the form finishes the board.
        assertTrue(board.isFinishing());
        return next(board, ThreadCommentCreateActivity.class);
    }

    @Test
    public void postedCommentAppearsOnTheBoard() throws Exception {
        ThreadCommentCreateActivity create = openCommentForm();
        AlertDialog done = post(create, "よろしくお願いします");
        assertEquals("投稿完了しました。", message(done));
        click(done, DialogInterface.BUTTON_NEGATIVE);
        // After the completion notice is dismissed, the form finishes and starts the board again,
        // which shows the new comment.
        assertTrue(create.isFinishing());
        ThreadViewActivity board = next(create, ThreadViewActivity.class);
        ListView list = board.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("よろしくお願いします", rowText(list, 0, R.id.commentTextView));
        // The comment is credited to the test player's nickname.
        assertTrue(rowText(list, 0, R.id.dateTextView).startsWith("投稿者:テスト(Android)"));
    }

    @Test
    public void emptyCommentIsNotPosted() throws Exception {
        ThreadCommentCreateActivity create = openCommentForm();
        AlertDialog notice = post(create, "");
        assertEquals("本文を入力してください", message(notice));
        // An empty comment reaches no server, and the form stays open.
        assertTrue(GameServerStandIn.comments().isEmpty());
        assertFalse(create.isFinishing());
    }
}
