/*
 * Drives the invoice editor and its sub-screens in guest mode, with companies, clients, items,
 * taxes and terms stored in Room. InvoiceState's singleton draft is the shared state: each
 * sub-screen writes to it, and the editor's text and the final assertions read from it. Screens
 * are built with Robolectric and driven with the Screens helpers; row taps idle the main looper so
 * list work posted by the click runs before the next check. Tests that do not start from the home
 * screen reset the draft themselves. One test signs in against the local backend instead of
 * staying a guest.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garrorex.invoicemaker.Screens.await;
import static com.garrorex.invoicemaker.Screens.back;
import static com.garrorex.invoicemaker.Screens.openForResult;
import static com.garrorex.invoicemaker.Screens.row;
import static com.garrorex.invoicemaker.Screens.tap;
import static com.garrorex.invoicemaker.Screens.text;
import static com.garrorex.invoicemaker.Screens.storeCompany;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.invoice.maker.generator.R;

import app.common.AppMode;
import app.common.AppUtils;
import app.common.InvoiceState;
import app.database.AppDatabaseProvider;
import app.network.ApiService;
import app.network.NetworkModule;

import com.garrorex.invoicemaker.classes.ClassClient;
import com.garrorex.invoicemaker.classes.ClassCompany;
import com.garrorex.invoicemaker.classes.ClassInvoiceItem;
import com.garrorex.invoicemaker.classes.ClassTax;
import com.garrorex.invoicemaker.classes.ClassTerm;
import com.garrorex.invoicemaker.invoiceDetails.AddDiscountActivity;
import com.garrorex.invoicemaker.invoiceDetails.AddItemInvoiceActivity;
import com.garrorex.invoicemaker.invoiceDetails.AddPaymentActivity;
import com.garrorex.invoicemaker.invoiceDetails.ClientsInvoiceActivity;
import com.garrorex.invoicemaker.invoiceDetails.CompaniesInvoiceActivity;
import com.garrorex.invoicemaker.invoiceDetails.InvoiceDetailsActivity;
import com.garrorex.invoicemaker.invoiceDetails.ItemsInvoiceActivity;
import com.garrorex.invoicemaker.invoiceDetails.ManagerStockFirstActivity;
import com.garrorex.invoicemaker.invoiceDetails.PaymentsInvoiceActivity;
import com.garrorex.invoicemaker.invoiceDetails.TaxesInvoiceActivity;
import com.garrorex.invoicemaker.invoiceDetails.TermsInvoiceActivity;
import com.garrorex.invoicemaker.retrofitModel.RetroStock;
import com.garrorex.invoicemaker.roomDatabase.RoomDB;

import io.paperdb.Paper;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowToast;

/**
 * A returning guest creates an invoice and an estimate in the editor, from the home
 * screen's add button through each row's sub-screen to Preview; plus the item-count gate, the
 * empty payment, and a saved estimate made into an invoice.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceDetailsTest {

    private Context context;
    private RoomDB db;
    /**
     * A fresh company stored in Room for each test; items, clients, taxes and terms are attached
     * to its id.
     */
    private ClassCompany company;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Screens.returningGuest(context);
        // An unpaid guest (the app's statics outlive a test)
        InvoiceState.INSTANCE.setReadOnly(false);
        // The app's own Room database, so the screens read exactly what the test inserts.
        db = AppDatabaseProvider.getDatabase(context);
        company = storeCompany(db, "Acme");
    }

    @After
    public void tearDown() {
        // Leave no Paper settings (number counters, default company) to the next test class
        Paper.book().destroy();
        AppMode.setMode(AppMode.LOCAL);
    }

    /**
     * stock becomes the item's quantity (its on-hand count). Every item gets a GST tax with the
     * given percentage, and the Room insert id is written back onto the object.
     */
    private ClassInvoiceItem storeItem(String name, double cost, int stock, double taxPercent) {
        ClassInvoiceItem item = new ClassInvoiceItem();
        item.setName(name);
        item.setCost(cost);
        item.setQuantity(stock);
        item.setCompanyId(company.getId());
        item.getTax().setTitle("GST");
        item.getTax().setPercentage(taxPercent);
        item.setId((int) db.itemDao().insert(item));
        return item;
    }

    /** Launcher -> home -> the FAB's add item -> the editor MainScreen opened (request 9876). */
    private InvoiceDetailsActivity newDocument(int addButton) {
        MainScreen home = Screens.home();
        // Clears earlier intents so the next started-for-result intent is the one caused by the
        // add button.
        shadowOf(home).clearNextStartedActivities();

        tap(home, addButton);
        ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(InvoiceDetailsActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(9876, editor.requestCode);
        // Robolectric only records the intent, so the editor is built from it by hand.
        return Robolectric.buildActivity(InvoiceDetailsActivity.class, editor.intent).setup().get();
    }

    /**
     * Clicks a child view inside one list row, then idles the main looper so the click's posted
     * work is done before the caller checks anything.
     */
    private static void tapRow(Activity screen, int listId, int position, int viewId) {
        row(screen, listId, position).findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void guestCreatesInvoiceAndReadsTotals() {
        // Data for the full flow: Bob for Acme, Pen at 28 with 10 in stock and no tax, Lamp at 40
        // with 5 in stock and 10 % tax, a 5 % VAT and one term.
        ClassClient client = new ClassClient();
        client.setName("Bob");
        client.setCompanyId(company.getId());
        client.setId((int) db.clientDao().insert(client));
        ClassInvoiceItem pen = storeItem("Pen", 28.0, 10, 0.0);
        ClassInvoiceItem lamp = storeItem("Lamp", 40.0, 5, 10.0);
        ClassTax vat = new ClassTax();
        vat.setTitle("VAT");
        vat.setPercentage(5.0);
        vat.setCompanyId(company.getId());
        vat.setId((int) db.taxDao().insert(vat));
        ClassTerm term = new ClassTerm();
        term.setTitle("Net 30");
        term.setCompanyId(company.getId());
        term.setId((int) db.termDao().insert(term));

        InvoiceDetailsActivity editor = newDocument(R.id.mainScreenAddInvoice);
        // With fresh Paper settings the first invoice is numbered INV-1.
        assertEquals("INV-1", text(editor, R.id.invoiceDetailsNumberText));
        // The payments row is shown for invoices; the estimate test expects it hidden.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.invoiceDetailsPaid).getVisibility());

        // From: the stored company
        tap(editor, R.id.invoiceDetailsFrom);
        CompaniesInvoiceActivity companies = openForResult(editor, CompaniesInvoiceActivity.class);
        tapRow(companies, R.id.companiesRecyclerView, 0, R.id.rvCompanySelect);
        tap(companies, R.id.companiesInvoiceDone);
        back(editor, companies);
        assertEquals("Acme", text(editor, R.id.invoiceDetailsFromText));

        // Bill to: the company's client
        tap(editor, R.id.invoiceDetailsBillTo);
        ClientsInvoiceActivity clients = openForResult(editor, ClientsInvoiceActivity.class);
        tapRow(clients, R.id.clientsInvoiceRecyclerView, 0, R.id.rvCompanySelect);
        tap(clients, R.id.clientsInvoiceDone);
        back(editor, clients);
        assertEquals("Bob", text(editor, R.id.invoiceDetailsBillToText));

        // Items: both saved items from the stock tab, then one more pen on the invoice tab
        tap(editor, R.id.invoiceDetailsAddItems);
        ItemsInvoiceActivity items = openForResult(editor, ItemsInvoiceActivity.class);
        // Gives the items screen up to two seconds to load the stored items into its stock list.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        tapRow(items, R.id.stockItemsRecyclerView, 0, R.id.rvInvoiceItemSelect);
        // Stock row 0 is Pen, since it later ends up second on the invoice list, where the newest
        // line is on top.
        tapRow(items, R.id.stockItemsRecyclerView, 1, R.id.rvInvoiceItemSelect);
        // The newest line is on top: the pen is second
        assertEquals("Pen", ((TextView) row(items, R.id.invoiceItemsRecyclerView, 1).findViewById(R.id.rvInvoiceItemName)).getText().toString());
        tapRow(items, R.id.invoiceItemsRecyclerView, 1, R.id.rvInvoicePlus);
        assertEquals("2", ((TextView) row(items, R.id.invoiceItemsRecyclerView, 1).findViewById(R.id.rvItemsCount)).getText().toString());
        // Pen's stock count drops as lines are added: 10 in stock minus 2 on the invoice leaves 8.
        assertEquals("8", ((TextView) row(items, R.id.stockItemsRecyclerView, 0).findViewById(R.id.rvItemsCount)).getText().toString());
        tap(items, R.id.itemsInvoiceBack);
        back(editor, items);
        // 2 x 28 + 40 with 10 % tax = 100
        assertEquals("2 " + context.getString(R.string.str_items) + " (3), $ 100.00", text(editor, R.id.invoiceDetailsAddItemsText));

        // Extra tax: the stored VAT
        tap(editor, R.id.invoiceDetailsAddTax);
        TaxesInvoiceActivity taxes = openForResult(editor, TaxesInvoiceActivity.class);
        tapRow(taxes, R.id.taxesInvoiceRecyclerView, 0, R.id.rvInvoiceTaxSelect);
        tap(taxes, R.id.taxesInvoiceDone);
        back(editor, taxes);
        // The extra tax is labelled with its percentage to two decimals.
        assertEquals("VAT (5.00 %)", text(editor, R.id.invoiceDetailsName9Tax1));

        // Discount: 10 percent
        tap(editor, R.id.invoiceDetailsAddDiscount);
        AddDiscountActivity discount = openForResult(editor, AddDiscountActivity.class);
        ((Spinner) discount.findViewById(R.id.addDiscountSpinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((EditText) discount.findViewById(R.id.addDiscountValue)).setText("10");
        tap(discount, R.id.addDiscountDone);
        back(editor, discount);
        assertEquals("10.00 %", text(editor, R.id.invoiceDetailsDiscountText));

        // Payment: 20 through the payments list's add screen
        tap(editor, R.id.invoiceDetailsPaid);
        PaymentsInvoiceActivity payments = openForResult(editor, PaymentsInvoiceActivity.class);
        tap(payments, R.id.paymentsInvoiceAdd);
        AddPaymentActivity payment = openForResult(payments, AddPaymentActivity.class);
        ((EditText) payment.findViewById(R.id.addPaymentAmmount)).setText("20");
        tap(payment, R.id.addPaymentDone);
        back(payments, payment);
        // The payments screen already shows the final due, after discount and VAT: 94.50 - 20 =
        // 74.50.
        assertEquals("$ 74.50", text(payments, R.id.paymentsInvoiceBalenceDue));
        tap(payments, R.id.paymentsInvoiceBack);
        back(editor, payments);

        // Term: the stored one
        tap(editor, R.id.invoiceDetailsTerms);
        TermsInvoiceActivity terms = openForResult(editor, TermsInvoiceActivity.class);
        tapRow(terms, R.id.termsInvoiceRecyclerView, 0, R.id.tv_term_select_layout);
        tap(terms, R.id.termsInvoiceDone);
        back(editor, terms);
        assertEquals("Net 30", text(editor, R.id.invoiceDetailsTermsText));

        // 100 - 10 % = 90, + 5 % VAT of 90 = 94.50; paid 20, due 74.50
        assertEquals("$ 20.00", text(editor, R.id.invoiceDetailsPaidText));
        assertEquals("$ 74.50 / $ 94.50", text(editor, R.id.invoiceDetailsTotalDue));

        // Preview gets the same draft
        tap(editor, R.id.invoiceDetailsDone);
        // Done starts Preview directly, not for a result.
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(Preview.class.getName(), preview.getComponent().getClassName());
        // The same singleton the editor wrote to, so the assertions below read exactly what
        // Preview will use.
        InvoiceState draft = InvoiceState.INSTANCE;
        assertEquals(1, draft.getInvoiceType());
        assertEquals("INV-1", draft.getInvoiceNumber());
        assertEquals(company.getId(), draft.getCompany().getId());
        assertEquals(client.getId(), draft.getCustomer().getId());
        assertEquals(term.getId(), draft.getTerm().getId());
        assertEquals(2, draft.getItems().size());
        assertEquals(vat.getId(), draft.getTaxes().get(0).getId());
        assertEquals(1, draft.getDiscount().getType());
        assertEquals(20.0, draft.getPayment().getPayments().get(0).getAmount(), 0.001);
        // Total is the item sum before discount and VAT (100); grand total is after both (94.50).
        assertEquals(100.0, draft.getPayment().getTotal(), 0.001);
        assertEquals(94.5, draft.getPayment().getGrandTotal(), 0.001);
        assertEquals(74.5, draft.getPayment().getDue(), 0.001);
        // Saving will take 2 pens and 1 lamp out of stock
        assertEquals(2, draft.getStocks().size());
        for (RetroStock taken : draft.getStocks()) {
            // Every stock entry carries action 2, the value used here for taking items out of
            // stock.
            assertEquals(2, taken.getStockAction());
            assertEquals(taken.getItemID() == pen.getId() ? 2 : 1, taken.getItemQuantity());
        }
    }

    @Test
    public void taxTypedThenSwitchedToNoTaxIsDropped() {
        // Clears the draft left behind by earlier tests, then sets an empty item catalogue.
        InvoiceState.INSTANCE.reset();
        InvoiceState.INSTANCE.getCompany().initialize(company);
        AppUtils.INSTANCE.setInvoiceItems(new ArrayList<>());
        // An empty catalogue opens the add item screen straight away
        ItemsInvoiceActivity items = Robolectric.buildActivity(ItemsInvoiceActivity.class).setup().get();
        AddItemInvoiceActivity add = openForResult(items, AddItemInvoiceActivity.class);
        ((EditText) add.findViewById(R.id.addItemInvoiceName)).setText("Pen");
        ((EditText) add.findViewById(R.id.addItemInvoiceCost)).setText("2");
        ((EditText) add.findViewById(R.id.addItemInvoiceTaxName)).setText("VAT");
        ((Spinner) add.findViewById(R.id.addItemInvoiceTaxSpinner)).setSelection(1);
        tap(add, R.id.addItemInvoiceDone);
        // isFinishing shows the item was accepted and the screen closed.
        assertTrue(add.isFinishing());
        assertEquals("", db.itemDao().getAll().get(0).getTax().getTitle());
    }

    @Test
    public void guestCreatesEstimateWithEstimateNumber() {
        // Pen has 0 in stock, to show that an estimate may still list it.
        ClassInvoiceItem pen = storeItem("Pen", 2.5, 0, 0.0);
        // The invoice counter is set too, but an estimate takes its number from the estimate
        // prefix and counter, giving EST-12.
        Paper.book().write(AppUtils.invNumPreNumberKey, 5L);
        Paper.book().write(AppUtils.estNumPreTextKey, "EST");
        Paper.book().write(AppUtils.estNumPreNumberKey, 12L);
        // The default company (Settings) comes with every new document
        Paper.book().write(AppUtils.defaultCompanyIdKey, company.getId());

        InvoiceDetailsActivity editor = newDocument(R.id.mainScreenAddEstimate);
        assertEquals("EST-12", text(editor, R.id.invoiceDetailsNumberText));
        assertEquals(context.getString(R.string.str_invoice_details_estimate), text(editor, R.id.invoiceDetailsHeading));
        assertEquals("Acme", text(editor, R.id.invoiceDetailsFromText));
        // Estimates take no payments and are not yet saved
        assertEquals(View.GONE, editor.findViewById(R.id.invoiceDetailsPaid).getVisibility());
        // The make-invoice row shows only for an estimate that has been saved already, which a new
        // one has not.
        assertEquals(View.GONE, editor.findViewById(R.id.invoiceDetailsMakeInvoice).getVisibility());

        // An estimate may list an item that is out of stock, and takes nothing from stock
        tap(editor, R.id.invoiceDetailsAddItems);
        ItemsInvoiceActivity items = openForResult(editor, ItemsInvoiceActivity.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        tapRow(items, R.id.stockItemsRecyclerView, 0, R.id.rvInvoiceItemSelect);
        // Stock still reads 0 after adding the line, because estimates take nothing from stock.
        assertEquals("0", ((TextView) row(items, R.id.stockItemsRecyclerView, 0).findViewById(R.id.rvItemsCount)).getText().toString());
        tap(items, R.id.itemsInvoiceBack);
        back(editor, items);
        assertEquals("1 " + context.getString(R.string.str_items) + " (1), $ 2.50", text(editor, R.id.invoiceDetailsAddItemsText));

        tap(editor, R.id.invoiceDetailsDone);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(Preview.class.getName(), preview.getComponent().getClassName());
        InvoiceState draft = InvoiceState.INSTANCE;
        // Type 2 is an estimate, and its draft carries no stock movements.
        assertEquals(2, draft.getInvoiceType());
        assertEquals("EST-12", draft.getInvoiceNumber());
        assertEquals(company.getId(), draft.getCompany().getId());
        assertEquals(1, draft.getItems().size());
        assertEquals(pen.getId(), draft.getItems().get(0).getId());
        assertTrue(draft.getStocks().isEmpty());
    }

    @Test
    public void freeItemLimitAndEmptyPaymentAreRefused() {
        InvoiceState.INSTANCE.reset();
        InvoiceState.INSTANCE.setInvoiceType(1);
        InvoiceState.INSTANCE.getCompany().initialize(company);
        // Stores max + 1 items, so exactly one selection goes past the free limit.
        int max = context.getResources().getInteger(R.integer.number_of_max_invoice_items);
        ArrayList<ClassInvoiceItem> stock = new ArrayList<>();
        for (int i = 0; i <= max; i++) {
            stock.add(storeItem("Item " + i, 1.0, 5, 0.0));
        }
        AppUtils.INSTANCE.setInvoiceItems(stock);

        // An unpaid user gets max items on one invoice; the next opens the upgrade screen
        ItemsInvoiceActivity items = Robolectric.buildActivity(ItemsInvoiceActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        for (int i = 0; i < max; i++) {
            tapRow(items, R.id.stockItemsRecyclerView, i, R.id.rvInvoiceItemSelect);
        }
        // Selecting up to max items starts no other screen.
        assertNull(shadowOf(items).getNextStartedActivity());
        tapRow(items, R.id.stockItemsRecyclerView, max, R.id.rvInvoiceItemSelect);
        Intent upgrade = shadowOf(items).getNextStartedActivity();
        assertEquals(UpgradeToProNew.class.getName(), upgrade.getComponent().getClassName());
        // The refused item is not added: the invoice list keeps max lines, and its stock count
        // stays at 5.
        assertEquals(max, ((RecyclerView) items.findViewById(R.id.invoiceItemsRecyclerView)).getAdapter().getItemCount());
        assertEquals("5", ((TextView) row(items, R.id.stockItemsRecyclerView, max).findViewById(R.id.rvItemsCount)).getText().toString());

        // A payment with no amount is refused and the screen stays
        Intent add = new Intent(context, AddPaymentActivity.class).putExtra("EditPaymentObjectPosition", -2);
        // Opened with an empty amount field; Done must show the toast and leave the screen open.
        AddPaymentActivity payment = Robolectric.buildActivity(AddPaymentActivity.class, add).setup().get();
        tap(payment, R.id.addPaymentDone);
        assertEquals(context.getString(R.string.str_please_enter_payment), ShadowToast.getTextOfLatestToast());
        assertFalse(payment.isFinishing());
    }

    @Test
    public void savedEstimateBecomesAnInvoice() {
        // The invoice counter 7 supplies the new invoice number after conversion.
        Paper.book().write(AppUtils.invNumPreNumberKey, 7L);
        // 2 pipes were estimated while 3 were in stock (the line keeps that figure); none are left now
        ClassInvoiceItem pipe = storeItem("Pipe", 4.0, 0, 0.0);
        ClassInvoiceItem line = new ClassInvoiceItem();
        // The estimate line copies Pipe but records 3 in stock and a count of 2, while Room holds
        // 0 for Pipe.
        line.initialize(pipe);
        line.setQuantity(3);
        line.setCount(2);
        InvoiceState draft = InvoiceState.INSTANCE;
        draft.reset();
        draft.getCompany().initialize(company);
        draft.setInvoiceType(2);
        // Edit mode with an invoice id is what makes the editor treat the draft as a saved
        // estimate and show the make-invoice row.
        draft.setMode("edit");
        draft.setInvoiceId(5);
        draft.setInvoiceNumber("EST-3");
        draft.getItems().add(line);

        InvoiceDetailsActivity editor = Robolectric.buildActivity(InvoiceDetailsActivity.class).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.invoiceDetailsMakeInvoice).getVisibility());

        // The stock screen checks the stock now and lets nothing through until 2 are refilled
        tap(editor, R.id.invoiceDetailsMakeInvoice);
        ManagerStockFirstActivity stock = openForResult(editor, ManagerStockFirstActivity.class);
        View row = row(stock, R.id.manageStockFirstRecyclerView, 0);
        assertEquals("0", ((TextView) row.findViewById(R.id.rvManageStockAvailable)).getText().toString());
        // Done is refused while 0 are available and the line needs 2.
        tap(stock, R.id.manageStockFirstDone);
        assertFalse(stock.isFinishing());
        row.findViewById(R.id.rvManageStockAdjust).performClick();
        Dialog refill = ShadowDialog.getLatestDialog();
        EditText refillQuantity = refill.findViewById(R.id.updateStockItemQuantityToAdd);
        // A refill beyond the int range (2147483647) is refused with the valid-refill toast and
        // the dialog stays open.
        refillQuantity.setText("99999999999");
        refill.findViewById(R.id.updateStockProceed).performClick();
        assertEquals(context.getString(R.string.str_please_enter_a_valid_refill_quantity), ShadowToast.getTextOfLatestToast());
        refillQuantity.setText("2");
        refill.findViewById(R.id.updateStockProceed).performClick();
        tap(stock, R.id.manageStockFirstDone);
        back(editor, stock);
        // Room's Pipe quantity is now 0 + 2 = 2.
        assertEquals(2, db.itemDao().getAll().get(0).getQuantity());

        assertEquals(1, draft.getInvoiceType());
        // After conversion the estimate's id 5 is kept as the estimate id, and the invoice id is
        // cleared to 0.
        assertEquals(5, draft.getEstimateId());
        assertEquals(0, draft.getInvoiceId());
        // EST-3 is replaced by INV-7 from the invoice counter, both in the draft and on screen.
        assertEquals("INV-7", draft.getInvoiceNumber());
        assertEquals("INV-7", text(editor, R.id.invoiceDetailsNumberText));
        assertNotNull(draft.getInvoiceDate());
        assertEquals(View.GONE, editor.findViewById(R.id.invoiceDetailsMakeInvoice).getVisibility());
        // Saving takes the 2 refilled pipes
        assertEquals(2, draft.getStocks().get(0).getItemQuantity());
    }

    @Test
    public void signedInEditorOpensListsTheServerHasNoRecordsFor() throws Exception {
        // Switches this test to server mode with a new owner; tearDown puts the mode back to
        // LOCAL.
        int userId = Backend.signedInOwner("editor");
        int companyId = NetworkModule.getClient().create(ApiService.class).addCompany("{\"token\":\"\",\"user_id\":"
                + userId + ",\"company_title\":\"Acme\"}").execute().body().getResponseData().getCompanyId();
        InvoiceState.INSTANCE.reset();
        // Only the company id is set, which is enough for the editor's list requests to the
        // server.
        InvoiceState.INSTANCE.getCompany().setId(companyId);
        InvoiceDetailsActivity editor = Robolectric.buildActivity(InvoiceDetailsActivity.class).setup().get();

        // A new owner's clients, items, taxes and terms answer "no records yet" (co_116, it_116, ...)
        int[] rows = {R.id.invoiceDetailsBillTo, R.id.invoiceDetailsAddItems, R.id.invoiceDetailsAddTax, R.id.invoiceDetailsTerms};
        Class<?>[] screens = {ClientsInvoiceActivity.class, ItemsInvoiceActivity.class, TaxesInvoiceActivity.class, TermsInvoiceActivity.class};
        // Each tap must open its sub-screen once the server answers. getNext consumes the intent,
        // so the next iteration's peek waits for a new one.
        for (int i = 0; i < rows.length; i++) {
            tap(editor, rows[i]);
            await(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
            assertEquals(screens[i].getName(), shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    /** The Signature row's pad: it opens, inks, its eraser clears, also on a new pad, and saves. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void guestSignsOnThePad() {
        // Native graphics mode is needed so the pad's bitmap really holds drawn pixels for stroke
        // to read.
        InvoiceDetailsActivity editor = newDocument(R.id.mainScreenAddInvoice);
        tap(editor, R.id.invoiceDetailsSignature);
        com.garrorex.invoicemaker.invoiceDetails.SignatureInvoiceActivity pad =
                openForResult(editor, com.garrorex.invoicemaker.invoiceDetails.SignatureInvoiceActivity.class);
        // Alpha 255 means the stroke left opaque ink where it began.
        assertEquals(255, stroke(pad));
        tap(pad, R.id.byFingerClear);
        // After the eraser is tapped, a stroke leaves the start pixel transparent.
        assertEquals(0, stroke(pad));
        tap(pad, R.id.signatureByFingerButton);
        // The eraser chosen earlier still applies after the new-pad button, so the pixel stays
        // transparent.
        assertEquals(0, stroke(pad));
        // Storage permissions are granted before OK, so the save runs with them in place.
        shadowOf(pad.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(pad, R.id.byFingerOk);
        back(editor, pad);
        // The draft must hold the pad's own bitmap object.
        assertEquals(pad.signature.getBitmap(), InvoiceState.INSTANCE.getSignatureBitmap());
        assertEquals(context.getString(R.string.str_signature_edit_preview), text(editor, R.id.invoiceDetailsSignatureText));
    }

    /** Draws a short stroke on the pad; returns the alpha left where it began. */
    private static int stroke(com.garrorex.invoicemaker.invoiceDetails.SignatureInvoiceActivity pad) {
        View image = pad.findViewById(R.id.byFingerImage);
        // x is 20 + 10 × action: DOWN (0) at 20, MOVE (2) at 40 and UP (1) at 30, all at y 20, so
        // pixel (20, 20) is where the stroke starts.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 20 + 10 * action, 20, 0));
        }
        return android.graphics.Color.alpha(pad.signature.getBitmap().getPixel(20, 20));
    }
}
