/*
 * Exercises MainScreen in guest mode against the Room database from AppDatabaseProvider and the
 * shared InvoiceState singleton. Each test stores companies, clients, items and documents through
 * the DAOs, builds MainScreen and advances the main looper so the pages load. It then drives rows,
 * dialogs, spinners and date pickers through their views. Results are read from the pager's two
 * pages (invoices at child 0, estimates at child 1), from started intents and from the database.
 * setUp prepares a returning guest, and tearDown destroys the Paper book so no stored flag carries
 * into the next test.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.garrorex.invoicemaker.Screens.layout;
import static com.garrorex.invoicemaker.Screens.storeCompany;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.invoice.maker.generator.R;

import app.common.InvoiceState;
import app.database.AppDatabaseProvider;

import com.garrorex.invoicemaker.classes.ClassClient;
import com.garrorex.invoicemaker.classes.ClassCompany;
import com.garrorex.invoicemaker.adddata.AddCompanyActivity;
import com.garrorex.invoicemaker.classes.ClassInvoiceItem;
import com.garrorex.invoicemaker.classes.ClassInvoicePayment;
import com.garrorex.invoicemaker.classes.ClassRoomInvoice;
import com.garrorex.invoicemaker.invoiceDetails.AddItemInvoiceActivity;
import com.garrorex.invoicemaker.invoiceDetails.InvoiceDetailsActivity;
import com.garrorex.invoicemaker.roomDatabase.RoomDB;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home screen in guest mode: the drawer's entries exist, the invoice and estimate pages list
 * the stored documents of their type, and a tap opens the editor with the document loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The application context, set in setUp; every test reaches the same database through it.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs before every test, so each MainScreen build opens in guest mode rather than the
        // first-launch flow.
        Screens.returningGuest(context);
    }

    @After
    public void tearDown() {
        // Paper keeps its book across tests in one run: leave no stored state behind
        Paper.book().destroy();
    }

    /**
     * Both pager pages use the same id for their history list, so the page view passed in decides
     * which list is returned.
     */
    private static RecyclerView visibleList(View page) {
        return page.findViewById(R.id.historyRecyclerView);
    }

    @Test
    public void homeListsStoredInvoicesAndOpensOne() {
        RoomDB db = AppDatabaseProvider.getDatabase(context);
        ClassCompany company = storeCompany(db, "Acme");
        ClassClient client = new ClassClient();
        client.setName("Bob");
        client.setCompanyId(company.getId());
        // insert returns the new row id as a long; it is cast and stored back so that later
        // documents can point at this client.
        client.setId((int) db.clientDao().insert(client));
        for (int i = 1; i <= 2; i++) {
            ClassRoomInvoice invoice = new ClassRoomInvoice();
            invoice.setNumber("INV-" + i);
            // Type 1 documents land on the invoice page and type 2 on the estimate page, as the
            // page counts asserted below show.
            invoice.setInvoiceType(1);
            // Dates of 1e9 ms and 2e9 ms make INV-2 the later invoice, so it must be listed first.
            invoice.setInvoicedate(new Date(1_000_000_000L * i));
            invoice.setCompany(company.getId());
            invoice.setCustomer(client.getId());
            invoice.setId((int) db.invoiceDao().insert(invoice));
        }
        ClassRoomInvoice estimate = new ClassRoomInvoice();
        estimate.setNumber("EST-1");
        estimate.setInvoiceType(2);
        estimate.setCompany(company.getId());
        estimate.setCustomer(client.getId());
        db.invoiceDao().insert(estimate);

        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Setup resumes the activity; idling one second lets the posted page loading finish before
        // any assertion.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The drawer menu was injected into the screen
        assertNotNull(screen.findViewById(R.id.ll_settings));
        assertNotNull(screen.findViewById(R.id.drawerPurchaseText));

        ViewPager pager = screen.findViewById(R.id.invoicesPagerView);
        assertEquals(2, pager.getAdapter().getCount());
        RecyclerView invoices = visibleList(pager.getChildAt(0));
        // The estimate stored above is left out of this count because it belongs to the second
        // page.
        assertEquals(2, invoices.getAdapter().getItemCount());
        // Both pages counted their documents (MainScreen's document limit reads these)
        assertEquals(2, InvoiceState.INSTANCE.getPageSize());
        assertEquals(1, InvoiceState.INSTANCE.getPaperSize());

        // Newest first
        layout(invoices);
        View first = invoices.getLayoutManager().findViewByPosition(0);
        assertEquals("#INV-2", ((TextView) first.findViewById(R.id.rvInvoiceNumberValue)).getText().toString());

        // The template previews (NewUpdatesDialog) set both columns on; an invoice with neither turns them off
        InvoiceState.INSTANCE.setHasDiscount(true);
        InvoiceState.INSTANCE.setHasTax(true);
        first.performClick();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so each call sees a later start.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InvoiceDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("INV-2", InvoiceState.INSTANCE.getInvoiceNumber());
        assertFalse(InvoiceState.INSTANCE.getHasDiscount() || InvoiceState.INSTANCE.getHasTax());
        assertTrue(InvoiceState.INSTANCE.getMode().contains("edit"));
    }

    @Test
    public void longPressDeletesAnInvoice() {
        RoomDB db = AppDatabaseProvider.getDatabase(context);
        ClassCompany company = storeCompany(db, "Acme");
        ClassClient client = new ClassClient();
        client.setName("Bob");
        client.setId((int) db.clientDao().insert(client));
        ClassRoomInvoice invoice = new ClassRoomInvoice();
        invoice.setNumber("INV-9");
        invoice.setCompany(company.getId());
        invoice.setCustomer(client.getId());
        db.invoiceDao().insert(invoice);

        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pager = screen.findViewById(R.id.invoicesPagerView);
        RecyclerView invoices = visibleList(pager.getChildAt(0));
        layout(invoices);
        assertEquals(1, invoices.getAdapter().getItemCount());

        // A long press opens the delete dialog; idling lets it show before getLatestDialog reads
        // it.
        invoices.getLayoutManager().findViewByPosition(0).performLongClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.deleteInvoiceDelete).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, db.invoiceDao().getAll().size());
        // The list is looked up again from the page, so the assertion reads the adapter as the
        // page holds it after the delete.
        assertEquals(0, visibleList(pager.getChildAt(0)).getAdapter().getItemCount());
        // With no invoices left, the page shows its empty layout.
        assertEquals(View.VISIBLE, pager.getChildAt(0).findViewById(R.id.historyNoInvoiceLayout).getVisibility());
    }

    @Test
    public void ownersPagePlusOpensAddCompanyBelowTheLimit() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Two seconds of idling let all delayed startup work run before the owners page is opened.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen.findViewById(R.id.ll_from).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Clears the starts made during setup and the page switch, so the intent asserted next can
        // only come from the plus icon.
        shadowOf(screen).clearNextStartedActivities();
        // This test stores no company, so the count stays below the limit and the tap goes on to
        // AddCompanyActivity.
        screen.findViewById(R.id.iv_screen_icon_layout).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AddCompanyActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void adjustStockAndDeletePutsTheItemsBack() {
        RoomDB db = AppDatabaseProvider.getDatabase(context);
        ClassCompany company = storeCompany(db, "Acme");
        ClassClient client = new ClassClient();
        client.setName("Bob");
        client.setId((int) db.clientDao().insert(client));
        ClassInvoiceItem saved = new ClassInvoiceItem();
        saved.setName("Widget");
        // The catalogue holds 5 Widgets before the invoice is deleted.
        saved.setQuantity(5);
        saved.setCompanyId(company.getId());
        saved.setId((int) db.itemDao().insert(saved));
        ClassRoomInvoice invoice = new ClassRoomInvoice();
        invoice.setNumber("INV-3");
        invoice.setCompany(company.getId());
        invoice.setCustomer(client.getId());
        ArrayList<ClassInvoiceItem> lines = new ArrayList<>();
        ClassInvoiceItem line = new ClassInvoiceItem();
        line.setName("Widget");
        line.setId(saved.getId());
        // The invoice line reuses the catalogue id, so its count of 2 can be returned to that
        // stored item.
        line.setCount(2);
        lines.add(line);
        ClassInvoiceItem gone = new ClassInvoiceItem();
        gone.setName("Gadget");
        // Adding 100 to the id gives one that no stored item has, so the adjust screen finds no
        // catalogue entry for the Gadget.
        gone.setId(saved.getId() + 100);
        gone.setCount(1);
        lines.add(gone);
        invoice.setItem(lines);
        db.invoiceDao().insert(invoice);

        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pager = screen.findViewById(R.id.invoicesPagerView);
        RecyclerView invoices = visibleList(pager.getChildAt(0));
        layout(invoices);
        invoices.getLayoutManager().findViewByPosition(0).performLongClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteInvoiceAdjustAndDelete).performClick();
        ShadowLooper.idleMainLooper();

        // The adjust screen is started for a result; this request intent is also needed later to
        // deliver the result back.
        Intent adjust = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AdjustStockActivity.class.getName(), adjust.getComponent().getClassName());
        assertEquals("Acme", adjust.getStringExtra("CompanyName"));
        // Both invoice lines were copied into the shared state for the adjust screen to list.
        assertEquals(2, InvoiceState.INSTANCE.getItems().size());

        // The Widget is still in the catalogue and can be ticked; the Gadget was removed from it and
        // must be added again (AddItemInvoiceActivity) before it can be ticked
        AdjustStockActivity adjustScreen = Robolectric.buildActivity(AdjustStockActivity.class, adjust).setup().get();
        RecyclerView rows = adjustScreen.findViewById(R.id.adjustStockItemsRecyclerView);
        layout(rows);
        CheckBox gadget = rows.getLayoutManager().findViewByPosition(1).findViewById(R.id.adjustStockRowCheckBox);
        gadget.setChecked(true);
        // Ticking a line with no catalogue entry is refused, so the box stays clear.
        assertFalse(gadget.isChecked());
        // Adding it again offers no stock figure (-5 is only the deleted mark)
        rows.getLayoutManager().findViewByPosition(1).findViewById(R.id.adjustDeletedStockRowAddItem).performClick();
        AddItemInvoiceActivity readd = Robolectric.buildActivity(AddItemInvoiceActivity.class,
                shadowOf(adjustScreen).getNextStartedActivity()).setup().get();
        // The re-add form opens with an empty quantity rather than showing the mark kept for a
        // deleted line.
        assertEquals("", ((EditText) readd.findViewById(R.id.addItemInvoiceQunatity)).getText().toString());
        CheckBox widget = rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.adjustStockRowCheckBox);
        widget.setChecked(true);
        assertTrue(widget.isChecked());
        // Its row recycled for the Gadget shows no tick, and shows it again back on the Widget
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(holder, 1);
        assertFalse(widget.isChecked());
        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(holder, 0);
        assertTrue(widget.isChecked());
        // Done finishes the adjust screen with a result code and intent.
        adjustScreen.findViewById(R.id.adjustStockDone).performClick();
        assertTrue(adjustScreen.isFinishing());
        // The two activities were built apart, so the result is handed back to MainScreen by hand,
        // together with the request that started it.
        shadowOf(screen).receiveResult(adjust, shadowOf(adjustScreen).getResultCode(), shadowOf(adjustScreen).getResultIntent());
        ShadowLooper.idleMainLooper();

        // The invoice itself is deleted once the adjusted stock is applied.
        assertEquals(0, db.invoiceDao().getAll().size());
        // The Widget holds its 5 plus the invoice's 2
        assertEquals(7, db.itemDao().getAll().get(0).getQuantity());
    }

    /** Acme with clients Bob and Carol: INV-1 (Bob, 120.00 with 50.00 due), INV-2 (Carol, paid), EST-1 (Bob). */
    private void storeTwoInvoicesAndAnEstimate() {
        RoomDB db = AppDatabaseProvider.getDatabase(context);
        ClassCompany company = storeCompany(db, "Acme");
        // Holds the row ids of the two clients so the documents below can point at them.
        int[] clients = new int[2];
        String[] names = {"Bob", "Carol"};
        for (int i = 0; i < 2; i++) {
            ClassClient client = new ClassClient();
            client.setName(names[i]);
            client.setCompanyId(company.getId());
            clients[i] = (int) db.clientDao().insert(client);
        }
        // Passes 1 and 2 store invoices; pass 3 stores the estimate with type 2.
        for (int i = 1; i <= 3; i++) {
            ClassRoomInvoice doc = new ClassRoomInvoice();
            doc.setNumber(i == 3 ? "EST-1" : "INV-" + i);
            doc.setInvoiceType(i == 3 ? 2 : 1);
            doc.setInvoicedate(new Date(1_000_000_000L * i));
            doc.setCompany(company.getId());
            // Only INV-2 goes to the second client; INV-1 and the estimate go to the first.
            doc.setCustomer(clients[i == 2 ? 1 : 0]);
            // Every document totals 120.00; only INV-1 keeps 50.00 due, the others are fully paid.
            doc.setPaid(new ClassInvoicePayment(120.0, new ArrayList<>(), 120.0, i == 1 ? 50.0 : 0.0));
            db.invoiceDao().insert(doc);
        }
    }

    /**
     * Opens the date picker behind the given field, sets the date and presses OK. The month is
     * zero-based as in DatePicker, so 5 means June.
     */
    private static void pickDate(MainScreen screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void filterPanelNarrowsTheInvoicesAndRejectsReversedDates() {
        storeTwoInvoicesAndAnEstimate();
        RoomDB db = AppDatabaseProvider.getDatabase(context);
        // A second company with its own two clients, so switching the company spinner must reload
        // the client spinner with a different list.
        ClassCompany other = storeCompany(db, "Other Co");
        for (String name : new String[] {"Dave", "Erin"}) {
            ClassClient client = new ClassClient();
            client.setName(name);
            client.setCompanyId(other.getId());
            db.clientDao().insert(client);
        }
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pager = screen.findViewById(R.id.invoicesPagerView);
        View invoicesPage = pager.getChildAt(0);
        View estimatesPage = pager.getChildAt(1);
        assertEquals(2, visibleList(invoicesPage).getAdapter().getItemCount());
        assertEquals(1, visibleList(estimatesPage).getAdapter().getItemCount());

        // The page's filter icon opens MainScreen's panel: company Acme, then its client Carol
        invoicesPage.findViewById(R.id.historyFilterIcon).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mainScreenDialogBackground).getVisibility());
        Spinner companies = screen.findViewById(R.id.mainScreenDialogFilterInvoicesFromSpinner);
        // Position 0 is the no-filter entry, as the later reset to 0 shows, so Acme sits at
        // position 1.
        companies.setSelection(1);
        ShadowLooper.idleMainLooper();
        Spinner clients = screen.findViewById(R.id.mainScreenDialogFilterInvoicesBillToSpinner);
        assertEquals("Carol", clients.getItemAtPosition(2));
        clients.setSelection(2);
        ShadowLooper.idleMainLooper();
        // Another business reloads the client spinner and drops Carol from the filter
        companies.setSelection(2);
        ShadowLooper.idleMainLooper();
        // Switching the company also clears the stored client filter, so a client from another
        // company cannot remain selected.
        assertEquals(0, screen.getFilterClientId());
        assertEquals(0, clients.getSelectedItemPosition());
        // Acme and the second client are picked again, because the switch above cleared the client
        // choice.
        companies.setSelection(1);
        ShadowLooper.idleMainLooper();
        clients.setSelection(2);
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.mainScreenDialogFilterInvoicesDone).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, screen.findViewById(R.id.mainScreenDialogBackground).getVisibility());
        RecyclerView invoices = visibleList(invoicesPage);
        // Only INV-2 belongs to the second client, so one invoice remains.
        assertEquals(1, invoices.getAdapter().getItemCount());
        layout(invoices);
        assertEquals("#INV-2", ((TextView) invoices.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.rvInvoiceNumberValue)).getText().toString());
        // Only the page that asked is filtered
        assertEquals(1, visibleList(estimatesPage).getAdapter().getItemCount());

        // A from-date after the to-date: MainScreen's date error, the panel stays, the list is unchanged
        invoicesPage.findViewById(R.id.historyFilterIcon).performClick();
        // A from-date of 20 June 2024 after a to-date of 10 June 2024 is a reversed range.
        pickDate(screen, R.id.mainScreenDialogFilterInvoicesFromDate, 2024, 5, 20);
        pickDate(screen, R.id.mainScreenDialogFilterInvoicesToDate, 2024, 5, 10);
        screen.findViewById(R.id.mainScreenDialogFilterInvoicesDone).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(screen.getString(R.string.str_from_date_must_be_less),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mainScreenDialogBackground).getVisibility());
        // The rejected range leaves the earlier client filter and its one row in place.
        assertEquals(1, visibleList(invoicesPage).getAdapter().getItemCount());

        // Carol's invoice is paid: "Unpaid" leaves none, with the no-match message
        invoicesPage.findViewById(R.id.historyUnpaidButton).performClick();
        ShadowLooper.idleMainLooper();
        // The only invoice left after the client filter has nothing due, so the unpaid filter
        // removes it.
        assertEquals(0, visibleList(invoicesPage).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, invoicesPage.findViewById(R.id.historyNoInvoiceFilterLayout).getVisibility());
    }

    /** Taps a row's reminder icon and returns the text of the message the chooser offers to the mail app. */
    private static String sharedText(MainScreen screen, RecyclerView list, int row) {
        list.getLayoutManager().findViewByPosition(row).findViewById(R.id.rvReminder).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", sent.getPackage());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void reminderIconSharesReminderThanksAndFollowUp() {
        storeTwoInvoicesAndAnEstimate();
        // A mail app that takes plain text
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.google.android.gm";
        mail.activityInfo.name = "com.google.android.gm.ComposeActivity";
        // Registers a plain-text send handler under that package, so the package manager can
        // resolve the send that the reminder builds.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, mail);

        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pager = screen.findViewById(R.id.invoicesPagerView);
        RecyclerView invoices = visibleList(pager.getChildAt(0));
        layout(invoices);

        // Newest first: INV-2 (paid) above INV-1 (50.00 of 120.00 due)
        String reminder = sharedText(screen, invoices, 1);
        // Row 1 is INV-1, the older invoice, which still has money due.
        assertTrue(reminder, reminder.contains("# INV-1"));
        // 120.00 is the total, 70.00 the amount paid (120.00 minus 50.00) and 50.00 the amount
        // still due.
        assertTrue(reminder, reminder.contains("120.00") && reminder.contains("70.00") && reminder.contains("50.00"));
        String thanks = sharedText(screen, invoices, 0);
        // A fully paid invoice gets a thank-you message that starts with the string resource and
        // the invoice number.
        assertTrue(thanks, thanks.startsWith(screen.getString(R.string.str_thank_you_for_clearing_payment) + " INV-2"));

        RecyclerView estimates = visibleList(pager.getChildAt(1));
        layout(estimates);
        String followUp = sharedText(screen, estimates, 0);
        // The estimate's follow-up names its number and the company.
        assertTrue(followUp, followUp.contains(" EST-1). ") && followUp.contains("Acme"));
    }
}
