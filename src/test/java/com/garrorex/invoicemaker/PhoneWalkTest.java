/*
 * Walks a first launch on a 360 x 740 dp phone from the splash screen through sign-in, sign-up,
 * business registration and the home screen, ending in the invoice editor. Every step goes through
 * touch, which first draws about two seconds of frames, then checks that the view is visible, has
 * a size and lies inside the window, and only then taps its centre. Each new screen is taken from
 * the one before it with Screens.open, so the steps must run in this order. Earlier screens stay
 * alive, which lets the walk return to Welcome and Home.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.ViewPager;
import com.github.clans.fab.FloatingActionMenu;
import com.garrorex.invoicemaker.adddata.AddClientActivity;
import com.garrorex.invoicemaker.invoiceDetails.InvoiceDetailsActivity;
import com.invoice.maker.generator.R;
import io.paperdb.Paper;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** A phone of 360 x 740 dp: each control on the ways in from the launcher is shown, on the screen, and reached by a touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {

    /** Touches the middle of the view through its window, as a finger would (past the screens' click_time guard). */
    private static void touch(Activity screen, View view) {
        // The decor view is the root of the window; coordinates and touch events below are all
        // relative to it.
        View window = screen.getWindow().getDecorView();
        // frames for two seconds: animations and scrolls (a pager's page turn) run in draw
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 120 frames at 16 ms each come to 1920 ms of looper time.
        for (int i = 0; i < 120; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            window.draw(frame);
        }
        // getLocationInWindow gives window coordinates, the same space that dispatchTouchEvent on
        // the decor view uses.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Views without an id, such as tab children, are named by toString in failure messages.
        String name = view.getId() == View.NO_ID ? view.toString() : screen.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is shown", view.isShown());
        assertTrue(name + " is not 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " lies on the screen: " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight(), at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
        // The centre point, e.g. a view at 20,100 of size 200x48 is tapped at 120,124.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event, well within the long-press timeout, so
        // the gesture is a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click that the view posts on ACTION_UP, along with whatever that click
        // schedules.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Precondition: the id must resolve on the current content view, or the touch fails with a
     * null view.
     */
    private static void touch(Activity screen, int id) {
        touch(screen, screen.findViewById(id));
    }

    /**
     * The walk depends on a single test method because each step relies on the state left by the
     * one before.
     */
    @Test
    public void walkFromTheStart() {
        // first launch: Splash -> Welcome -> Sign in -> Sign up
        Paper.init(RuntimeEnvironment.getApplication());
        // Clearing the Paper book removes data saved by earlier runs, so the app sees a first
        // launch; Paper.init has to run before book().
        Paper.book().destroy();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets work the splash screen posted within the first second run before Welcome is
        // expected.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WelcomeActivity welcome = Screens.open(splash, WelcomeActivity.class);
        touch(welcome, R.id.welcomeLogin);
        SignIn signIn = Screens.open(welcome, SignIn.class);
        touch(signIn, R.id.et_email);
        // Focus shows that the tap reached the field itself and not a view on top of it.
        assertTrue(signIn.findViewById(R.id.et_email).hasFocus());
        touch(signIn, R.id.signInSignUp);
        Screens.open(signIn, SignUp.class);

        // Welcome -> Get started: the business's name, then its address page
        touch(welcome, R.id.welcomeGetStarted);
        MainActivity register = Screens.open(welcome, MainActivity.class);
        touch(register, R.id.companyInfoName);
        assertTrue(register.findViewById(R.id.companyInfoName).hasFocus());
        ((android.widget.EditText) register.findViewById(R.id.companyInfoName)).setText("Acme");
        touch(register, R.id.companyInfoNext);
        // Page index 1 is the address page that follows the name page.
        assertEquals(1, ((ViewPager) register.findViewById(R.id.mainActivityPagerView)).getCurrentItem());
        touch(register, R.id.companyAddressSkip);
        CongratulationsCompanyRegistrationActivity done = Screens.open(register, CongratulationsCompanyRegistrationActivity.class);
        touch(done, R.id.congratulationsCompanyRegisterCreateInvoice);

        // home: the drawer and a page, the filter, the tabs, then a new invoice from the menu button
        MainScreen home = Screens.open(done, MainScreen.class);
        touch(home, R.id.iv_drawer);
        touch(home, R.id.ll_client);
        assertEquals(home.getString(R.string.str_clients_capital), Screens.text(home, R.id.tv__screen_title));
        touch(home, R.id.iv_screen_icon_layout);
        AddClientActivity addClient = Screens.open(home, AddClientActivity.class);
        touch(addClient, R.id.addClientName);
        assertTrue(addClient.findViewById(R.id.addClientName).hasFocus());
        touch(addClient, R.id.addClientBack);
        assertTrue(addClient.isFinishing());
        touch(home, R.id.iv_drawer);
        touch(home, R.id.ll_history);
        touch(home, R.id.historyFilterIcon);
        // The filter's dim background is the check that the filter dialog opened, and GONE
        // afterwards is the check that it closed.
        assertEquals(View.VISIBLE, home.findViewById(R.id.mainScreenDialogBackground).getVisibility());
        touch(home, R.id.historyFilterClose);
        assertEquals(View.GONE, home.findViewById(R.id.mainScreenDialogBackground).getVisibility());
        // The tab layout's only direct child is the strip holding the tab views, so child 1 is the
        // second tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.invoicesTabLayout)).getChildAt(0);
        touch(home, tabs.getChildAt(1));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.invoicesPagerView)).getCurrentItem());
        touch(home, R.id.invoiceUpgradeToPro);
        UpgradeToProNew upgrade = Screens.open(home, UpgradeToProNew.class);
        touch(upgrade, R.id.upgradeToProBack);
        assertTrue(upgrade.isFinishing());
        // The menu is opened first so that the add-invoice item is shown when it is touched.
        touch(home, ((FloatingActionMenu) home.findViewById(R.id.mainScreenFabMenu)).getMenuIconView());
        touch(home, R.id.mainScreenAddInvoice);
        InvoiceDetailsActivity editor = Screens.open(home, InvoiceDetailsActivity.class);
        touch(editor, R.id.invoiceDetailsFrom);
        // The test only checks that some activity was started, not which one.
        assertTrue(shadowOf(editor).getNextStartedActivity() != null);
        touch(editor, R.id.invoiceDetailsBack);
        assertTrue(editor.isFinishing());
    }
}
