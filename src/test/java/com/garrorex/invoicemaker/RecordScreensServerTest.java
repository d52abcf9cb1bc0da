package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppMode;
import app.common.AppUtils;
import app.network.ApiService;
import app.network.NetworkModule;

import com.garrorex.invoicemaker.adddata.AddClientActivity;
import com.garrorex.invoicemaker.adddata.AddCompanyActivity;
import com.garrorex.invoicemaker.classes.ClassClient;
import com.garrorex.invoicemaker.classes.ClassCompany;
import com.garrorex.invoicemaker.retrofitModel.RetroClientData;
import com.garrorex.invoicemaker.retrofitModel.RetroUser;
import com.invoice.maker.generator.R;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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

    private ApiService api;
    private int userId;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Paper.init(RuntimeEnvironment.getApplication());
        api = NetworkModule.getClient().create(ApiService.class);
        String email = "owner" + System.nanoTime() + "@example.com";
        RetroUser added = api.addUser("{\"token\": \"\", \"device_id\": \"robolectric\", \"client_app\":1, \"user_name\": \"Owner\", "
                + "\"user_email\": \"" + email + "\", \"user_pass\": \"" + AppUtils.INSTANCE.md5Hex("secret123") + "\"}").execute().body();
        userId = Integer.parseInt(added.getResponseData().getUserId());
        Paper.book().write("UserIDKey", String.valueOf(userId)); // AppUtils.userIdKey
        Paper.book().write("isFirstTime", "false");
        Paper.book().write("LoginStatus", AppMode.SERVER); // AppUtils.loginStatusKey: signed in
        AppMode.setMode(AppMode.SERVER);
    }

    @After
    public void tearDown() {
        Paper.book().delete("LoginStatus");
        AppMode.setMode(AppMode.LOCAL);
    }

    private static void tap(Activity activity, int id) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(id).performClick();
    }

    /** Runs the main looper until the condition holds (Retrofit answers on another thread). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("no answer from the server in time", condition.getAsBoolean());
    }

    @Test
    public void businessAndClientAreStoredOnTheServer() throws Exception {
        AddCompanyActivity addCompany = Robolectric.buildActivity(AddCompanyActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) addCompany.findViewById(R.id.addCompanyName)).setText("Ana Design");
        ((EditText) addCompany.findViewById(R.id.addCompanyEmail)).setText("ana@example.com");
        tap(addCompany, R.id.addCompanyDone);
        await(addCompany::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(addCompany).getResultCode());
        ClassCompany company = (ClassCompany) shadowOf(addCompany).getResultIntent().getSerializableExtra("addCompanyObject");
        assertTrue(company.getId() > 0);

        // The owners page lists the business from the server
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(screen, R.id.ll_from);
        await(() -> {
            RecyclerView owners = screen.findViewById(R.id.fromRecyclerView);
            return owners != null && owners.getAdapter() != null && owners.getAdapter().getItemCount() == 1;
        });

        ArrayList<ClassCompany> companies = new ArrayList<>();
        companies.add(company);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddClientActivity.class);
        intent.putExtra("CompaniesList", companies);
        intent.putExtra("SelectedCompanyId", company.getId());
        AddClientActivity addClient = Robolectric.buildActivity(AddClientActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) addClient.findViewById(R.id.addClientName)).setText("Bob");
        tap(addClient, R.id.addClientDone);
        await(addClient::isFinishing);
        ClassClient client = (ClassClient) shadowOf(addClient).getResultIntent().getSerializableExtra("addClientObject");
        assertTrue(client.getId() > 0);

        List<RetroClientData> stored = api.listClients("{\"token\":\"\",\"user_id\":" + userId + ",\"company_id\":" + company.getId() + "}")
                .execute().body().getResponseData();
        assertEquals(1, stored.size());
        assertEquals("Bob", stored.get(0).getClientName());
    }
}
