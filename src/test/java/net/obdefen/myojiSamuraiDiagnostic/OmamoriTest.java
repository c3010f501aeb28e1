/*
 * Robolectric tests open each omamori screen in two ways: from the omamori list in ChargeActivity,
 * and from a button in the dialog of a famous retainer on FamousResidentListActivity. open checks
 * the ad bar beside the fragment container. select walks the help fragment's WebView link to the
 * selection fragment and back. The URL the selection page loads is then compared: the shop path
 * sends an empty surname, while the retainer path sends the encoded surname 山池 of 武将1, which setUp
 * places in the village history.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;

import net.obdefen.stub.GameServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The omamori screens: each opened from the koban shop's omamori list and from a famous retainer, its help and its selection. */
public class OmamoriTest extends GameTestBase {

    /**
     * get fetches URLs under this base, so GameServerStandIn must be answering there for the page
     * checks at the end of the tests.
     */
    static final String SERVER = "http://localhost/myojiSamuraiDiagnosticWeb/";

    @Before
    public void setUp() {
        GameServerStandIn.start();
        // A registered player is set up before the famous-retainer visit is recorded.
        registerPlayer(1, 0);
        // as ComeFamousActivity records the visit of 武将1 (surname 山池, id 1)
        MyojiSamuraiDiagnosticUserData.getInstance(context(), context().getAssets()).insertVillageHistory("武将1がやってきました", "20");
    }

    /** The koban shop's omamori list, item which (0 武将, 1 名字, 2 家紋). */
    static FragmentActivity fromShop(int which, Class<? extends FragmentActivity> screen) {
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        charge.findViewById(R.id.omamoriButton).performClick();
        // Picks the list entry by position from the latest alert dialog, which is the omamori list
        // the button just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return open(charge, screen);
    }

    /** The famous retainer 武将1's button in FamousResidentListActivity's dialog. */
    static FragmentActivity fromFamous(int button, Class<? extends FragmentActivity> screen) {
        FamousResidentListActivity famous = Robolectric.buildActivity(FamousResidentListActivity.class).setup().get();
        // setUp records a single visit, so item 0 of the list is 武将1.
        shadowOf((ListView) famous.findViewById(R.id.listView)).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return open(famous, screen);
    }

    static FragmentActivity open(Activity from, Class<? extends FragmentActivity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        FragmentActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling lets the activity commit its fragment before shown or select look it up.
        idle();
        // The ad bar is the second child of the container's parent; its first child is the AdView,
        // whose first child is the 広告 label. A change in this layout order makes these casts fail.
        ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container).getParent()).getChildAt(1);
        assertEquals("広告", ((TextView) ((AdView) bar.getChildAt(0)).getChildAt(0)).getText().toString());
        return activity;
    }

    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Checks the help page, follows its link and returns the URL the selection loads. */
    static String select(FragmentActivity activity, Class<?> help, String page, Class<?> selection) throws Exception {
        Fragment helpFragment = shown(activity);
        assertEquals(help, helpFragment.getClass());
        WebView webView = (WebView) helpFragment.getView();
        assertEquals("file:///android_asset/html/" + page, shadowOf(webView).getLastLoadedUrl());
        String html;
        try (InputStream in = context().getAssets().open("html/" + page)) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Finds the first href containing omamori.html; this is the link into the selection page.
        Matcher link = Pattern.compile("href=\"([^\"]*omamori\\.html[^\"]*)\"").matcher(html);
        assertTrue(link.find());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // other links, the page's own name among them, stay on the help
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/html/" + page));
        idle();
        assertSame(helpFragment, shown(activity));
        // The omamori link is claimed by the client and, after idling, replaces the help fragment
        // with the selection fragment.
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/html/" + link.group(1)));
        idle();
        Fragment selectFragment = shown(activity);
        assertEquals(selection, selectFragment.getClass());
        String url = shadowOf((WebView) selectFragment.getView()).getLastLoadedUrl();
        // Back returns to the help page
        activity.onBackPressed();
        idle();
        assertSame(helpFragment, shown(activity));
        return url;
    }

    /**
     * Opens a plain stream to the URL and reads the whole body as UTF-8.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void sengokuOmamoriFromShopAndFamousRetainer() throws Exception {
        // From the shop, no retainer is involved, so myojiKanji is empty and comeFamousId is 0.
        assertEquals(SERVER + "sengokuOmamori.htm?myojiKanji=&comeFamousId=0", select(fromShop(0, SengokuOmamoriActivity.class),
                HowToUseSengokuOmamoriFragment.class, "howToUseSengokuOmamori.html", SengokuOmamoriSelectFragment.class));
        String url = select(fromFamous(R.id.omamoriSengokuButton, SengokuOmamoriActivity.class),
                HowToUseSengokuOmamoriFragment.class, "howToUseSengokuOmamori.html", SengokuOmamoriSelectFragment.class);
        // From the retainer, myojiKanji is 山池 percent-encoded by Uri.encode, and comeFamousId is
        // 1, the id of 武将1.
        assertEquals(SERVER + "sengokuOmamori.htm?myojiKanji=" + Uri.encode("山池") + "&comeFamousId=1", url);
        assertTrue(get(url).contains("山池"));
    }

    @Test
    public void myojiOmamoriFromShopAndFamousRetainer() throws Exception {
        // Myoji omamori shares the help page and the selection fragment of the kamon screen;
        // kamonId stays empty on both paths.
        assertEquals(SERVER + "kamonOmamori.htm?kamonId=&myojiKanji=", select(fromShop(1, MyojiOmamoriActivity.class),
                HowToUseOmamoriFragment.class, "howToUseOmamori.html", KamonOmamoriSelectFragment.class));
        String url = select(fromFamous(R.id.omamoriMyojiButton, MyojiOmamoriActivity.class),
                HowToUseOmamoriFragment.class, "howToUseOmamori.html", KamonOmamoriSelectFragment.class);
        assertEquals(SERVER + "kamonOmamori.htm?kamonId=&myojiKanji=" + Uri.encode("山池"), url);
    }

    @Test
    public void kamonOmamoriFromShopAndFamousRetainer() throws Exception {
        assertEquals(SERVER + "kamonOmamori.htm?kamonId=&myojiKanji=", select(fromShop(2, KamonOmamoriActivity.class),
                HowToUseOmamoriFragment.class, "howToUseOmamori.html", KamonOmamoriSelectFragment.class));
        String url = select(fromFamous(R.id.omamoriKamonButton, KamonOmamoriActivity.class),
                HowToUseOmamoriFragment.class, "howToUseOmamori.html", KamonOmamoriSelectFragment.class);
        // Only myojiKanji changes from the shop path; the server's page for this URL is expected
        // to contain the surname.
        assertEquals(SERVER + "kamonOmamori.htm?kamonId=&myojiKanji=" + Uri.encode("山池"), url);
        assertTrue(get(url).contains("山池"));
    }
}
