/*
 * Checks the drawer's Reports and Clients pages in guest mode from Room and signed in from the
 * server, a client statement saved as a PDF, the client chart, and the statement's signature and
 * pages. Data is seeded by helpers, invoice for Room and postInvoice for the server, then the
 * screens are opened from the main screen and lists are read by binding each row with rows, which
 * also records the last row so nested can reach inner lists. Spinners are set with pick, fragments
 * are found with shown, page and shownPages, and await polls while the looper runs network
 * answers. ShadowPdfDocument stands in for PDF writing so the saved file's text can be searched.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.garrorex.invoicemaker.Screens.await;
import static com.garrorex.invoicemaker.Screens.home;
import static com.garrorex.invoicemaker.Screens.storeCompany;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.bankdetail.ClientFragment;
import app.bankdetail.ClientsReportFragment;
import app.bankdetail.PaidReportFragment;
import app.bankdetail.ReportsFragment;
import app.common.AppMode;
import app.common.AppUtils;
import app.database.AppDatabaseProvider;
import app.network.ApiService;
import app.network.NetworkModule;

import com.garrorex.invoicemaker.classes.ClassClient;
import com.garrorex.invoicemaker.classes.ClassCompany;
import com.garrorex.invoicemaker.classes.ClassCurrency;
import com.garrorex.invoicemaker.classes.ClassInvoicePayment;
import com.garrorex.invoicemaker.classes.ClassPayments;
import com.garrorex.invoicemaker.classes.ClassRoomInvoice;
import com.garrorex.invoicemaker.retrofitModel.RetroInvoice;
import com.garrorex.invoicemaker.retrofitModel.RetroInvoicePayments;
import com.garrorex.invoicemaker.retrofitModel.RetroUser;
import com.garrorex.invoicemaker.roomDatabase.RoomDB;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.gson.Gson;
import com.invoice.maker.generator.R;

import io.paperdb.Paper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The drawer's Reports (paid totals per year and month, totals per client) in guest mode
 * from Room and signed in from the server; a client's statement written as a PDF; the client's
 * paid / unpaid chart; the statement's signature and its pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class ReportsTest {

    /**
     * The application context, used for Room, permissions and the string resources the rows are
     * compared against.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Screens.returningGuest(context);
        AppMode.setMode(AppMode.LOCAL);
        // Storage and camera permissions are granted up front, so saving the statement proceeds
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Wipes Paper so the signed-in keys written by a test do not reach the next one.
        Paper.book().destroy();
        AppMode.setMode(AppMode.LOCAL);
    }

    // ------------------------------------------------------------------ helpers

    /** Taps a view once the screens' double-tap guard (click_time) has passed. */
    private static void tap(View view) {
        // Two seconds of looper time pass the screens' tap guard before the click.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(MainScreen screen, Class<T> type) {
        // Returns the first fragment of the type the activity's manager holds, or fails naming the
        // type.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(Fragment parent, Class<T> type) {
        // Pager pages live in the parent fragment's child manager, not the activity's.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError(type.getSimpleName() + " is not in the pager");
    }

    /** Picks the entry with this text in a company spinner, as the user does. */
    private static void pick(Spinner spinner, String name) {
        int position = -1;
        // Starts at 1 to skip the spinner's first entry; if several entries match, the last one is
        // picked.
        for (int i = 1; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            // Company entries are matched on their name, other entries on their string form.
            String text = item instanceof ClassCompany ? ((ClassCompany) item).getName() : String.valueOf(item);
            if (name.equals(text)) position = i;
        }
        assertTrue(name + " is offered", position > 0);
        spinner.setSelection(position);
        // One second of looper time lets the page react to the selection and load its list.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The texts of the given views of every row of a list, as its adapter binds them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String[]> rows(RecyclerView list, int... ids) {
        RecyclerView.Adapter adapter = list.getAdapter();
        assertNotNull("the list has rows", adapter);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Builds and binds a fresh holder per position without a layout pass, so every row is
            // read even if it would be off screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            String[] texts = new String[ids.length];
            for (int k = 0; k < ids.length; k++) texts[k] = ((TextView) holder.itemView.findViewById(ids[k])).getText().toString();
            rows.add(texts);
            // Records the last bound row for nested; with no rows it keeps whatever an earlier
            // call left.
            lastRow = holder.itemView;
        }
        return rows;
    }

    /**
     * Static and shared between rows and nested.
     */
    private static View lastRow;

    private static double amount(String shown) {
        // Strips the dollar sign and thousands commas before parsing; for example "$1,250.00"
        // gives 1250.0.
        return Double.parseDouble(shown.replace("$", "").replace(",", "").trim());
    }

    /** The client's row of the Clients list as laid out (its buttons call the fragment with the row's position). */
    private static View clientRow(ClientFragment clients, String name) {
        RecyclerView list = clients.getView().findViewById(R.id.clientRecyclerView);
        // The list is laid out first, since only laid-out children are searched and their buttons
        // call the fragment with the row's position.
        Screens.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.rvClientName)).getText().toString())) return row;
        }
        throw new AssertionError(name + " is not listed");
    }

    private static ClassRoomInvoice invoice(int company, int client, String number, int month, int day, double total, double paid) {
        ClassRoomInvoice invoice = new ClassRoomInvoice();
        invoice.setNumber(number);
        invoice.setCompany(company);
        invoice.setCustomer(client);
        invoice.setCurrency(new ClassCurrency());
        Calendar when = Calendar.getInstance();
        // Calendar months start at 0, so month 3 becomes March; every invoice is dated 2025 at
        // 10:00 local time.
        when.set(2025, month - 1, day, 10, 0, 0);
        invoice.setInvoicedate(when.getTime());
        ArrayList<ClassPayments> payments = new ArrayList<>();
        // A payment record is added only when something was paid, so an unpaid invoice has an
        // empty list.
        if (paid > 0) {
            ClassPayments payment = new ClassPayments(RuntimeEnvironment.getApplication());
            payment.setAmount(paid);
            payment.setDate(when.getTime());
            payments.add(payment);
        }
        // The last argument is total minus paid, 50 for A-2 and 80 for B-1.
        invoice.setPaid(new ClassInvoicePayment(total, payments, total, total - paid));
        return invoice;
    }

    // ------------------------------------------------------------------ guest mode

    /**
     * Three invoices for two clients of one company, saved in Room: A-1 (Ann, March, 100, paid),
     * A-2 (Ann, May, 200, 150 paid) and B-1 (Bob, May, 80, unpaid).
     */
    @Test
    public void guestReportsStatementAndChartFollowTheInvoices() throws Exception {
        RoomDB db = AppDatabaseProvider.getDatabase(context);
        ClassCompany company = storeCompany(db, "Reports Co");
        int[] clientIds = new int[2];
        String[] names = {"Ann", "Bob"};
        for (int i = 0; i < 2; i++) {
            ClassClient client = new ClassClient();
            client.setName(names[i]);
            client.setCompanyId(company.getId());
            clientIds[i] = (int) db.clientDao().insert(client);
        }
        db.invoiceDao().insert(invoice(company.getId(), clientIds[0], "A-1", 3, 10, 100.0, 100.0));
        db.invoiceDao().insert(invoice(company.getId(), clientIds[0], "A-2", 5, 20, 200.0, 150.0));
        db.invoiceDao().insert(invoice(company.getId(), clientIds[1], "B-1", 5, 2, 80.0, 0.0));
        // The estimate's 1000 would add a third May invoice and raise every total if it were
        // counted.
        ClassRoomInvoice estimate = invoice(company.getId(), clientIds[1], "E-1", 5, 3, 1000.0, 0.0);
        estimate.setInvoiceType(2); // an estimate: the reports below count invoices only
        db.invoiceDao().insert(estimate);

        // home opens the main screen in guest mode, so the pages below read Room.
        MainScreen screen = home();
        screen.findViewById(R.id.ll_reports).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ReportsFragment reports = shown(screen, ReportsFragment.class);
        pick(reports.getView().findViewById(R.id.reportsCompanySpinner), "Reports Co");
        ViewPager pager = reports.getView().findViewById(R.id.reportsPagerView);
        // Guest Reports has two pages, Paid and Clients; signed in there are three.
        assertEquals(2, pager.getAdapter().getCount());

        // PAID: the year, then its months, newest first: date, clients, invoices, paid
        RecyclerView paid = page(reports, PaidReportFragment.class).getView().findViewById(R.id.reportsPaidRecyclerView);
        List<String[]> paidRows = rows(paid, R.id.rv_report_date, R.id.rv_report_clients, R.id.rv_report_invoices, R.id.rv_report_ammount);
        // A year row, then May, then March. The year counts 2 clients and 3 invoices with 100 +
        // 150 = 250 paid; May has 2 and 2 with 150; March has 1 and 1 with 100.
        assertEquals(3, paidRows.size());
        assertEquals(Arrays.asList("2025", "2", "3"), Arrays.asList(paidRows.get(0)).subList(0, 3));
        assertEquals(250.0, amount(paidRows.get(0)[3]), 0.001);
        assertEquals(Arrays.asList(context.getString(R.string.str_may), "2", "2"), Arrays.asList(paidRows.get(1)).subList(0, 3));
        assertEquals(150.0, amount(paidRows.get(1)[3]), 0.001);
        assertEquals(Arrays.asList(context.getString(R.string.str_march), "1", "1"), Arrays.asList(paidRows.get(2)).subList(0, 3));
        assertEquals(100.0, amount(paidRows.get(2)[3]), 0.001);

        // CLIENTS: the year's summary row, then one row per invoice; summed per client
        RecyclerView clientsList = page(reports, ClientsReportFragment.class).getView().findViewById(R.id.reportsClientsRecyclerView);
        List<String[]> clientRows = rows(clientsList, R.id.rv_report_date, R.id.rv_report_clients, R.id.rv_report_invoices,
                R.id.rv_report_ammount, R.id.rv_report_ammount_outstanding);
        // The year row plus one row per invoice, three; the outstanding total is 0 + 50 + 80 =
        // 130.
        assertEquals(4, clientRows.size());
        assertEquals(Arrays.asList("2025", "2", "3"), Arrays.asList(clientRows.get(0)).subList(0, 3));
        assertEquals(250.0, amount(clientRows.get(0)[3]), 0.001);
        assertEquals(130.0, amount(clientRows.get(0)[4]), 0.001);
        // Per-client sums keyed by the name column, since a client can own several invoice rows.
        Map<String, double[]> perClient = new HashMap<>();
        for (String[] row : clientRows.subList(1, 4)) {
            double[] sum = perClient.computeIfAbsent(row[1], k -> new double[2]);
            sum[0] += amount(row[3]);
            sum[1] += amount(row[4]);
        }
        assertEquals(2, perClient.size());
        assertEquals(250.0, perClient.get("Ann")[0], 0.001);
        assertEquals(50.0, perClient.get("Ann")[1], 0.001);
        assertEquals(0.0, perClient.get("Bob")[0], 0.001);
        assertEquals(80.0, perClient.get("Bob")[1], 0.001);
        // The first invoice row is the newest, A-2 of 20 May.
        assertEquals("2025/5/20", clientRows.get(1)[0]);
        assertEquals("A-2", clientRows.get(1)[2]);

        // Turned: the screen is made anew from its saved state, and both pages keep their rows
        ActivityController<MainScreen> turned = Robolectric.buildActivity(MainScreen.class, screen.getIntent()).setup();
        turned.get().findViewById(R.id.ll_reports).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pick(shown(turned.get(), ReportsFragment.class).getView().findViewById(R.id.reportsCompanySpinner), "Reports Co");
        turned.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Fragment again = shown(turned.get(), ReportsFragment.class);
        View paidPage = page(again, PaidReportFragment.class).getView();
        assertEquals(context.getString(R.string.str_paid), ((TextView) paidPage.findViewById(R.id.reportsPaidHeading)).getText().toString());
        assertEquals(3, rows(paidPage.findViewById(R.id.reportsPaidRecyclerView), R.id.rv_report_date).size());
        assertEquals(4, rows(page(again, ClientsReportFragment.class).getView().findViewById(R.id.reportsClientsRecyclerView), R.id.rv_report_date).size());

        // Clients: Ann's statement, saved as a PDF
        screen.findViewById(R.id.ll_client).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ClientFragment clients = shown(screen, ClientFragment.class);
        pick(clients.getView().findViewById(R.id.clientCompanySpinner), "Reports Co");
        // Clears earlier starts so the next recorded one comes from the statement button.
        shadowOf(screen).clearNextStartedActivities();
        tap(clientRow(clients, "Ann").findViewById(R.id.rvClientStatement));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClientStatementActivity.class.getName(), next.getComponent().getClassName());
        ClientStatementActivity statement = Robolectric.buildActivity(ClientStatementActivity.class, next).setup().get();
        // every page of the statement is built and its rows laid out
        await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            int laidOut = 0;
            for (com.garrorex.invoicemaker.layout.CustomStatementView page : statement.getStatementViews().get(0)) {
                RecyclerView list = page.getCenterRecyclerView();
                if (list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount()) laidOut += list.getChildCount();
            }
            return laidOut == 4;
        });
        // The folder under external storage where the statement is expected to be saved.
        File folder = new File(Environment.getExternalStorageDirectory(), "Invoice_Maker_Statements");
        // The share panel is opened first, then its save-to-gallery entry.
        tap(statement.findViewById(R.id.clientStatementShareLayout));
        tap(statement.findViewById(R.id.clientStatementsaveGallery));
        File[] saved = folder.listFiles();
        assertNotNull("the statement folder is written", saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().startsWith("Ann") && saved[0].getName().endsWith(".pdf"));
        // ShadowPdfDocument gives the text of the written file; strings appear in parentheses as
        // PDF text operands, so "(A-1)" matches the invoice number and not part of another word.
        String pdf = ShadowPdfDocument.contentOf(saved[0]);
        assertTrue(pdf.startsWith("%PDF-") && pdf.trim().endsWith("%%EOF"));
        assertTrue("invoice A-1", pdf.contains("(A-1)"));
        assertTrue("invoice A-2", pdf.contains("(A-2)"));
        assertTrue("not Bob's invoice", !pdf.contains("(B-1)"));
        TextView due = statement.getStatementViews().get(0).get(statement.getStatementViews().get(0).size() - 1)
                .findViewById(R.id.statementBalanceDue);
        // Ann's balance is 0 left on A-1 plus 200 - 150 on A-2, shown as $50.00 on the last page.
        assertEquals("$50.00", due.getText().toString());
        assertTrue("the balance", pdf.contains("($50.00)"));

        // Clients: Ann's paid / unpaid chart
        shadowOf(screen).clearNextStartedActivities();
        tap(clientRow(clients, "Ann").findViewById(R.id.rvClientReport));
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClientReportActivity.class.getName(), next.getComponent().getClassName());
        ClientReportActivity report = Robolectric.buildActivity(ClientReportActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        // Two slices: 250 paid over both invoices and 50 unpaid.
        PieDataSet slices = ((PieChart) report.findViewById(R.id.clientReportPieChart)).getData().getDataSet();
        assertEquals(2, slices.getEntryCount());
        assertEquals(250f, slices.getEntryForIndex(0).getValue(), 0.001f);
        assertEquals(50f, slices.getEntryForIndex(1).getValue(), 0.001f);
        assertEquals("Ann", ((TextView) report.findViewById(R.id.clientReportClientName)).getText().toString());
    }

    // ------------------------------------------------------------------ signed in

    private static int postInvoice(ApiService api, int userId, int companyId, int clientId, String number, String date,
                                   double total, double paid) throws Exception {
        // Preview.postNewInvoice's body: a RetroInvoice written by Gson
        RetroInvoice post = new RetroInvoice();
        post.setToken("");
        post.setUserId(userId);
        post.setCompanyId(companyId);
        post.setClientId(clientId);
        post.setInvoiceNumber(number);
        post.setInvoiceDate(date);
        // 840 is passed as the currency id for every posted invoice.
        post.setCurrencyId(840);
        post.setInvoiceType(1);
        post.setInvoiceStatus(1);
        post.setInvoiceTotalPrice(total);
        post.setInvoiceSubTotal(total);
        post.setInvoicePendingAmount(total - paid);
        post.setInvoicePaymentStatus(1);
        post.setDiscountType("1");
        // A single cash payment dated with the invoice is sent only when something was paid.
        if (paid > 0) post.getAllPayments().add(new RetroInvoicePayments(paid, "Cash", date, 0));
        // Returns the server's new invoice id; the test does not use it.
        return api.addInvoice(new Gson().toJson(post)).execute().body().getResponseData().getInvoiceId();
    }

    /** The inner list of the first row of a list, as its adapter binds it. */
    private static RecyclerView nested(RecyclerView outer, int listId) {
        // rows binds every row without reading texts and leaves the last one in lastRow; with a
        // single year row that is the first row too.
        rows(outer);
        return lastRow.findViewById(listId);
    }

    /** Signed in, the Reports page shows the server's invoice/report for the company. */
    @Test
    public void signedInReportsComeFromTheServer() throws Exception {
        // Signed-in mode needs the server, so Backend is started here and not in setUp.
        Backend.start();
        ApiService api = NetworkModule.getClient().create(ApiService.class);
        String email = "reports" + System.nanoTime() + "@example.com";
        // The password goes as its md5Hex, as the app sends it.
        RetroUser added = api.addUser("{\"token\": \"\", \"device_id\": \"robolectric\", \"client_app\":1, \"user_name\": \"Owner\", "
                + "\"user_email\": \"" + email + "\", \"user_pass\": \"" + AppUtils.INSTANCE.md5Hex("secret123") + "\"}").execute().body();
        int userId = Integer.parseInt(added.getResponseData().getUserId());
        // Writes the keys the screens read to act as this signed-in user.
        Paper.book().write("UserIDKey", String.valueOf(userId));
        Paper.book().write("LoginStatus", true);
        int companyId = api.addCompany("{\"token\":\"\",\"user_id\":" + userId + ",\"company_title\":\"Server Co\"}")
                .execute().body().getResponseData().getCompanyId();
        int[] clientIds = new int[2];
        String[] names = {"Ann", "Bob"};
        for (int i = 0; i < 2; i++) {
            clientIds[i] = api.addClient("{\"token\":\"\",\"user_id\":" + userId + ",\"company_id\":" + companyId
                    + ",\"client_name\":\"" + names[i] + "\"}").execute().body().getResponseData().getClientId();
        }
        postInvoice(api, userId, companyId, clientIds[0], "S-1", "2025-03-10 10:00:00", 100.0, 100.0);
        postInvoice(api, userId, companyId, clientIds[0], "S-2", "2025-05-20 10:00:00", 200.0, 150.0);
        postInvoice(api, userId, companyId, clientIds[1], "S-3", "2025-05-02 10:00:00", 80.0, 0.0);
        // A second business with one invoice, used below to check that switching businesses
        // reloads every page.
        int otherId = api.addCompany("{\"token\":\"\",\"user_id\":" + userId + ",\"company_title\":\"Other Co\"}")
                .execute().body().getResponseData().getCompanyId();
        int carl = api.addClient("{\"token\":\"\",\"user_id\":" + userId + ",\"company_id\":" + otherId
                + ",\"client_name\":\"Carl\"}").execute().body().getResponseData().getClientId();
        postInvoice(api, userId, otherId, carl, "O-1", "2025-07-01 10:00:00", 60.0, 40.0);

        MainScreen screen = home();
        screen.findViewById(R.id.ll_reports).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ReportsFragment reports = shown(screen, ReportsFragment.class);
        Spinner companies = reports.getView().findViewById(R.id.reportsCompanySpinner);
        // The business list comes from the server, so the spinner fills only after the answer.
        await(() -> companies.getCount() > 1);
        pick(companies, "Server Co");
        ViewPager pager = reports.getView().findViewById(R.id.reportsPagerView);
        // Waits for the three signed-in pages: paid, clients and outstanding.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Pages are found by the pager's fragment tags so their order matches what the pager
        // shows.
        Fragment[] pages = shownPages(reports, pager);

        // PAID and OUTSTANDING: the year, and its months with clients, invoices and the amount
        RecyclerView paidYears = pages[0].getView().findViewById(R.id.reportsPaidRecyclerView);
        assertEquals("2025", rows(paidYears, R.id.rv_server_year_date).get(0)[0]);
        List<String[]> paidMonths = rows(nested(paidYears, R.id.rv_server_year_RecyclerView), R.id.rv_server_month_date,
                R.id.rv_server_month_clients, R.id.rv_server_month_invoices, R.id.rv_server_month_ammount);
        // Month rows are nested under the year row, oldest first here: March 1, 1, 100 and May 1,
        // 1, 150.
        assertEquals(2, paidMonths.size());
        assertEquals(Arrays.asList(context.getString(R.string.str_march), "1", "1"), Arrays.asList(paidMonths.get(0)).subList(0, 3));
        assertEquals(100.0, amount(paidMonths.get(0)[3]), 0.001);
        assertEquals(Arrays.asList(context.getString(R.string.str_may), "1", "1"), Arrays.asList(paidMonths.get(1)).subList(0, 3));
        assertEquals(150.0, amount(paidMonths.get(1)[3]), 0.001);
        RecyclerView dueYears = pages[2].getView().findViewById(R.id.reportsPaidRecyclerView);
        List<String[]> dueMonths = rows(nested(dueYears, R.id.rv_server_year_RecyclerView), R.id.rv_server_month_date,
                R.id.rv_server_month_clients, R.id.rv_server_month_invoices, R.id.rv_server_month_ammount);
        // The outstanding page's May row counts Ann and Bob with one invoice each: 50 + 80 = 130.
        assertEquals(Arrays.asList(context.getString(R.string.str_may), "2", "2"), Arrays.asList(dueMonths.get(1)).subList(0, 3));
        assertEquals(130.0, amount(dueMonths.get(1)[3]), 0.001);

        // CLIENTS: one row per invoice under its year; summed per client
        RecyclerView clientYears = pages[1].getView().findViewById(R.id.reportsClientsRecyclerView);
        List<String[]> clientRows = rows(nested(clientYears, R.id.rv_server_clients_year_RecyclerView), R.id.rv_server_clients_month_clients,
                R.id.rv_server_clients_month_invoices, R.id.rv_server_clients_month_paid_ammount, R.id.rv_server_clients_month_pending_ammount);
        // One row per invoice, three; per-client sums give Ann 250 paid and 50 pending, Bob 0 and
        // 80.
        assertEquals(3, clientRows.size());
        Map<String, double[]> perClient = new HashMap<>();
        for (String[] row : clientRows) {
            double[] sum = perClient.computeIfAbsent(row[0], k -> new double[2]);
            sum[0] += amount(row[2]);
            sum[1] += amount(row[3]);
        }
        assertEquals(250.0, perClient.get("Ann")[0], 0.001);
        assertEquals(50.0, perClient.get("Ann")[1], 0.001);
        assertEquals(0.0, perClient.get("Bob")[0], 0.001);
        assertEquals(80.0, perClient.get("Bob")[1], 0.001);

        // Another business: every page now shows its report
        androidx.viewpager.widget.PagerAdapter first = pager.getAdapter();
        pick(companies, "Other Co");
        await(() -> pager.getAdapter() != first);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pages = shownPages(reports, pager);
        List<String[]> months = rows(nested(pages[0].getView().findViewById(R.id.reportsPaidRecyclerView), R.id.rv_server_year_RecyclerView),
                R.id.rv_server_month_ammount);
        assertEquals(1, months.size());
        // Carl's one invoice: 40 paid, and 60 - 40 = 20 outstanding below.
        assertEquals(40.0, amount(months.get(0)[0]), 0.001);
        assertEquals("Carl", rows(nested(pages[1].getView().findViewById(R.id.reportsClientsRecyclerView), R.id.rv_server_clients_year_RecyclerView),
                R.id.rv_server_clients_month_clients).get(0)[0]);
        months = rows(nested(pages[2].getView().findViewById(R.id.reportsPaidRecyclerView), R.id.rv_server_year_RecyclerView),
                R.id.rv_server_month_ammount);
        assertEquals(20.0, amount(months.get(0)[0]), 0.001);

        // Clients -> Ann's Statement, then Back while the loader shows: the request is cancelled, no statement opens
        screen.findViewById(R.id.ll_client).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ClientFragment clients = shown(screen, ClientFragment.class);
        Spinner clientCompanies = clients.getView().findViewById(R.id.clientCompanySpinner);
        await(() -> clientCompanies.getCount() > 1);
        pick(clientCompanies, "Server Co");
        // Waits for the client list request to answer before reading rows.
        await(() -> screen.findViewById(R.id.mainScreenLoader).getVisibility() != View.VISIBLE);
        shadowOf(screen).clearNextStartedActivities();
        View statement = clientRow(clients, "Ann").findViewById(R.id.rvClientStatement);
        // The tap guard is passed by hand so the click and the Back press happen with no looper
        // run between them.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(statement.performClick());
        screen.onBackPressed();
        await(() -> screen.findViewById(R.id.mainScreenLoader).getVisibility() != View.VISIBLE);
        // Back while the loader showed cancelled the statement request, so no screen was started.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** The pager's pages as it shows them: the fragments tagged with the adapter's item ids. */
    private static Fragment[] shownPages(Fragment reports, ViewPager pager) {
        Fragment[] pages = new Fragment[pager.getAdapter().getCount()];
        for (int i = 0; i < pages.length; i++) {
            long id = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItemId(i);
            // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + item id;
            // a missing tag fails with the page index.
            pages[i] = reports.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + id);
            assertNotNull("page " + i + " is in the pager", pages[i]);
        }
        return pages;
    }

    // ------------------------------------------------------------------ the statement's pages

    private static Intent statementIntent(int payments) {
        com.garrorex.invoicemaker.classes.ClientStatement statement = new com.garrorex.invoicemaker.classes.ClientStatement();
        ClassCompany company = new ClassCompany();
        company.setName("Reports Co");
        ClassClient client = new ClassClient();
        client.setName("Bob");
        statement.setCompany(company);
        statement.setClient(client);
        statement.setCurrency(new ClassCurrency());
        // Even rows are invoices charging 100, odd rows payments crediting 50; line totals grow by
        // 50, e.g. 50, 100, 150 for three rows.
        for (int i = 0; i < payments; i++) {
            com.garrorex.invoicemaker.classes.StatementPayment payment = new com.garrorex.invoicemaker.classes.StatementPayment();
            payment.setInvoiceNumber("INV-" + i);
            payment.setDescription(i % 2 == 0 ? "Invoice" : "Payment received");
            payment.setPaymentDate(new java.util.Date());
            payment.setCharges(i % 2 == 0 ? 100.0 : 0.0);
            payment.setCredits(i % 2 == 0 ? 0.0 : 50.0);
            payment.setLineTotal(50.0 * (i + 1));
            statement.getStatementPayments().add(payment);
        }
        // The balance is 50 per row, 150 for three and 1250 for twenty-five.
        statement.setTotalDueBalance(50.0 * payments);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientStatementActivity.class);
        intent.putExtra("ClientStatementObject", statement);
        return intent;
    }

    private static ClientStatementActivity openStatement(int payments) {
        ClientStatementActivity screen = Robolectric.buildActivity(ClientStatementActivity.class, statementIntent(payments)).setup().get();
        // Ten 100 ms looper runs, one second in all, let the statement build its pages.
        for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return screen;
    }

    @Test
    public void signedStatementShowsTheSignature() {
        ClientStatementActivity screen = openStatement(3);
        ArrayList<com.garrorex.invoicemaker.layout.CustomStatementView> pages = screen.getStatementViews().get(0);
        com.garrorex.invoicemaker.layout.CustomStatementView last = pages.get(pages.size() - 1);
        // The signature area is on the last page; clicking it opens the signature dialog.
        last.findViewById(R.id.statementSignatureLayout).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.garrorex.invoicemaker.customDialogs.SignatureDialog);
        View pad = dialog.findViewById(R.id.signatureDialogImageView);
        long t = android.os.SystemClock.uptimeMillis();
        // A down, move and up sequence draws one stroke, so the pad has something to save.
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 60f, 30f, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 90f, 40f, 0));
        dialog.findViewById(R.id.signatureDialogSave).performClick();
        ShadowLooper.idleMainLooper();
        // Saving hides the placeholder and puts the drawn image in the page's signature view.
        assertEquals(View.GONE, last.findViewById(R.id.statementSignaturePlaceHolder).getVisibility());
        android.widget.ImageView signature = last.findViewById(R.id.statementSignatureView);
        assertNotNull(signature.getDrawable());
    }

    @Test
    public void clientStatementListsEveryPaymentOverItsPages() {
        ClientStatementActivity screen = openStatement(25);
        ArrayList<com.garrorex.invoicemaker.layout.CustomStatementView> pages = screen.getStatementViews().get(0);
        int rows = 0;
        for (com.garrorex.invoicemaker.layout.CustomStatementView page : pages) {
            RecyclerView list = page.getCenterRecyclerView();
            if (list.getAdapter() != null) rows += list.getAdapter().getItemCount();
        }
        // Rows are summed over every page with an adapter; 25 payments are expected in all and
        // over more than one page.
        assertEquals(25, rows);
        assertTrue(pages.size() > 1);
    }

    /** Leaving the statement while its pages are still being filled: the queued page fill does not crash. */
    @Test
    public void leavingTheStatementWhileItsPagesAreFilled() {
        // With frames paused the pager waits for the clock, so page building stops after the first
        // page.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // frames wait for the clock: the pager is laid out below
        org.robolectric.android.controller.ActivityController<ClientStatementActivity> controller =
                Robolectric.buildActivity(ClientStatementActivity.class, statementIntent(25)).setup();
        // Moves the clock 100 ms so queued work due by then can run.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(100));
        ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        List<com.garrorex.invoicemaker.layout.CustomStatementView> pages = controller.get().getStatementViews().get(0);
        // Runs at most ten single tasks, stopping as soon as the first page exists and its fill is
        // still queued.
        for (int i = 0; i < 10 && pages.isEmpty(); i++) looper.runOneTask(); // the first page is added, its fill is queued
        assertEquals(1, pages.size());
        controller.get().onBackPressed();
        // The activity is torn down before the queued fill runs; the final looper run then
        // executes it, and the test passes if nothing throws.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }
}
