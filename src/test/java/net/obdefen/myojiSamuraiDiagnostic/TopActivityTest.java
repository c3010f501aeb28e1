/*
 * Checks the title screen without a server: that the manifest's launcher resolves to TopActivity
 * and shows its title and buttons, that the music button toggles the stored setting and the
 * BgmManager player, and that the app-open ad loads at process start and shows when the app comes
 * to the foreground.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class TopActivityTest extends GameTestBase {

    @Test
    public void launcherOpensTheTitleScreenWithItsButtons() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        List<ResolveInfo> launchers = context().getPackageManager().queryIntentActivities(main, 0);
        // The first activity that answers the launcher intent in this package must be the title
        // screen.
        assertEquals(TopActivity.class.getName(), launchers.get(0).activityInfo.name);

        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        assertEquals("戦国クイズ", top.getTitle().toString());
        for (int id : new int[]{R.id.howToUseButton, R.id.preferenceButton, R.id.aboutButton, R.id.nextButton}) {
            assertTrue(((Button) top.findViewById(id)).isShown());
        }
        assertTrue(top.findViewById(R.id.musicButton).isShown());
    }

    @Test
    public void musicButtonTurnsTheTitleMusicOffAndOn() {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        BgmManager bgm = BgmManager.getInstance(top);
        // Title music is playing as soon as the screen is set up.
        assertNotNull(bgm.soundPlayer);
        assertTrue(bgm.soundPlayer.isPlaying());

        top.findViewById(R.id.musicButton).performClick();
        assertEquals("0", prefs().getString("music", "1"));
        // Turning music off stores "0" and releases the player entirely. Turning it back on stores
        // "1" and plays a new one.
        assertNull(bgm.soundPlayer);

        top.findViewById(R.id.musicButton).performClick();
        assertEquals("1", prefs().getString("music", "1"));
        assertTrue(bgm.soundPlayer.isPlaying());
    }

    @Test
    public void appOpenAdIsShownWhenTheAppComesToTheForeground() {
        MyojiSamuraiDiagnosticApplication app = (MyojiSamuraiDiagnosticApplication) context();
        // The phone's part: it runs the manifest's providers, ProcessLifecycleOwner's among them.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        idle();
        assertNotNull("the app-open ad is loaded at start", app.appOpenManager.appOpenAd);
        // create() and start() are called separately instead of setup(), so the ad is checked
        // right at start, before resume and before queued work runs.
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).create();
        controller.start();
        assertTrue(app.appOpenManager.isShowingAd);
        idle();
        // Once the queued work runs, the showing flag is cleared again.
        assertFalse(app.appOpenManager.isShowingAd);
    }
}
