/*
 * Drives the invoice flow end to end under Robolectric. One test walks a guest from the home
 * screen through the editor's pickers, a payment and its receipt, and into Preview, then saves,
 * shares and prints. Another checks that Preview stores nothing for a draft with no client, and a
 * third saves in server mode and reads the invoice back through the API. Screens helpers tap views
 * and hand each picker opened from the editor back to it with back(), so every picker is opened,
 * used and closed before the next one. Shared PDFs are read through the FileProvider and their
 * text is scanned; printing is captured in PrintRecorder's static fields.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.garrorex.invoicemaker.Screens.await;
import static com.garrorex.invoicemaker.Screens.back;
import static com.garrorex.invoicemaker.Screens.openForResult;
import static com.garrorex.invoicemaker.Screens.row;
import static com.garrorex.invoicemaker.Screens.tap;
import static com.garrorex.invoicemaker.Screens.storeCompany;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;


import app.common.AppMode;
import app.common.AppUtils;
import app.common.InvoiceState;
import app.database.AppDatabaseProvider;
import app.network.ApiService;
import app.network.NetworkModule;

import com.garrorex.invoicemaker.classes.ClassClient;
import com.garrorex.invoicemaker.classes.ClassCompany;
import com.garrorex.invoicemaker.classes.ClassCurrency;
import com.garrorex.invoicemaker.classes.ClassInvoiceItem;
import com.garrorex.invoicemaker.classes.ClassRoomInvoice;
import com.garrorex.invoicemaker.invoiceDetails.AddPaymentActivity;
import com.garrorex.invoicemaker.invoiceDetails.ClientsInvoiceActivity;
import com.garrorex.invoicemaker.invoiceDetails.CompaniesInvoiceActivity;
import com.garrorex.invoicemaker.invoiceDetails.InvoiceDetailsActivity;
import com.garrorex.invoicemaker.invoiceDetails.ItemsInvoiceActivity;
import com.garrorex.invoicemaker.invoiceDetails.PaymentsInvoiceActivity;
import com.garrorex.invoicemaker.invoiceDetails.ReceiptPreviewActivity;
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceInfo;
import com.garrorex.invoicemaker.roomDatabase.RoomDB;
import com.invoice.maker.generator.R;

import io.paperdb.Paper;

import java.io.File;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * A guest makes an invoice in the editor, previews it, saves it (Room, stock), shares and
 * prints its PDF, and shares a receipt PDF for its payment; a signed-in user's save reaches the
 * server; Preview refuses a draft without a client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfDocument.class, PreviewExportTest.PrintRecorder.class})
public class PreviewExportTest {

    // Application context, used for Room and for resolving shared content URIs.
    private Context context;
    // Room database from AppDatabaseProvider; the test inserts rows into it directly and reads the
    // app's saves back from it.
    private RoomDB db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Screens.returningGuest(context);
        // Each test starts in local mode with an editable invoice state; the signed-in test
        // switches to server mode itself.
        AppMode.setMode(AppMode.LOCAL);
        InvoiceState.INSTANCE.setReadOnly(false);
        // Both storage permissions are granted on the application's shadow, so permission checks
        // for them succeed while PDFs are written under external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        db = AppDatabaseProvider.getDatabase(context);
    }

    @After
    public void tearDown() {
        // Destroying the Paper book drops every key a test wrote, such as the rate-dialog flag,
        // the user id and the login status, so none of them reaches the next test; the mode is
        // reset for the same reason.
        Paper.book().destroy();
        AppMode.setMode(AppMode.LOCAL);
    }

    /** The file a share Intent (or its chooser) sends. */
    private File sharedFile(Intent sent) {
        // A chooser wraps the real send Intent in EXTRA_INTENT, so it is unwrapped first and the
        // checks below always run on the inner Intent.
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", sent.getType());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        assertEquals("com.invoice.maker.generator.provider", uri.getAuthority());
        // The URI's last path segment is taken as the file name inside the hidden temp folder
        // under external storage, where the app writes its exports.
        File file = new File(android.os.Environment.getExternalStorageDirectory(), ".z_in_temp_i/" + uri.getLastPathSegment());
        assertTrue(file.exists());
        // the receiving app reads it through the FileProvider
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The full byte count must equal the file's length, so a truncated PDF fails here; an
            // IOException is turned into a test failure.
            assertEquals(file.length(), in.readAllBytes().length);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    // Checks the PDF header and trailer, at least one page object, and that the text occurs as a
    // whole parenthesised PDF string literal in the content ShadowPdfDocument.contentOf returns.
    private static void assertPdfHolds(File pdf, String text) throws Exception {
        String content = ShadowPdfDocument.contentOf(pdf);
        assertTrue(content.startsWith("%PDF-"));
        assertTrue(content.trim().endsWith("%%EOF"));
        assertTrue("one page or more", content.contains("/Type /Page "));
        // Passing the content as the message prints the whole PDF text when the expected string is
        // missing.
        assertTrue(content, content.contains("(" + text + ")"));
    }

    @Test
    public void guestSavesSharesAndPrintsAnInvoiceAndSharesAReceipt() throws Exception {
        // The only item is one chair costing 25 with 10 in stock; it is owned by the stored
        // company, and the client is tied to the same company id.
        ClassCompany company = storeCompany(db, "Acme");
        ClassClient client = new ClassClient();
        client.setName("Bob");
        client.setEmail("bob@example.com");
        client.setCompanyId(company.getId());
        client.setId((int) db.clientDao().insert(client));
        ClassInvoiceItem chair = new ClassInvoiceItem();
        chair.setName("Chair");
        chair.setCost(25.0);
        chair.setQuantity(10);
        chair.setCompanyId(company.getId());
        chair.setId((int) db.itemDao().insert(chair));

        // Launcher -> home -> add invoice -> the editor
        MainScreen home = Screens.home();
        // Clearing earlier started activities makes the next read return the editor launched by
        // the add-invoice tap.
        shadowOf(home).clearNextStartedActivities();
        tap(home, R.id.mainScreenAddInvoice);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The editor is built from the exact Intent that home started, so it gets the same extras.
        InvoiceDetailsActivity editor = Robolectric.buildActivity(InvoiceDetailsActivity.class, started.intent).setup().get();

        tap(editor, R.id.invoiceDetailsFrom);
        CompaniesInvoiceActivity companies = openForResult(editor, CompaniesInvoiceActivity.class);
        // Row 0 is taken because each list holds only the one company or client inserted above.
        row(companies, R.id.companiesRecyclerView, 0).findViewById(R.id.rvCompanySelect).performClick();
        tap(companies, R.id.companiesInvoiceDone);
        back(editor, companies);
        tap(editor, R.id.invoiceDetailsBillTo);
        ClientsInvoiceActivity clients = openForResult(editor, ClientsInvoiceActivity.class);
        row(clients, R.id.clientsInvoiceRecyclerView, 0).findViewById(R.id.rvCompanySelect).performClick();
        tap(clients, R.id.clientsInvoiceDone);
        back(editor, clients);
        // two chairs
        tap(editor, R.id.invoiceDetailsAddItems);
        ItemsInvoiceActivity items = openForResult(editor, ItemsInvoiceActivity.class);
        // Two seconds of main-looper time let delayed main-thread work run before the first row of
        // the stock list is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Selecting the stock row adds one chair and the plus button raises it to two, so the
        // grand total becomes 2 × 25 = 50.
        row(items, R.id.stockItemsRecyclerView, 0).findViewById(R.id.rvInvoiceItemSelect).performClick();
        row(items, R.id.invoiceItemsRecyclerView, 0).findViewById(R.id.rvInvoicePlus).performClick();
        tap(items, R.id.itemsInvoiceBack);
        back(editor, items);
        // a payment of 20, and its receipt from the payment row
        tap(editor, R.id.invoiceDetailsPaid);
        PaymentsInvoiceActivity payments = openForResult(editor, PaymentsInvoiceActivity.class);
        tap(payments, R.id.paymentsInvoiceAdd);
        AddPaymentActivity payment = openForResult(payments, AddPaymentActivity.class);
        ((EditText) payment.findViewById(R.id.addPaymentAmmount)).setText("20");
        tap(payment, R.id.addPaymentDone);
        back(payments, payment);
        View receiptIcon = row(payments, R.id.paymentsInvoiceRecyclerView, 0).findViewById(R.id.paymentReceipt);
        // A single ACTION_UP at (1, 1) is dispatched to the icon instead of a click.
        receiptIcon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0));
        Intent receiptIntent = shadowOf(payments).getNextStartedActivity();
        assertEquals(ReceiptPreviewActivity.class.getName(), receiptIntent.getComponent().getClassName());
        ReceiptPreviewActivity receipt = Robolectric.buildActivity(ReceiptPreviewActivity.class, receiptIntent).setup().get();
        // Five looper passes let posted work finish before the share buttons are tapped.
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();
        tap(receipt, R.id.receiptPreviewShareLayout);
        tap(receipt, R.id.receiptPreviewShare);
        File receiptPdf = sharedFile(shadowOf(receipt).getNextStartedActivity());
        assertPdfHolds(receiptPdf, "INV-1");
        // The payment of 20 must appear on the receipt spelled out in words.
        assertPdfHolds(receiptPdf, "Twenty Only");
        tap(payments, R.id.paymentsInvoiceBack);
        back(editor, payments);

        tap(editor, R.id.invoiceDetailsDone);
        // The editor's Done must start Preview, and that same Intent is then used to build
        // Preview.
        Intent toPreview = shadowOf(editor).getNextStartedActivity();
        assertEquals(Preview.class.getName(), toPreview.getComponent().getClassName());
        Preview preview = Robolectric.buildActivity(Preview.class, toPreview).setup().get();
        // Twenty looper passes let Preview finish laying out its pages before Save is tapped.
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper();

        // Save: the invoice is in Room with its totals and two chairs leave the stock
        tap(preview, R.id.previewSaveDB);
        ClassRoomInvoice saved = null;
        // The invoice is found by its number, not by its position in the list.
        for (ClassRoomInvoice r : db.invoiceDao().getAll()) if ("INV-1".equals(r.getNumber())) saved = r;
        assertNotNull(saved);
        assertEquals(50.0, saved.getPaid().getGrandTotal(), 0.001);
        // Due is the grand total minus the payment: 50 − 20 = 30.
        assertEquals(30.0, saved.getPaid().getDue(), 0.001);
        assertEquals(client.getId(), saved.getCustomer());
        int stock = -1;
        for (ClassInvoiceItem r : db.itemDao().getAll()) if (r.getId() == chair.getId()) stock = r.getQuantity();
        // Stock drops by the two chairs on the invoice: 10 − 2 = 8.
        assertEquals(8, stock);
        // After saving, Preview starts MainScreen.
        assertEquals(MainScreen.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        // Share (the user has rated the app already): the PDF goes out with the invoice number
        Paper.book().write(AppUtils.rateDialogKey, "NotAllowed");
        tap(preview, R.id.previewShareLayout);
        tap(preview, R.id.previewShare);
        File invoicePdf = sharedFile(shadowOf(preview).getNextStartedActivity());
        assertPdfHolds(invoicePdf, "INV-1");
        assertPdfHolds(invoicePdf, "INVOICE");
        // Sharing after saving adds no second invoice and takes no more chairs from stock.
        assertEquals(1, db.invoiceDao().getAll().size());
        assertEquals(8, db.itemDao().getAll().get(0).getQuantity());

        // Print: PrintManager gets a print adapter for the freshly written PDF
        tap(preview, R.id.previewPrint);
        // The print tap must reach PrintManager.print, whose shadow keeps the adapter and the
        // attributes.
        assertTrue(PrintRecorder.adapter instanceof app.invoice.adapter.PdfPrintAdapter);
        final String[] document = new String[1];
        // Laying out with the recorded attributes, and with null old attributes, cancellation
        // signal and extras, yields the document info; its name is the exported file's name in the
        // temp folder, which the next line opens.
        PrintRecorder.adapter.onLayout(null, PrintRecorder.attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                document[0] = info.getName();
            }
        }, null);
        assertPdfHolds(new File(android.os.Environment.getExternalStorageDirectory(), ".z_in_temp_i/" + document[0]), "INV-1");
    }

    /** Keeps what the app hands to the print framework (the host has no print service). */
    @Implements(PrintManager.class)
    public static class PrintRecorder {
        /**
         * Static so the test can read what the shadow recorded; each print call overwrites both
         * fields.
         */
        static PrintDocumentAdapter adapter;
        static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes printAttributes) {
            adapter = documentAdapter;
            attributes = printAttributes;
            // Returning no PrintJob is enough, because the test only inspects the recorded
            // adapter.
            return null;
        }
    }

    @Test
    public void draftWithoutClientSavesNothingAndCloses() {
        InvoiceState state = InvoiceState.INSTANCE;
        // Reset clears the shared singleton; company id, currency, number, date and one item are
        // set afterwards, but no customer.
        state.reset();
        state.getCompany().setId(1);
        state.setCurrency(new ClassCurrency());
        state.setInvoiceNumber("INV-5");
        state.setInvoiceDate(new Date());
        ClassInvoiceItem item = new ClassInvoiceItem();
        item.setName("Pen");
        item.setCost(2.0);
        ArrayList<ClassInvoiceItem> list = new ArrayList<>();
        list.add(item);
        state.setItems(list);

        Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper();
        tap(preview, R.id.previewSaveDB);
        // Save with no client must end Preview with RESULT_OK and leave the invoice table empty.
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(db.invoiceDao().getAll().isEmpty());
    }

    @Test
    public void signedInSaveIsStoredOnTheServer() throws Exception {
        // The local backend is started before NetworkModule's client sends anything.
        Backend.start();
        ApiService api = NetworkModule.getClient().create(ApiService.class);
        // The nanoTime suffix gives each run a fresh email, so the user can be created again on
        // the same server.
        String email = "preview" + System.nanoTime() + "@example.com";
        int userId = Integer.parseInt(api.addUser("{\"token\": \"\", \"device_id\": \"robolectric\", \"client_app\":1, \"user_name\": \"Owner\", "
                + "\"user_email\": \"" + email + "\", \"user_pass\": \"" + AppUtils.INSTANCE.md5Hex("secret123") + "\"}")
                .execute().body().getResponseData().getUserId());
        // Writing the user id and login status to Paper and switching to server mode sends the
        // app's save through the API.
        Paper.book().write(AppUtils.INSTANCE.getPaperDBUserID(), String.valueOf(userId));
        Paper.book().write(AppUtils.loginStatusKey, true);
        AppMode.setMode(AppMode.SERVER);
        // The company and client are created through the API first, so the draft can refer to
        // their server ids.
        int companyId = api.addCompany("{\"token\":\"\",\"user_id\":" + userId + ",\"company_title\":\"Acme\"}")
                .execute().body().getResponseData().getCompanyId();
        int clientId = api.addClient("{\"token\":\"\",\"user_id\":" + userId + ",\"company_id\":" + companyId + ",\"client_name\":\"Bob\"}")
                .execute().body().getResponseData().getClientId();

        InvoiceState state = InvoiceState.INSTANCE;
        state.reset();
        state.setInvoiceType(1);
        state.getCompany().setId(companyId);
        state.getCompany().setName("Acme");
        state.getCustomer().setId(clientId);
        state.getCustomer().setName("Bob");
        state.setCurrency(new ClassCurrency());
        state.setInvoiceNumber("INV-31");
        state.setInvoiceDate(new Date());
        ClassInvoiceItem item = new ClassInvoiceItem();
        item.setName("Logo");
        item.setCost(12.5);
        item.setCount(3);
        ArrayList<ClassInvoiceItem> list = new ArrayList<>();
        list.add(item);
        state.setItems(list);
        // 12.5 × 3 = 37.5 is set as total, grand total and due, since there is no payment.
        state.getPayment().setTotal(37.5);
        state.getPayment().setGrandTotal(37.5);
        state.getPayment().setDue(37.5);

        Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper();
        tap(preview, R.id.previewSaveDB);
        // Retrofit answers on another thread, so the main looper is run until Preview starts its
        // next activity.
        await(() -> shadowOf(preview).peekNextStartedActivity() != null);
        assertEquals(MainScreen.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // The invoice id held in the state after saving is the id the server is queried with
        // below.
        int invoiceId = state.getInvoiceId();
        assertTrue(invoiceId > 0);

        RetroInvoiceInfo info = api.getInvoiceInfo("{\"token\":\"\",\"user_id\":" + userId + ",\"invoice_id\":" + invoiceId + "}").execute().body();
        // The response code is matched by containment, as text.
        assertTrue(info.getResposeCode().contains("200"));
        assertEquals("INV-31", info.getResponseData().getInvoiceNumber());
        assertEquals(37.5, info.getResponseData().getInvoiceTotalPrice(), 0.001);
        assertEquals(1, info.getResponseData().getItem().size());
        assertEquals("Logo", info.getResponseData().getItem().get(0).getItemTitle());
    }
}
