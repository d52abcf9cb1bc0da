package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.invoice.maker.generator.R;

import app.database.AppDatabaseProvider;

import com.garrorex.invoicemaker.adddata.AddClientActivity;
import com.garrorex.invoicemaker.adddata.AddCompanyActivity;
import com.garrorex.invoicemaker.adddata.AddTermActivity;
import com.garrorex.invoicemaker.classes.ClassClient;
import com.garrorex.invoicemaker.classes.ClassCompany;
import com.garrorex.invoicemaker.classes.ClassTerm;
import com.garrorex.invoicemaker.roomDatabase.RoomDB;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The record-keeping screens in guest mode: registering the business on first run, the company
 * count gate on the owners page, and adding a client and a term (empty fields are refused).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    private Context context;
    private RoomDB db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Paper.init(context);
        db = AppDatabaseProvider.getDatabase(context);
    }

    /** Taps a view after the screens' double-tap guard (click_time) has run out. */
    private static void tap(Activity activity, int id) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void drainStarted(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) { }
    }

    private ClassCompany storedCompany(String name) {
        ClassCompany company = new ClassCompany();
        company.setName(name);
        company.setId((int) db.companyDao().insert(company));
        return company;
    }

    private static Intent pickCompany(Class<?> screen, Context context, ClassCompany company) {
        ArrayList<ClassCompany> companies = new ArrayList<>();
        companies.add(company);
        Intent intent = new Intent(context, screen);
        intent.putExtra("CompaniesList", companies);
        intent.putExtra("SelectedCompanyId", company.getId());
        return intent;
    }

    @Test
    public void firstRunRegistersTheBusiness() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.mainActivityPagerView);
        assertEquals(2, pager.getAdapter().getCount());

        // An empty business name is refused: the pager stays on the first page
        EditText name = activity.findViewById(R.id.companyInfoName);
        name.setText("   ");
        tap(activity, R.id.companyInfoNext);
        assertEquals(0, pager.getCurrentItem());

        name.setText("  Acme Ltd ");
        tap(activity, R.id.companyInfoNext);
        assertEquals(1, pager.getCurrentItem());

        // A typed email must be valid; the page does not save until it is
        EditText email = activity.findViewById(R.id.companyAddressEmail);
        email.setText("not an email");
        tap(activity, R.id.companyAddressNext);
        assertNotNull(email.getError());
        assertTrue(db.companyDao().getAll().isEmpty());

        email.setText("owner@acme.test");
        ((EditText) activity.findViewById(R.id.companyAddressCity)).setText("Lyon");
        tap(activity, R.id.companyAddressNext);

        List<ClassCompany> companies = db.companyDao().getAll();
        assertEquals(1, companies.size());
        assertEquals("Acme Ltd", companies.get(0).getName());
        assertEquals("owner@acme.test", companies.get(0).getEmail());
        assertEquals("Lyon", companies.get(0).getCity());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CongratulationsCompanyRegistrationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void ownersPageAddsACompanyUntilTheFreeLimit() {
        Paper.book().write("isFirstTime", "false");
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen screen = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(screen, R.id.ll_from);
        drainStarted(screen);

        // No company yet: + opens the add-company screen
        tap(screen, R.id.iv_screen_icon_layout);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddCompanyActivity.class.getName(), next.getComponent().getClassName());

        // With the free number of companies stored, + opens the upgrade screen instead
        ClassCompany company = storedCompany("Acme Ltd");
        Intent added = new Intent();
        added.putExtra("addCompanyObject", company);
        shadowOf(screen).receiveResult(next, Activity.RESULT_OK, added);
        ShadowLooper.idleMainLooper();
        drainStarted(screen);
        tap(screen, R.id.iv_screen_icon_layout);
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpgradeToProNew.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void addClientRefusesAnEmptyNameThenSaves() {
        ClassCompany company = storedCompany("Acme Ltd");
        AddClientActivity activity = Robolectric.buildActivity(AddClientActivity.class,
                pickCompany(AddClientActivity.class, context, company)).setup().get();
        ShadowLooper.idleMainLooper();

        EditText name = activity.findViewById(R.id.addClientName);
        name.setText("  ");
        tap(activity, R.id.addClientDone);
        assertNotNull(name.getError());
        assertTrue(db.clientDao().getClientsByCompany(company.getId()).isEmpty());

        name.setText("Bob");
        ((EditText) activity.findViewById(R.id.addClientEmail)).setText("bob@example.test");
        tap(activity, R.id.addClientDone);

        List<ClassClient> clients = db.clientDao().getClientsByCompany(company.getId());
        assertEquals(1, clients.size());
        assertEquals("Bob", clients.get(0).getName());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ClassClient returned = (ClassClient) shadowOf(activity).getResultIntent().getSerializableExtra("addClientObject");
        assertEquals(clients.get(0).getId(), returned.getId());
    }

    @Test
    public void addTermNeedsTitleAndDescription() {
        ClassCompany company = storedCompany("Acme Ltd");
        AddTermActivity activity = Robolectric.buildActivity(AddTermActivity.class,
                pickCompany(AddTermActivity.class, context, company)).setup().get();
        ShadowLooper.idleMainLooper();

        EditText title = activity.findViewById(R.id.addTermTitle);
        EditText description = activity.findViewById(R.id.addTermDescription);
        title.setText("Payment");
        tap(activity, R.id.addTermDone);
        assertNotNull(description.getError());
        assertNull(shadowOf(activity).getResultIntent());

        description.setText("Due within 30 days");
        tap(activity, R.id.addTermDone);
        assertTrue(activity.isFinishing());
        ClassTerm term = (ClassTerm) shadowOf(activity).getResultIntent().getSerializableExtra("addTermObject");
        assertEquals("Payment", term.getTitle());
        assertEquals(company.getId(), term.getCompanyId());
        assertEquals(1, db.termDao().getTermsByCompany(company.getId()).size());
    }
}
