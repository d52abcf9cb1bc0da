/*
 * Runs the launcher activity and checks where it routes. With no stored state it goes to
 * WelcomeActivity; with the Paper flag "isFirstTime" stored as "false" it goes to MainScreen. Both
 * tests share route(), which builds the splash, lets delayed main-looper work run and reads the
 * next intent the splash started.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import io.paperdb.Paper;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The program's start: the launcher routes a first launch to Welcome, a returning guest home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Builds SplashActivity through create, start and resume, then advances the main looper clock
     * by one second so that tasks posted with up to that delay run. It returns the full class name
     * of the started activity; the printed short name is only a log line. If nothing was started,
     * next is null and the call throws.
     */
    private static String route() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue("the splash screen closes behind the next one", splash.isFinishing());
        String landed = next.getComponent().getShortClassName();
        // A short class name can begin with a dot, so cutting after the last dot turns
        // ".WelcomeActivity" into "WelcomeActivity" for the log.
        System.out.println("route: SplashActivity -> " + landed.substring(landed.lastIndexOf('.') + 1));
        return next.getComponent().getClassName();
    }

    @Test
    public void firstLaunch() {
        // This test writes no Paper state, so the splash treats the start as a first launch.
        String landed = route();
        System.out.println("landed on " + landed);
        assertEquals(WelcomeActivity.class.getName(), landed);
    }

    @Test
    public void returningGuestGoesHome() {
        // Paper must be initialised with a context before book() can read or write the flag.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().write("isFirstTime", "false");
        // the manifest's lifecycle-process provider starts ProcessLifecycleOwner (AppOpenAdManager observes it);
        // Robolectric creates no manifest provider itself (robolectric#8461), so it is created here as Android would
        android.content.pm.ProviderInfo lifecycle = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.invoice.maker.generator.lifecycle-process", 0);
        // Checks that the resolved manifest entry really is the lifecycle initializer before
        // creating that provider with the entry's info.
        assertEquals(ProcessLifecycleOwnerInitializer.class.getName(), lifecycle.name);
        Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer.class).create(lifecycle);
        assertEquals(MainScreen.class.getName(), route());
        // Reaching at least STARTED shows that the created provider tied the process lifecycle to
        // the activities that route() ran.
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
    }
}
