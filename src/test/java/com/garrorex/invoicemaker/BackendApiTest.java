/*
 * Runs signed-in flows against the shared local server. The first test calls the app's ApiService
 * synchronously, using the same JSON bodies the app's screens build, and chains ids from step to
 * step: user id, company id, client id, invoice id. The second test drives the real VerifyEmail
 * and SignIn activities, whose requests answer on another thread, so it waits with Screens.await
 * before reading toasts and started intents. The server's data persists across tests, so each test
 * signs up a fresh address made unique with nanoTime.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.garrorex.invoicemaker.Screens.await;
import static com.garrorex.invoicemaker.Screens.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.common.AppUtils;
import app.common.ServerMessages;
import app.network.ApiService;
import app.network.NetworkModule;

import com.garrorex.invoicemaker.retrofitModel.RetroClient;
import com.garrorex.invoicemaker.retrofitModel.RetroClientData;
import com.garrorex.invoicemaker.retrofitModel.RetroCompany;
import com.garrorex.invoicemaker.retrofitModel.RetroCompanyData;
import com.garrorex.invoicemaker.retrofitModel.RetroInvoice;
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceItems;
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceList;
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceListData;
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceResponce;
import com.garrorex.invoicemaker.retrofitModel.RetroUser;
import com.google.gson.Gson;
import com.invoice.maker.generator.R;

import io.paperdb.Paper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Signed-in mode against the backend replacement (stubs/backend/server.py), through the app's own
 * ApiService and NetworkModule, with the request bodies the app's screens build: sign-up, key,
 * login, then a company, a client and an invoice stored and listed; and the server's bad-password
 * and unknown-key answers shown by the SignIn and VerifyEmail screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {

    /**
     * Created after Backend.start in setUp, so the server is already listening when the first
     * request is made.
     */
    private ApiService api;

    @Before
    public void setUp() throws Exception {
        // Launches the server only for the first test of the run; later calls return at once.
        Backend.start();
        // Paper must be initialised before any book() read or write, both here and inside the
        // screens under test.
        Paper.init(RuntimeEnvironment.getApplication());
        api = NetworkModule.getClient().create(ApiService.class);
    }

    /** VerifyEmail.checkVerificationKey's body. */
    private static String keyBody(String key) {
        // The key goes in unescaped; the action validate_email is the same one lastKey filters the
        // outbox on.
        return "{\"token\": \"\", \"key\": \"" + key + "\", \"act\": \"validate_email\",\"client_app\":1}";
    }

    /** Runs the main looper until the condition holds (Retrofit answers on another thread). */
    @Test
    public void signedInUserStoresAndListsCompanyClientAndInvoice() throws Exception {
        // A unique address, because a repeated sign-up against the shared server data could not
        // start a new account.
        String email = "ana" + System.nanoTime() + "@example.com";
        RetroUser added = Backend.signUp("Ana", email, "secret123");
        // "pr_200" is the success code the user (profile) calls answer with.
        assertEquals("pr_200", added.getResposeCode());
        String userId = added.getResponseData().getUserId();

        // The key the server wrote for this sign-up; the test expects six characters.
        String key = Backend.lastKey(email, "validate_email");
        assertEquals(6, key.length());
        // The key is verified before login, following the order the app's screens use.
        assertEquals("pr_200", api.verifyUserKey(keyBody(key)).execute().body().getResposeCode());

        // SignIn.loginUser's body
        RetroUser login = api.loginUser("{\"token\": \"\", \"device_id\": \"robolectric\", \"client_app\":1, \"user_email\": \""
                + email + "\", \"user_pass\": \"" + AppUtils.INSTANCE.md5Hex("secret123") + "\"}").execute().body();
        // Login must return the same id and name that sign-up created.
        assertEquals("pr_200", login.getResposeCode());
        assertEquals(userId, login.getResponseData().getUserId());
        assertEquals("Ana", login.getResponseData().getUserName());
        // User calls return the id as a string, but the company, client and invoice bodies need it
        // as a bare JSON number.
        int uid = Integer.parseInt(userId);

        // AddCompanyActivity.postCompany's body
        RetroCompany company = api.addCompany("{\"token\":\"\",\"user_id\":" + uid + ",\"company_title\":\"Ana Design\",\"company_logo\":\"null\","
                + "\"company_address\":\"1 Main St\",\"company_tagline\":\"Good work\",\"company_number\":\"555-1234\",\"company_email\":\"" + email
                + "\",\"company_country\":\"Ireland\",\"company_city\":\"Cork\",\"company_ntn\":\"VAT\",\"company_gst_number\":\"IE123\","
                + "\"company_postalcode\":\"T12\",\"company_regdate\":\"2026-12-14 02:30:00\",\"company_isdefault\":1,\"company_status\":1}")
                .execute().body();
        // Company calls answer "co_200" on success; the client call at the next step answers with
        // the same code.
        assertEquals("co_200", company.getResposeCode());
        int companyId = company.getResponseData().getCompanyId();
        assertTrue(companyId > 0);
        // MainScreen's company/list body
        RetroCompanyData listedCompany = api.listCompanies("{\"token\":\"\",\"user_id\":" + uid + "}").execute().body().getResponseData().get(0);
        assertEquals(companyId, listedCompany.getCompanyId());
        assertEquals("Ana Design", listedCompany.getCmTitle());
        assertEquals("", listedCompany.getCmLogo()); // the app's "null" logo is no logo
        assertEquals(1, listedCompany.getCmStatus());

        // AddClientActivity.postClientToApi's body
        RetroClient client = api.addClient("{\"token\":\"\",\"user_id\":" + uid + ",\"company_id\":" + companyId + ",\"client_name\":\"Bob Ltd\","
                + "\"client_email\":\"bob@example.com\",\"client_no\":\"555-9876\",\"client_address\":\"2 High St\",\"client_country\":\"Ireland\","
                + "\"client_ntn\":\"\",\"client_gst_number\":\"\",\"client_city\":\"Dublin\",\"client_postalcode\":\"D01\","
                + "\"client_date\":\"2026-12-14 02:31:00\",\"client_status\":1}").execute().body();
        assertEquals("co_200", client.getResposeCode());
        int clientId = client.getResponseData().getClientId();
        assertTrue(clientId > 0);
        // ClientFragment.fetchClients' body
        RetroClientData listedClient = api.listClients("{\"token\":\"\",\"user_id\":" + uid + ",\"company_id\":" + companyId + "}")
                .execute().body().getResponseData().get(0);
        assertEquals(clientId, listedClient.getClientId());
        assertEquals("Bob Ltd", listedClient.getClientName());

        // Preview.postNewInvoice's body: a RetroInvoice as Gson writes it
        RetroInvoice invoice = new RetroInvoice();
        invoice.setUserId(uid);
        invoice.setCompanyId(companyId);
        invoice.setClientId(clientId);
        invoice.setInvoiceNumber("INV-7");
        invoice.setInvoiceDate("2026-12-14 10:00:00");
        // Currency 978 is sent as a number and comes back in the listing as the string "978".
        invoice.setCurrencyId(978);
        invoice.setInvoiceTotalPrice(37.5);
        invoice.setInvoiceSubTotal(37.5);
        invoice.setInvoicePendingAmount(12.5);
        invoice.setInvoicePaymentStatus(1);
        invoice.getItem().add(new RetroInvoiceItems(0, "Logo", "design", 12.5, 0.0, 0, 1, 0.0, 3, "", 37.5));
        RetroInvoiceResponce saved = api.addInvoice(new Gson().toJson(invoice)).execute().body();
        // Only checks that the code contains "200", unlike the exact codes asserted for the other
        // calls.
        assertTrue(saved.getResposeCode().contains("200"));
        int invoiceId = saved.getResponseData().getInvoiceId();
        assertTrue(invoiceId > 0);
        // HistoryFragment.loadServer's body
        RetroInvoiceList list = api.listInvoices("{\"token\":\"\",\"user_id\":" + uid + ",\"invoice_type\":1,\"company_id\":0,\"client_id\":0}")
                .execute().body();
        assertEquals("inv_200", list.getResposeCode());
        assertEquals(1, list.getResponseData().size());
        RetroInvoiceListData row = list.getResponseData().get(0);
        // Listing rows carry the id and the amounts as strings, hence the String.valueOf and
        // parseDouble comparisons.
        assertEquals(String.valueOf(invoiceId), row.getInvoiceId());
        assertEquals("INV-7", row.getInvoiceNumber());
        assertEquals("Ana Design", row.getCompanyTitle());
        assertEquals("Bob Ltd", row.getClientName());
        assertEquals("978", row.getCurrencyId());
        assertEquals(12.5, Double.parseDouble(row.getInvoicePendingAmount()), 0.001);
    }

    @Test
    public void unknownKeyAndBadPasswordReachTheScreensErrorPaths() throws Exception {
        String email = "cy" + System.nanoTime() + "@example.com";
        assertEquals("pr_200", Backend.signUp("Cy", email, "secret123").getResposeCode());
        String key = Backend.lastKey(email, "validate_email");
        // Verifying spends the key, so entering the same key in the screen below takes the
        // unknown-key path.
        assertEquals("pr_200", api.verifyUserKey(keyBody(key)).execute().body().getResposeCode());

        // The spent key is unknown now: VerifyEmail shows the server's "no record" and stays.
        VerifyEmail verify = Robolectric.buildActivity(VerifyEmail.class).setup().get();
        ((EditText) verify.findViewById(R.id.EnteredOTP)).setText(key);
        tap(verify, R.id.BtnVerifyEmail);
        // The screen's request answers on a Retrofit thread; await keeps running the main looper
        // until the toast exists.
        await(() -> ShadowToast.getLatestToast() != null);
        // The toast text comes from ServerMessages' mapping of the server's "pr_116" code, not a
        // hard-coded string.
        assertEquals(ServerMessages.messageForCode("pr_116"), ShadowToast.getTextOfLatestToast());
        // No next activity means the screen stayed put after the refusal.
        assertEquals(null, shadowOf(verify).getNextStartedActivity());

        // A wrong password: SignIn shows its invalid-credentials toast and nobody is signed in.
        ShadowToast.reset();
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        ((EditText) signIn.findViewById(R.id.et_email)).setText(email);
        ((EditText) signIn.findViewById(R.id.et_pass)).setText("secret124");
        // One changed character gives a different MD5, so the server refuses the login.
        tap(signIn, R.id.btn_signin);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(signIn.getString(R.string.str_valid_credentials), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(signIn).getNextStartedActivity());
        // read falls back to "false" when the key was never written, so the failed login left no
        // login flag.
        assertNotEquals("true", Paper.book().read(AppUtils.isAlreadyLoginKey, "false"));

        // The right password then signs in and opens MainScreen.
        ((EditText) signIn.findViewById(R.id.et_pass)).setText("secret123");
        tap(signIn, R.id.btn_signin);
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        await(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        // Only the successful login writes "true" under the login key.
        assertEquals("true", Paper.book().read(AppUtils.isAlreadyLoginKey, "false"));
    }
}
