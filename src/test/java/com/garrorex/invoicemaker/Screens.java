/*
 * Test helpers that drive activities under Robolectric: home follows the splash to MainScreen, tap
 * and the row helpers act on views, and open, openForResult and back pass intents and results
 * between screens the way the system would. Everything runs on the paused main looper, so each
 * step idles it to let posted work run. openForResult only peeks at the caller's queued request so
 * that back can later take it and deliver the screen's result.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.invoicemaker.classes.ClassCompany;
import com.garrorex.invoicemaker.roomDatabase.RoomDB;

import io.paperdb.Paper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the screen tests: the launcher route, taps, lists, results and polling the main looper. */
public final class Screens {

    private Screens() {
    }

    /** Paper keeps its book across tests of one JVM: start as a fresh install of a returning guest. */
    public static void returningGuest(Context context) {
        // Destroying the book first drops anything an earlier test stored; only the isFirstTime
        // entry is written back.
        Paper.init(context);
        Paper.book().destroy();
        Paper.book().write("isFirstTime", "false");
    }

    /** A business stored in Room under this name. */
    public static ClassCompany storeCompany(RoomDB db, String name) {
        ClassCompany company = new ClassCompany();
        company.setName(name);
        company.setId((int) db.companyDao().insert(company));
        return company;
    }

    /** The launcher's route for a returning user: Splash -> MainScreen. */
    public static MainScreen home() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of looper time lets the splash's pending work, including starting the next
        // screen, run before its intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        MainScreen screen = Robolectric.buildActivity(MainScreen.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return screen;
    }

    /** Taps past the screens' double-tap guard (click_time). */
    public static void tap(Activity screen, int id) {
        // Two seconds pass before the click so the click-time check sees enough time since any
        // earlier tap; the trailing idle runs the work the click posted.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lays a list out on a 1000 x 2000 screen. */
    public static void layout(RecyclerView list) {
        // RecyclerView creates row views only during layout; without measure and layout,
        // findViewByPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    /** Lays a list out and returns the row view at position. */
    public static View row(RecyclerView list, int position) {
        layout(list);
        // Only rows that fit in the 2000-pixel height are laid out; a position further down gives
        // null.
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static View row(Activity screen, int listId, int position) {
        return row((RecyclerView) screen.findViewById(listId), position);
    }

    /** Starts the screen that caller opened last, as the system would. */
    public static <T extends Activity> T open(Activity caller, Class<T> type) {
        return start(shadowOf(caller).getNextStartedActivity(), type);
    }

    /** Starts the screen that caller opened last for a result (left queued for {@link #back}). */
    public static <T extends Activity> T openForResult(Activity caller, Class<T> type) {
        return start(shadowOf(caller).peekNextStartedActivityForResult().intent, type);
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        // Fails at once if the caller started a different screen than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The screen finished: its result goes back to the caller that started it. */
    public static void back(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        // This takes the request that openForResult only peeked at, so each back pairs with one
        // such open.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (Retrofit answers arrive from OkHttp's thread); ~10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds with a 50 ms sleep, about ten seconds; each round idles the main
        // looper so callbacks posted from other threads get to run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
