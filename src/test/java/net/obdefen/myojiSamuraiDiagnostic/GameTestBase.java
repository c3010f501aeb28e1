package net.obdefen.myojiSamuraiDiagnostic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Shared set-up of the tests: the host's MediaPlayer, and the process-wide singletons reset
 * between tests (Robolectric keeps static state from one test to the next), with the timers of
 * the test's screens stopped so that none of them ticks into the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * Every activity created during the test, added by the lifecycle callback below, so that the
     * teardown can reach their timers.
     */
    final List<Activity> created = new ArrayList<>();

    @Before
    public void setUpHost() {
        // An hour long, so that no looping track (the BGM) comes round within a test: Robolectric's
        // MediaPlayer posts a looping track's next completion twice each time round, so a battle
        // played for half a minute of looper time would pile up about 2^30 events.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        ((Application) context()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // This also catches screens that Robolectric builds directly, not only those started
            // through an intent.
            public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    @After
    public void resetSingletons() throws Exception {
        for (Activity a : created) {
            // Only fields declared on the activity's own class are looked at, not inherited ones.
            // A field still null, because its timer was never started, is skipped.
            for (Field f : a.getClass().getDeclaredFields()) {
                if (f.getType() == Timer.class) {
                    f.setAccessible(true);
                    if (f.get(a) != null) ((Timer) f.get(a)).cancel();
                }
            }
        }
        // Each static field whose type is its own class is cleared, so the next test does not
        // reach an instance made over this test's context and database. Other static fields keep
        // their values.
        for (Class<?> c : new Class<?>[]{MyojiSamuraiDiagnosticData.class, MyojiSamuraiDiagnosticUserData.class, BgmManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences(context().getString(R.string.prefs_name), Context.MODE_PRIVATE);
    }

    /**
     * A registered player as UserRegistActivity leaves one: the uuid and profile stored, 5000
     * koban, the home country in the user database. The rank is given. The main screen's timed
     * events that a first tick would fire (the merchant, the login bonus) are set as done today.
     */
    static String registerPlayer(int country, int officeRank) {
        String uuid = java.util.UUID.randomUUID().toString();
        // loginBonusDate is today as an eight-digit yyyyMMdd number, the same form that main()
        // writes.
        prefs().edit().putString(context().getString(R.string.uuid), uuid).putString("nickname", "テスト")
                .putString("sex", "0").putString("spouseName", "はな").putInt("country", country)
                .putInt("officeRank", officeRank).putLong("bootTime", System.currentTimeMillis())
                .putInt("loginBonusDate", Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date())))
                .commit();
        // The koban are set through IneCrypt, not as a plain preference.
        net.obdefen.util.string.IneCrypt.setInePoints(context(), 5000L);
        // The home country's row in the game database supplies the head name and the area of the
        // user database row.
        java.util.Map row = MyojiSamuraiDiagnosticData.getInstance(context(), context().getAssets()).getCountry(country);
        MyojiSamuraiDiagnosticUserData.getInstance(context(), context().getAssets())
                .insertCountry(country, row.get("head_name").toString(), "1", Integer.parseInt(row.get("area").toString()));
        return uuid;
    }

    /** Runs the main looper until the condition holds, sleeping at most the given time in all. */
    static void waitFor(java.util.function.BooleanSupplier done, long millis) {
        // The condition is checked before each 25 ms sleep, and the looper is idled after it. With
        // millis 100 that is at most 4 sleeps, then one last check that fails the test.
        for (int slept = 0; slept < millis && !done.getAsBoolean(); slept += 25) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // The interrupt is turned into an unchecked exception, so callers need no throws
                // clause.
                throw new RuntimeException(e);
            }
            idle();
        }
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
