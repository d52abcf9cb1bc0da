/*
 * Signs up a fresh owner on the shared local server in setUp, seeds one company and two documents
 * through ApiService, then opens MainScreen and checks its first pager page. That page must show
 * only the type-1 document, and InvoiceState's counts must match the server list. Tapping the row
 * must load that document into InvoiceState's shared draft and open InvoiceDetailsActivity.
 * tearDown wipes Paper and resets AppMode because both are static and outlive the test.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static com.garrorex.invoicemaker.Screens.await;
import static com.garrorex.invoicemaker.Screens.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.common.AppMode;
import app.common.AppUtils;
import app.common.InvoiceState;
import app.network.ApiService;
import app.network.NetworkModule;

import com.garrorex.invoicemaker.invoiceDetails.InvoiceDetailsActivity;
import com.invoice.maker.generator.R;

import io.paperdb.Paper;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home screen signed in, against the backend replacement: each page lists the server's
 * documents of its type (invoice/list), counts them for the document limit, and a tap loads the
 * whole document (invoice/info) into the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryServerTest {

    private ApiService api;
    /**
     * The owner's id from signedInOwner; every request body is scoped by it.
     */
    private int userId;

    @Before
    public void setUp() throws Exception {
        userId = Backend.signedInOwner("history");
        api = NetworkModule.getClient().create(ApiService.class);
        Paper.book().write("LoginStatus", true); // AppUtils.loginStatusKey: MainScreen reads the mode from it
    }

    @After
    public void tearDown() {
        // Destroying the book removes the signed-in user and login status, so the next test class
        // starts with no account.
        Paper.book().destroy();
        AppMode.setMode(AppMode.LOCAL);
    }

    /**
     * type is written both as invoice_type and as the last digit of the invoice date's day, so it
     * must be between 1 and 9. The response is not checked. The pending amount of 40 on a total of
     * 100 is what the opened document later shows as due.
     */
    private void addDocument(int companyId, String number, int type) throws Exception {
        api.addInvoice("{\"token\":\"\",\"user_id\":" + userId + ",\"company_id\":" + companyId + ",\"client_id\":0,"
                + "\"invoice_number\":\"" + number + "\",\"invoice_date\":\"2024-03-0" + type + " 10:00:00\","
                + "\"invoice_type\":" + type + ",\"invoice_status\":1,\"currency_id\":840,"
                + "\"invoice_total_price\":100,\"invoice_sub_total\":100,\"invoice_pending_amount\":40,"
                + "\"item\":[],\"extratax\":[],\"all_payments\":[],\"discount\":0,\"discount_type\":\"1\"}").execute();
    }

    @Test
    public void pagesListTheServerDocumentsAndOpenOne() throws Exception {
        // A company body with only a title; the returned id ties both documents to it.
        int companyId = (api.addCompany("{\"token\":\"\",\"user_id\":" + userId
                + ",\"company_title\":\"Acme\"}").execute().body().getResponseData().getCompanyId());
        addDocument(companyId, "S-1", 1);
        addDocument(companyId, "E-1", 2);

        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Lets MainScreen's posted startup work run for up to a second before polling begins.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pager = screen.findViewById(R.id.invoicesPagerView);
        // Waits for page 0 to show exactly one row: S-1 (type 1). E-1 is type 2 and is left out.
        // The loop also waits until InvoiceState has counted one document.
        await(() -> {
            RecyclerView list = pager.getChildAt(0).findViewById(R.id.historyRecyclerView);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                    && InvoiceState.INSTANCE.getPaperSize() == 1;
        });
        assertEquals(1, InvoiceState.INSTANCE.getPageSize());

        RecyclerView list = pager.getChildAt(0).findViewById(R.id.historyRecyclerView);
        View row = row(list, 0);
        // Drops any intents MainScreen started earlier, so the peek below sees only the one caused
        // by the row tap.
        shadowOf(screen).clearNextStartedActivities();
        row.performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InvoiceDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("S-1", InvoiceState.INSTANCE.getInvoiceNumber());
        assertEquals("Acme", InvoiceState.INSTANCE.getCompany().getName());
        // Due is 40.0, taken from the pending amount of 40 sent in addDocument.
        assertEquals(40.0, InvoiceState.INSTANCE.getPayment().getDue(), 0.001);

        // A new invoice with a default term opens once the term loads, and the loader goes
        int termId = api.addTerm("{\"token\":\"\",\"user_id\":" + userId + ",\"company_id\":" + companyId
                + ",\"term_tagline\":\"Net 15\"}").execute().body().getResponseData().getTermId();
        Paper.book().write(AppUtils.defaultTermIdKey, termId);
        Screens.tap(screen, R.id.mainScreenAddInvoice);
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The loader must be hidden once the editor has been started.
        assertEquals(View.GONE, screen.findViewById(R.id.mainScreenLoader).getVisibility());
    }
}
