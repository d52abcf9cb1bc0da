/*
 * Robolectric tests drive the app's screens through the Screens helpers (home, tap, text). They
 * check what each action starts, shows or stores: started intents, the latest dialog, posted
 * notifications and values in the Paper book. Before each test, setUp calls Screens.returningGuest
 * on the application; after it, tearDown destroys the Paper book. Several tests idle the main
 * looper after an action and before the asserts that read its effects. getNextStartedActivity pops
 * one intent per call, newest first, so the order of those calls matters.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garrorex.invoicemaker.Screens.home;
import static com.garrorex.invoicemaker.Screens.text;
import static com.garrorex.invoicemaker.Screens.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.common.AppUtils;
import app.common.InvoiceState;
import app.database.AppDatabaseProvider;

import com.garrorex.invoicemaker.classes.ClassRoomInvoice;
import com.garrorex.invoicemaker.customDialogs.FollowUsFacebookDialog;
import com.garrorex.invoicemaker.customDialogs.NewUpdatesDialog;
import com.garrorex.invoicemaker.customDialogs.RateUsDialog;
import com.garrorex.invoicemaker.invoiceDetails.InvoiceDetailsActivity;
import com.garrorex.invoicemaker.layout.CloudMessagingService;
import com.garrorex.invoicemaker.roomDatabase.RoomDB;
import com.invoice.maker.generator.R;

import com.google.firebase.messaging.RemoteMessage;

import io.paperdb.Paper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The paywall over the real billing client (no store here), the invoice-count gate, the
 * follow-us reward, the rating screen, push messages and the quit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * The application from RuntimeEnvironment, used for strings, resources and system services.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Screens.returningGuest(context);
    }

    @After
    public void tearDown() {
        // Removes everything the test wrote to the Paper book, so the next test starts from
        // setUp's state alone.
        Paper.book().destroy();
    }

    /**
     * Inserts count invoices straight through the DAO, numbered INV-1 to INV-count with invoice
     * type 1. A count of 0 inserts nothing.
     */
    private static void storeInvoices(RoomDB db, int count) {
        for (int i = 1; i <= count; i++) {
            ClassRoomInvoice invoice = new ClassRoomInvoice();
            invoice.setNumber("INV-" + i);
            invoice.setInvoiceType(1);
            db.invoiceDao().insert(invoice);
        }
    }

    @Test
    public void paywallWithoutStoreLeavesUserUnpaid() {
        MainScreen screen = home();
        // A trial of two weeks reads "for 2 Weeks", the number once
        String trial = screen.buildTrialText("P2W").toString();
        assertTrue(trial, trial.endsWith(" " + context.getString(R.string.str_for) + " 2 "
                + context.getString(R.string.str_weeks_norma) + "\n"));
        tap(screen, R.id.invoiceUpgradeToPro);
        Intent paywall = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpgradeToProNew.class.getName(), paywall.getComponent().getClassName());

        UpgradeToProNew upgrade = Robolectric.buildActivity(UpgradeToProNew.class, paywall).setup().get();
        // Lets main-looper tasks due within one second run before the price fields are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The store is unavailable: no plan has a price, a chosen plan shows the placeholder
        assertEquals("", text(upgrade, R.id.upgradeToProMonthlyPrice));
        assertEquals("", text(upgrade, R.id.upgradeToProYearlyPrice));
        tap(upgrade, R.id.upgradeToProYearlyLayout);
        assertEquals("----------", text(upgrade, R.id.upgradeToProPurchase));
        // The button stays enabled without a price, so the tap below still reaches its click
        // handler.
        assertTrue(upgrade.findViewById(R.id.upgradeToProPurchase).isEnabled());

        // Buying starts no purchase flow and the user stays unpaid
        tap(upgrade, R.id.upgradeToProPurchase);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(upgrade).getNextStartedActivity());
        // The default passed to read is true, so this passes only if false is actually stored
        // under isSubscribedKey; a missing key would fail it.
        assertFalse(Paper.book().read(AppUtils.isSubscribedKey, true));
        assertFalse(InvoiceState.INSTANCE.getReadOnly());

        // Leaving unpaid answers RESULT_OK (the caller then offers free invoices)
        tap(upgrade, R.id.upgradeToProBack);
        assertTrue(upgrade.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
    }

    @Test
    public void guestAtInvoiceLimitGoesToPaywallAndFollowUsRaisesLimit() {
        // The limit is read before inserting, so the stored count equals it exactly. With a limit
        // of 3, INV-1 to INV-3 are stored.
        int max = AppUtils.INSTANCE.getMaxInvoices(context);
        storeInvoices(AppDatabaseProvider.getDatabase(context), max);
        MainScreen screen = home();

        tap(screen, R.id.mainScreenAddInvoice);
        ShadowActivity.IntentForResult forResult = shadowOf(screen).getNextStartedActivityForResult();
        Intent paywall = forResult.intent;
        assertEquals(UpgradeToProNew.class.getName(), paywall.getComponent().getClassName());
        // The paywall is started for a result with request code 60. receiveResult below delivers
        // that code's result to the home screen.
        assertEquals(60, forResult.requestCode);

        // Back from the paywall unpaid: the follow-us offer appears; following raises the limit
        shadowOf(screen).receiveResult(paywall, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof FollowUsFacebookDialog);
        assertTrue(offer.isShowing());
        // This id comes from com.garrorex.invoicemaker.R, not the imported
        // com.invoice.maker.generator.R.
        offer.findViewById(com.garrorex.invoicemaker.R.id.followUsFacebookDialogDone).performClick();
        assertFalse(offer.isShowing());
        // The follow link is started through the application, so it is read from the application's
        // shadow, not the activity's.
        Intent follow = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        int extra = context.getResources().getInteger(R.integer.number_of_extra_free_invoices);
        // With a limit of 3 and 2 extra free invoices, the new limit is 5, above the 3 stored, so
        // the next tap opens the editor.
        assertEquals(max + extra, AppUtils.INSTANCE.getMaxInvoices(context));

        // Now below the raised limit, the same button opens the editor
        tap(screen, R.id.mainScreenAddInvoice);
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(InvoiceDetailsActivity.class.getName(), editor.getComponent().getClassName());
    }

    @Test
    public void rateUsOpensStoreForRating() {
        MainScreen screen = home();
        tap(screen, R.id.ll_rateus);
        Intent rate = shadowOf(screen).getNextStartedActivity();
        assertEquals(RateUs.class.getName(), rate.getComponent().getClassName());

        // No looper idle follows setRating, so the store intent must be started directly by the
        // rating change.
        RateUs rateUs = Robolectric.buildActivity(RateUs.class, rate).setup().get();
        ((RatingBar) rateUs.findViewById(R.id.rating)).setRating(5f);
        // Latest first: the store page opens over the home screen
        Intent store = shadowOf(rateUs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market URI is built from the test application's own package name.
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        assertEquals(MainScreen.class.getName(),
                shadowOf(rateUs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateDialogBeforeShareUntilAnswered() {
        // InvoiceState.INSTANCE is one shared object, so it is reset before this test fills in the
        // draft.
        InvoiceState draft = InvoiceState.INSTANCE;
        draft.reset();
        draft.setInvoiceType(1);
        draft.setInvoiceNumber("INV-1");
        draft.getCompany().setName("Acme");
        draft.getCustomer().setName("Bob");
        Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Sharing (the step after the PDF is saved) first asks for a rating
        preview.dispatchAction("SHARE");
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateUsDialog);
        assertTrue(rate.isShowing());
        // While the rating dialog is open, sharing has started nothing.
        assertNull(shadowOf(preview).getNextStartedActivity());

        // "Not really" -> "OK, sure" sends feedback by mail and is not asked again
        assertEquals(View.GONE, rate.findViewById(R.id.rateUsGiveFeedbackLayout).getVisibility());
        rate.findViewById(R.id.notReallyButton).performClick();
        assertEquals(View.GONE, rate.findViewById(R.id.rateUsEnjoyingLayout).getVisibility());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.rateUsGiveFeedbackLayout).getVisibility());
        rate.findViewById(R.id.okSureButton).performClick();
        assertFalse(rate.isShowing());
        Intent mail = shadowOf(preview).getNextStartedActivity();
        // The started intent wraps the mail intent; its SENDTO action is read from the
        // EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_SENDTO, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        preview.dispatchAction("SHARE");
        // The latest dialog is still the answered one, so the second share showed no new rating
        // dialog and went straight to sending.
        assertEquals(rate, ShadowDialog.getLatestDialog());
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void pushMessagePostsNotificationOpeningWelcome() {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        // The gcm.n.* keys carry the notification part RemoteMessage reads; the title and body
        // must come back in the notification extras.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "New templates");
        data.putString("gcm.n.body", "Try them now");
        CloudMessagingService service = Robolectric.setupService(CloudMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // Android 8+ shows it only on an existing channel; Android 12+ needs an immutable intent
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // Robolectric's PendingIntent shadow reports whether the intent was created with
        // FLAG_IMMUTABLE.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        assertEquals("New templates", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try them now", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
        // A data-only message (no notification part) posts nothing, and doesn't crash
        Bundle dataOnly = new Bundle();
        dataOnly.putString("from", "sender");
        service.onMessageReceived(new RemoteMessage(dataOnly));
        // Still one notification: the data-only message added none.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void homeShowsWhatsNewOncePerVersionAndAsksToQuitOnBack() {
        home();
        Dialog whatsNew = ShadowDialog.getLatestDialog();
        assertTrue(whatsNew instanceof NewUpdatesDialog);
        assertTrue(whatsNew.isShowing());
        // Remote config's defaults ask for no update
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        whatsNew.findViewById(com.garrorex.invoicemaker.R.id.newUpdatesClose).performClick();
        assertFalse(whatsNew.isShowing());

        MainScreen screen = home();
        // The second home screen adds no dialog, so what's new is shown once per version.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        screen.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertEquals(context.getString(R.string.str_quit_app_sure),
                ((TextView) quit.findViewById(android.R.id.message)).getText().toString());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(quit.isShowing());
        assertFalse(screen.isFinishing());
    }
}
