/*
 * Checks Preview's paging and export parts on their own. A loop lays out an invoice page by page
 * with CustomInvoiceView, each page starting at the index where the previous one stopped, until a
 * page shows the totals. PdfPrintAdapter is driven directly through its layout and write
 * callbacks, and the amount-in-words helper is called by itself. Preview and
 * ReceiptPreviewActivity are built from the shared InvoiceState so their template views can be
 * inspected. invoiceWithItems builds the sample invoice every test uses, and shownRows counts the
 * item rows a page actually shows.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.common.InvoiceState;
import app.invoice.adapter.PdfPrintAdapter;
import app.invoice.ui.InvoiceUtils;

import com.garrorex.invoicemaker.classes.ClassCurrency;
import com.garrorex.invoicemaker.classes.ClassInvoice;
import com.garrorex.invoicemaker.classes.ClassInvoiceItem;
import com.garrorex.invoicemaker.layout.CustomInvoiceView;
import com.invoice.maker.generator.R;

import java.util.ArrayList;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Preview and receipts: a long invoice is split over pages with every item on exactly
 * one page and the totals after the last item; Preview shows the draft in its templates (saving and
 * sharing: PreviewExportTest); the print adapter describes the exported PDF and copies it to the
 * printer; receipts spell the amount. (Statements, reports and the client chart: ReportsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewPagesTest {

    private static ClassInvoice invoiceWithItems(int count) {
        // Starts from the invoice's dummy data and replaces its items.
        ClassInvoice invoice = new ClassInvoice();
        invoice.dummyData(RuntimeEnvironment.getApplication());
        ArrayList<ClassInvoiceItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ClassInvoiceItem item = new ClassInvoiceItem();
            item.setName("Item " + i);
            // Every third item (0, 3, 6, …) gets an empty description, so rows differ in height;
            // costs run 10, 11, 12, … and counts cycle 1, 2, 3, 4.
            item.setDescription(i % 3 == 0 ? "" : "A longer description for item " + i);
            item.setCost(10.0 + i);
            item.setCount(1 + i % 4);
            item.setId(i + 1);
            items.add(item);
        }
        invoice.setItem(items);
        return invoice;
    }

    private static int shownRows(CustomInvoiceView page) {
        RecyclerView rows = page.getCenterRecyclerView();
        // A hidden list, or one without an adapter, counts as zero rows, so a page that shows only
        // totals adds nothing.
        return rows.getVisibility() == View.VISIBLE && rows.getAdapter() != null ? rows.getAdapter().getItemCount() : 0;
    }

    @Test
    public void longInvoiceIsSplitOverPagesAndEndsWithTheTotals() {
        // The page views read the currency from the shared state, so it is set before any page is
        // built.
        InvoiceState.INSTANCE.setCurrency(new ClassCurrency());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(column);
        ClassInvoice invoice = invoiceWithItems(40);

        int start = 0;
        int pages = 0;
        int placed = 0;
        boolean totalsShown = false;
        // The loop stops once a page shows the totals; the cap of 40 pages ends it if that never
        // happens, and the assertions below then fail.
        while (!totalsShown && pages < 40) {
            // The fifth argument is 1 on the first page and 2 on later pages; start is the index
            // of the first item the page places.
            CustomInvoiceView page = new CustomInvoiceView(activity, activity, 600, pages == 0 ? 1 : 2, invoice, start, 1, 0, "");
            column.addView(page);
            ShadowLooper.idleMainLooper();
            // These calls run in this order only after the page is attached and the looper has
            // idled, and all of them come before setData places items.
            page.resizeInvoiceLayoutHeight1();
            page.resizeEstimatedLayout();
            page.assignInvoiceData();
            // setData returns the index after the last item placed; for example, a page that
            // starts at 14 and fits 12 items returns 26, and the next page starts there.
            int end = page.setData();
            // Each page with items left must place at least one, or start would never move and
            // items would be lost.
            assertTrue("a page with items left takes at least one", end > start || start >= 40);
            assertEquals(end - start, shownRows(page));
            placed += end - start;
            // Element 0 of the list returned by setFooterVisibility tells whether this page shows
            // the totals.
            totalsShown = page.setFooterVisibility(1).get(0);
            if (totalsShown) assertEquals("totals come after the last item", 40, end);
            page.checkIfNoItem();
            start = end;
            pages++;
        }
        assertTrue(totalsShown);
        assertEquals(40, placed);
        assertTrue("40 items do not fit on one page", pages > 1);
    }

    @Test
    public void printAdapterDescribesTheExportedPdf() throws Exception {
        // The file path and the name reported in the document info are passed in separately.
        PdfPrintAdapter adapter = new PdfPrintAdapter(RuntimeEnvironment.getApplication(), "storage/emulated/0/.z_in_temp_i/invoice.pdf", "invoice.pdf");
        final PrintDocumentInfo[] laidOut = new PrintDocumentInfo[1];
        // Null old attributes and extras are passed, and the callback captures the document info.
        adapter.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        laidOut[0] = info;
                    }
                }, null);
        assertNotNull(laidOut[0]);
        assertEquals("invoice.pdf", laidOut[0].getName());

        // the write step copies the file PdfExporter wrote (under external storage) to the printer's destination
        java.io.File exported = new java.io.File(android.os.Environment.getExternalStorageDirectory(), ".z_in_temp_i/invoice.pdf");
        // The exported file is written only after layout, so the layout step does not depend on
        // its contents.
        exported.getParentFile().mkdirs();
        java.nio.file.Files.write(exported.toPath(), "%PDF-1.4 invoice".getBytes());
        java.io.File printed = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "printed.pdf");
        android.os.ParcelFileDescriptor destination = android.os.ParcelFileDescriptor.open(printed,
                android.os.ParcelFileDescriptor.MODE_READ_WRITE | android.os.ParcelFileDescriptor.MODE_CREATE);
        final boolean[] written = new boolean[1];
        adapter.onWrite(new android.print.PageRange[] {android.print.PageRange.ALL_PAGES}, destination, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(android.print.PageRange[] pages) {
                        written[0] = true;
                    }
                });
        assertTrue(written[0]);
        // The printed file must match the exported one byte for byte.
        assertEquals("%PDF-1.4 invoice", new String(java.nio.file.Files.readAllBytes(printed.toPath())));
    }

    @Test
    public void receiptAmountIsSpelledOut() {
        assertEquals("One Thousand Two Hundred Fifty Only", InvoiceUtils.INSTANCE.amountInWords(RuntimeEnvironment.getApplication(), 1250L));
        // Zero is spelled as a word, not left empty.
        assertEquals("Zero Only", InvoiceUtils.INSTANCE.amountInWords(RuntimeEnvironment.getApplication(), 0L));
    }

    @Test
    public void previewRendersTheDraftInTheTemplates() {
        InvoiceState state = InvoiceState.INSTANCE;
        ClassInvoice sample = invoiceWithItems(12);
        state.setCompany(sample.getCompany());
        // The draft gets company id 1 and client id 2.
        state.getCompany().setId(1);
        state.setCustomer(sample.getCustomer());
        state.getCustomer().setId(2);
        state.setItems(sample.getItem());
        state.setCurrency(new ClassCurrency());
        state.setInvoiceNumber("INV-7");
        state.setInvoiceDate(new java.util.Date());
        // Template 0 is the template whose pages views.get(0) holds.
        state.setTemplateId(0);

        Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper();

        ArrayList<ArrayList<CustomInvoiceView>> views = preview.getInvoiceViewsByTemplate();
        assertNotNull(views);
        // the first pager page lays the draft out; its pages hold every item once
        int rows = 0;
        // Rows are summed over all pages of the first template, so each of the 12 items is shown
        // exactly once in total.
        for (CustomInvoiceView page : views.get(0)) rows += shownRows(page);
        assertTrue(views.get(0).size() >= 1);
        assertEquals(12, rows);
        // once the first two templates are laid out, three more pages join the pager
        androidx.viewpager.widget.ViewPager pager = preview.findViewById(R.id.previewPagerView);
        assertEquals(5, pager.getAdapter().getCount());
    }

    @Test
    public void receiptPreviewShowsThePaymentInEachReceiptTemplate() {
        InvoiceState state = InvoiceState.INSTANCE;
        ClassInvoice sample = invoiceWithItems(1);
        state.setCompany(sample.getCompany());
        state.setCustomer(sample.getCustomer());
        state.setCurrency(new ClassCurrency());
        state.setInvoiceNumber("INV-9");
        com.garrorex.invoicemaker.classes.ClassPayments payment = new com.garrorex.invoicemaker.classes.ClassPayments(RuntimeEnvironment.getApplication());
        // The expected wording of 1250 is the same as in receiptAmountIsSpelledOut.
        payment.setAmount(1250.0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.garrorex.invoicemaker.invoiceDetails.ReceiptPreviewActivity.class);
        // The payment is passed as the "PaymentObj" extra of the Intent that starts the receipt
        // screen.
        intent.putExtra("PaymentObj", payment);
        com.garrorex.invoicemaker.invoiceDetails.ReceiptPreviewActivity screen =
                Robolectric.buildActivity(com.garrorex.invoicemaker.invoiceDetails.ReceiptPreviewActivity.class, intent).setup().get();
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();

        // The first receipt view of the first receipt template.
        com.garrorex.invoicemaker.layout.CustomReceiptView receipt = screen.getViewArray().get(0).get(0);
        android.widget.TextView words = receipt.findViewById(R.id.receiptTemplateAmountInWords);
        assertEquals("One Thousand Two Hundred Fifty Only", words.getText().toString());
        assertEquals("INV-9", receipt.getInvoiceNumber().getText().toString());
    }
}
