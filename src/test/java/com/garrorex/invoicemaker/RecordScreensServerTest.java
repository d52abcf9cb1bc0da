/*
 * Checks that records made through the app's add screens while signed in go to the server rather
 * than Room. setUp makes a server owner through Backend, builds the Retrofit ApiService from
 * NetworkModule and writes the LoginStatus key that makes the screens use the server. Each test
 * types into an add screen, taps Done, waits for it to finish and reads the saved object from its
 * result Intent, then asks the server directly, or reopens a drawer page, to see the record
 * listed. tearDown removes the key, resets the mode and restores the time zone one test changes.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.garrorex.invoicemaker.Screens.await;
import static com.garrorex.invoicemaker.Screens.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppMode;
import app.common.AppUtils;
import app.network.ApiService;
import app.network.NetworkModule;

import com.garrorex.invoicemaker.adddata.AddClientActivity;
import com.garrorex.invoicemaker.adddata.AddCompanyActivity;
import com.garrorex.invoicemaker.adddata.AddEditBankDetailActivity;
import com.garrorex.invoicemaker.adddata.AddItemActivity;
import com.garrorex.invoicemaker.classes.ClassBankDetail;
import com.garrorex.invoicemaker.classes.ClassClient;
import com.garrorex.invoicemaker.classes.ClassCompany;
import com.garrorex.invoicemaker.classes.ClassInvoiceItem;
import com.garrorex.invoicemaker.retrofitModel.RetroClientData;
import com.invoice.maker.generator.R;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The record-keeping screens in signed-in mode, against the backend replacement
 * (stubs/backend/server.py): a business and a client added through the app's screens are stored
 * on the server, and the owners page lists the server's businesses.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensServerTest {

    /**
     * Used by the tests to read and seed server data directly, outside the screens.
     */
    private ApiService api;
    /**
     * The server id of the owner Backend signed in for this test; every direct request names it.
     */
    private int userId;
    /**
     * Captured when the test instance is made, before any test changes the default zone, so
     * tearDown can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        userId = Backend.signedInOwner("owner");
        api = NetworkModule.getClient().create(ApiService.class);
        // Only the login key is written; the tests rely on the screens reading it to choose the
        // server.
        Paper.book().write("LoginStatus", AppMode.SERVER); // AppUtils.loginStatusKey: signed in
    }

    @After
    public void tearDown() {
        Paper.book().delete("LoginStatus");
        AppMode.setMode(AppMode.LOCAL);
        TimeZone.setDefault(zone);
    }

    /** Runs the main looper until the condition holds (Retrofit answers on another thread). */
    @Test
    public void businessAndClientAreStoredOnTheServer() throws Exception {
        // AddCompanyActivity is opened with no extras, as a fresh business.
        AddCompanyActivity addCompany = Robolectric.buildActivity(AddCompanyActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) addCompany.findViewById(R.id.addCompanyName)).setText("Ana Design");
        ((EditText) addCompany.findViewById(R.id.addCompanyEmail)).setText("ana@example.com");
        tap(addCompany, R.id.addCompanyDone);
        await(addCompany::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(addCompany).getResultCode());
        ClassCompany company = (ClassCompany) shadowOf(addCompany).getResultIntent().getSerializableExtra("addCompanyObject");
        // A positive id shows the server assigned one and it was returned to the screen.
        assertTrue(company.getId() > 0);

        // The owners page lists the business from the server
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(screen, R.id.ll_from);
        await(() -> {
            RecyclerView owners = screen.findViewById(R.id.fromRecyclerView);
            return owners != null && owners.getAdapter() != null && owners.getAdapter().getItemCount() == 1;
        });

        // The extras AddClientActivity reads: the list of businesses and the id of the selected
        // one.
        ArrayList<ClassCompany> companies = new ArrayList<>();
        companies.add(company);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddClientActivity.class);
        intent.putExtra("CompaniesList", companies);
        intent.putExtra("SelectedCompanyId", company.getId());
        // In a zone where it is now 3 pm, so that the client's date shows the afternoon
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%d", (39 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY)) % 24)));
        AddClientActivity addClient = Robolectric.buildActivity(AddClientActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) addClient.findViewById(R.id.addClientName)).setText("Bob");
        ((EditText) addClient.findViewById(R.id.addClientBuildingAddress)).setText("1 Mill Lane\nLeeds");
        tap(addClient, R.id.addClientDone);
        await(addClient::isFinishing);
        ClassClient client = (ClassClient) shadowOf(addClient).getResultIntent().getSerializableExtra("addClientObject");
        assertTrue(client.getId() > 0);

        // The direct listing asks for the clients of this owner's business only.
        List<RetroClientData> stored = api.listClients("{\"token\":\"\",\"user_id\":" + userId + ",\"company_id\":" + company.getId() + "}")
                .execute().body().getResponseData();
        assertEquals(1, stored.size());
        assertEquals("Bob", stored.get(0).getClientName());
        assertEquals("1 Mill Lane\nLeeds", stored.get(0).getClientAddress()); // a multi-line address comes back as typed
        // The stored date is parsed in the changed zone; written with a 12-hour clock it would
        // read 03:00 instead of 15:00, twelve hours off, and fail the one-minute check.
        long dated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(stored.get(0).getClientDate()).getTime();
        assertTrue(stored.get(0).getClientDate(), Math.abs(System.currentTimeMillis() - dated) < 60_000);
    }

    /**
     * Opens a drawer page, picks the user's one business in its spinner and waits until the
     * page's list request has answered (the main screen's loader is hidden again).
     */
    private static RecyclerView openPage(MainScreen screen, int entry, int spinnerId, int listId) throws Exception {
        // Waits for two spinner entries: one before the businesses, then the owner's one business,
        // which is then selected.
        tap(screen, entry);
        await(() -> {
            Spinner spinner = screen.findViewById(spinnerId);
            return spinner != null && spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2;
        });
        ((Spinner) screen.findViewById(spinnerId)).setSelection(1);
        ShadowLooper.idleMainLooper();
        // The loader being hidden again marks the list request as answered, so the returned list
        // holds the server's rows.
        await(() -> screen.findViewById(R.id.mainScreenLoader).getVisibility() != View.VISIBLE);
        return screen.findViewById(listId);
    }

    @Test
    public void savedItemAndBankDetailAreStoredOnTheServerAndListed() throws Exception {
        // The business is made on the server directly, so both pages' spinners offer it.
        int companyId = api.addCompany("{\"token\":\"\",\"user_id\":" + userId + ",\"company_title\":\"Acme\"}")
                .execute().body().getResponseData().getCompanyId();
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Saved items: the page's + opens the add screen, which posts the item to the server
        RecyclerView items = openPage(screen, R.id.ll_item, R.id.itemsCompanySpinner, R.id.itemsRecyclerView1);
        assertEquals(0, items.getAdapter().getItemCount());
        // Clears earlier starts so the next recorded start is the one the + opens.
        shadowOf(screen).clearNextStartedActivities();
        tap(screen, R.id.iv_screen_icon_layout);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddItemActivity.class.getName(), open.getComponent().getClassName());
        AddItemActivity addItem = Robolectric.buildActivity(AddItemActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) addItem.findViewById(R.id.addItemName)).setText("Widget");
        ((EditText) addItem.findViewById(R.id.addItemCost)).setText("12.5");
        ((EditText) addItem.findViewById(R.id.addItemQuantity)).setText("5");
        tap(addItem, R.id.addItemDone);
        await(addItem::isFinishing);
        ClassInvoiceItem item = (ClassInvoiceItem) shadowOf(addItem).getResultIntent().getSerializableExtra("addItemObject");
        assertTrue(item.getId() > 0);
        // The result is delivered to MainScreen by hand, since Robolectric does not route it back;
        // the page then shows one row without a new request.
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(addItem).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(1, items.getAdapter().getItemCount());

        // Bank details: the same route, through the bank/* endpoints
        RecyclerView banks = openPage(screen, R.id.ll_bank_detail, R.id.bankDetailFragCompanySpinner, R.id.bankDetailFragRecyclerView);
        assertEquals(0, banks.getAdapter().getItemCount());
        shadowOf(screen).clearNextStartedActivities();
        tap(screen, R.id.iv_screen_icon_layout);
        open = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddEditBankDetailActivity.class.getName(), open.getComponent().getClassName());
        AddEditBankDetailActivity addBank = Robolectric.buildActivity(AddEditBankDetailActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) addBank.findViewById(R.id.addEditBankDetailBankName)).setText("First Bank");
        ((EditText) addBank.findViewById(R.id.addEditBankDetailAccountTitle)).setText("Acme");
        ((EditText) addBank.findViewById(R.id.addEditBankDetailAccountNumber)).setText("0012345");
        tap(addBank, R.id.addEditBankDetailDone);
        await(addBank::isFinishing);
        ClassBankDetail bank = (ClassBankDetail) shadowOf(addBank).getResultIntent().getSerializableExtra("NewBankDetailObject");
        assertTrue(bank.getId() > 0);
        // The bank detail is tied to the business chosen in the spinner.
        assertEquals(companyId, bank.getCompanyId());
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(addBank).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(1, banks.getAdapter().getItemCount());

        // Opened again, both pages list what the server stored
        items = openPage(screen, R.id.ll_item, R.id.itemsCompanySpinner, R.id.itemsRecyclerView1);
        assertEquals(1, items.getAdapter().getItemCount());
        ClassInvoiceItem listed = ((app.invoice.adapter.InvoiceItemAdapter3) items.getAdapter()).getItem(0);
        assertEquals("Widget", listed.getName());
        // Cost is compared within 0.0001, as a double.
        assertEquals(12.5, listed.getCost(), 0.0001);
        assertEquals(5, listed.getQuantity());
        banks = openPage(screen, R.id.ll_bank_detail, R.id.bankDetailFragCompanySpinner, R.id.bankDetailFragRecyclerView);
        assertEquals(1, banks.getAdapter().getItemCount());
        ClassBankDetail listedBank = ((app.invoice.adapter.BankDetailAdapter) banks.getAdapter()).getBank(0);
        assertEquals("First Bank", listedBank.getBankName());
        assertEquals("0012345", listedBank.getAccountNumber());
    }
}
