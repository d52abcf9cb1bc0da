/*
 * Drives the app's record screens end to end under Robolectric, with real activities, the Room
 * database from AppDatabaseProvider and the Paper key-value book. Each case seeds rows or Paper
 * flags, builds an activity with an intent shaped like the one its caller sends, types into its
 * EditTexts and taps buttons through Screens.tap. It then checks the stored rows, the result
 * intent, or the next started activity. Screens are chained by feeding one activity's started
 * intent into the next build, and results travel back through receiveResult or Screens.back.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garrorex.invoicemaker.Screens.row;
import static com.garrorex.invoicemaker.Screens.tap;
import static com.garrorex.invoicemaker.Screens.storeCompany;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.invoice.maker.generator.R;

import app.common.AppUtils;
import app.database.AppDatabaseProvider;

import com.garrorex.invoicemaker.adddata.AddClientActivity;
import com.garrorex.invoicemaker.adddata.AddCompanyActivity;
import com.garrorex.invoicemaker.adddata.AddEditBankDetailActivity;
import com.garrorex.invoicemaker.adddata.AddItemActivity;
import com.garrorex.invoicemaker.adddata.AddTermActivity;
import com.garrorex.invoicemaker.classes.ClassBankDetail;
import com.garrorex.invoicemaker.classes.ClassClient;
import com.garrorex.invoicemaker.classes.ClassCompany;
import com.garrorex.invoicemaker.classes.ClassInvoiceItem;
import com.garrorex.invoicemaker.classes.ClassTax;
import com.garrorex.invoicemaker.classes.ClassTerm;
import com.garrorex.invoicemaker.editdata.EditClientActivity;
import com.garrorex.invoicemaker.editdata.EditCompanyActivity;
import com.garrorex.invoicemaker.editdata.EditItemActivity;
import com.garrorex.invoicemaker.editdata.EditTermActivity;
import com.garrorex.invoicemaker.invoiceDetails.TaxAddEditActivity;
import com.garrorex.invoicemaker.roomDatabase.RoomDB;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The record-keeping screens in guest mode: registering the business on first run, the company
 * count gate on the owners page, and adding a business, client, term, tax and bank account (empty
 * compulsory fields are refused).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    private Context context;
    /**
     * The same database the screens write to, so a case can seed rows directly and read back what
     * a screen saved; the checks that a table is still empty assume each case starts with no rows.
     */
    private RoomDB db;

    @Before
    public void setUp() {
        // Every case works on the Robolectric application, so the screens and these checks resolve
        // the same database and Paper storage.
        context = RuntimeEnvironment.getApplication();
        // Paper has to be initialised before any Paper.book() call, here or inside the activities;
        // the first-run flag and the default company id are read through it.
        Paper.init(context);
        db = AppDatabaseProvider.getDatabase(context);
    }

    /**
     * Each getNextStartedActivity call removes one queued intent and returns null once the queue
     * is empty, so the loop ends when the queue is drained. Callers drain first so that their next
     * getNextStartedActivity returns the intent from the tap being checked, not one queued by
     * onCreate or by an earlier tap.
     */
    private static void drainStarted(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) { }
    }

    /**
     * Builds the intent the add screens expect when their caller already has a business chosen: a
     * one-element list under "CompaniesList" and that business's id under "SelectedCompanyId". The
     * saved record's company id is taken from this extra, which the term, tax and bank cases
     * check.
     */
    private static Intent pickCompany(Class<?> screen, Context context, ClassCompany company) {
        ArrayList<ClassCompany> companies = new ArrayList<>();
        companies.add(company);
        Intent intent = new Intent(context, screen);
        // An ArrayList goes in because putExtra takes a Serializable here, and ArrayList is one;
        // ClassCompany must be Serializable too, since other cases read companies back with
        // getSerializableExtra.
        intent.putExtra("CompaniesList", companies);
        intent.putExtra("SelectedCompanyId", company.getId());
        return intent;
    }

    /**
     * Follows the whole first-run route. Wiping Paper makes the splash treat the launch as the
     * first one, and the business is saved only after both registration pages pass their checks.
     * The saved id becomes the default company, and a second splash then skips registration.
     */
    @Test
    public void firstRunRegistersTheBusiness() {
        // First launch: Splash -> Welcome -> "Get started" -> the registration pager
        Paper.book().destroy();
        // Destroying the book just before this removes every stored flag, so the splash takes its
        // first-launch branch.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moving the main looper's clock forward one second lets any delayed work the splash
        // posted run before its started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The splash's outgoing intent is handed straight to the welcome screen, so it starts as
        // it would in the app.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        tap(welcome, R.id.welcomeGetStarted);
        Intent pagerIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), pagerIntent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, pagerIntent).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.mainActivityPagerView);
        // Two pages: the business name page, then the address and email page, which does the save.
        assertEquals(2, pager.getAdapter().getCount());

        // An empty business name is refused: the pager stays on the first page
        EditText name = activity.findViewById(R.id.companyInfoName);
        // Spaces alone count as empty, so the name check must trim before it tests for emptiness.
        name.setText("   ");
        tap(activity, R.id.companyInfoNext);
        assertEquals(0, pager.getCurrentItem());

        // The padded name passes here, and the check below shows it is stored as "Acme Ltd",
        // trimmed of its padding.
        name.setText("  Acme Ltd ");
        tap(activity, R.id.companyInfoNext);
        assertEquals(1, pager.getCurrentItem());

        // A typed email must be valid; the page does not save until it is
        EditText email = activity.findViewById(R.id.companyAddressEmail);
        email.setText("not an email");
        tap(activity, R.id.companyAddressNext);
        assertNotNull(email.getError());
        // The invalid email stops the save entirely, not just the page change, so no company row
        // exists yet.
        assertTrue(db.companyDao().getAll().isEmpty());

        email.setText("owner@acme.test");
        ((EditText) activity.findViewById(R.id.companyAddressCity)).setText("Lyon");
        tap(activity, R.id.companyAddressNext);

        List<ClassCompany> companies = db.companyDao().getAll();
        assertEquals(1, companies.size());
        assertEquals("Acme Ltd", companies.get(0).getName());
        assertEquals("owner@acme.test", companies.get(0).getEmail());
        assertEquals("Lyon", companies.get(0).getCity());
        assertTrue(companies.get(0).getDate() > 0); // registered today, like every other added business
        // The registered company's id is written to Paper under AppUtils.defaultCompanyIdKey; the
        // default 0 passed to read would only be returned if nothing were stored, and that would
        // fail this check.
        assertEquals(companies.get(0).getId(), (int) Paper.book().read(AppUtils.defaultCompanyIdKey, 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CongratulationsCompanyRegistrationActivity.class.getName(), next.getComponent().getClassName());
        CongratulationsCompanyRegistrationActivity done = Robolectric.buildActivity(CongratulationsCompanyRegistrationActivity.class, next).setup().get();
        tap(done, R.id.congratulationsCompanyRegisterCreateInvoice);
        assertEquals(MainScreen.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

        // The next launch routes to the home screen
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The registration left its mark in Paper, so this fresh splash sends the user to
        // MainScreen instead of the welcome screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownersPageAddsACompanyUntilTheFreeLimit() {
        // Seeds the first-run flag as the string "false", so MainScreen starts in its ordinary
        // state rather than on the registration route.
        Paper.book().write("isFirstTime", "false");
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen screen = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The ll_from drawer entry switches MainScreen to the owners page. The drain that follows
        // clears whatever this switch or onCreate started.
        tap(screen, R.id.ll_from);
        drainStarted(screen);

        // No company yet: + opens the add-company screen
        tap(screen, R.id.iv_screen_icon_layout);
        // iv_screen_icon_layout is the page's + button; with no stored company it goes to
        // AddCompanyActivity.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddCompanyActivity.class.getName(), next.getComponent().getClassName());

        // With the free number of companies stored, + opens the upgrade screen instead
        ClassCompany company = storeCompany(db, "Acme Ltd");
        // Builds the result AddCompanyActivity would return, carrying the company under
        // "addCompanyObject" after storeCompany has already written it to the database.
        Intent added = new Intent();
        added.putExtra("addCompanyObject", company);
        // receiveResult delivers this result to MainScreen's result handler as if the add screen
        // had finished, matched to the intent that started it.
        shadowOf(screen).receiveResult(next, Activity.RESULT_OK, added);
        ShadowLooper.idleMainLooper();
        // The owners list now shows the returned company, so the page appended it from the result.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.fromRecyclerView)).getAdapter().getItemCount());
        // Clears the queue again, so the next read returns only what the second + tap started.
        drainStarted(screen);
        tap(screen, R.id.iv_screen_icon_layout);
        next = shadowOf(screen).getNextStartedActivity();
        // With one company stored, + now leads to UpgradeToProNew, so in this setup one company
        // already reaches the free limit.
        assertEquals(UpgradeToProNew.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void addClientRefusesAnEmptyNameThenSaves() {
        // The client screen needs a stored business so the saved client can be tied to its id.
        ClassCompany company = storeCompany(db, "Acme Ltd");
        AddClientActivity activity = Robolectric.buildActivity(AddClientActivity.class,
                pickCompany(AddClientActivity.class, context, company)).setup().get();
        ShadowLooper.idleMainLooper();

        EditText name = activity.findViewById(R.id.addClientName);
        name.setText("  ");
        // Two spaces are treated as an empty name: the field gets an error and no row is inserted
        // for the business.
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
        // RESULT_OK plus the client under "addClientObject" is the contract the clients page
        // relies on to add the new row without reloading.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ClassClient returned = (ClassClient) shadowOf(activity).getResultIntent().getSerializableExtra("addClientObject");
        // The returned client carries the id the database assigned, so the screen sends back the
        // object only after the insert has filled in its id.
        assertEquals(clients.get(0).getId(), returned.getId());

        // Back leaves the screen while no request is pending
        AddClientActivity again = Robolectric.buildActivity(AddClientActivity.class,
                pickCompany(AddClientActivity.class, context, company)).setup().get();
        // Nothing has been submitted on this fresh screen, so back simply finishes it.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void addTermNeedsTitleAndDescription() {
        ClassCompany company = storeCompany(db, "Acme Ltd");
        AddTermActivity activity = Robolectric.buildActivity(AddTermActivity.class,
                pickCompany(AddTermActivity.class, context, company)).setup().get();
        ShadowLooper.idleMainLooper();

        EditText title = activity.findViewById(R.id.addTermTitle);
        EditText description = activity.findViewById(R.id.addTermDescription);
        title.setText("Payment");
        // A title alone is not enough: the description gets the error.
        tap(activity, R.id.addTermDone);
        assertNotNull(description.getError());
        // A null result intent shows setResult was never called, so the caller receives nothing
        // from the refused attempt.
        assertNull(shadowOf(activity).getResultIntent());

        description.setText("Due within 30 days");
        tap(activity, R.id.addTermDone);
        assertTrue(activity.isFinishing());
        ClassTerm term = (ClassTerm) shadowOf(activity).getResultIntent().getSerializableExtra("addTermObject");
        assertEquals("Payment", term.getTitle());
        // The term's company id comes from the "SelectedCompanyId" extra that pickCompany set.
        assertEquals(company.getId(), term.getCompanyId());
        assertEquals(1, db.termDao().getTermsByCompany(company.getId()).size());
    }

    @Test
    public void addCompanyRefusesAnEmptyNameThenSaves() {
        // The add-company screen needs no extras: it is not tied to an existing business.
        AddCompanyActivity activity = Robolectric.buildActivity(AddCompanyActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        EditText name = activity.findViewById(R.id.addCompanyName);
        name.setText(" ");
        tap(activity, R.id.addCompanyDone);
        assertNotNull(name.getError());
        // The one-space name is refused before any insert, so the companies table stays empty.
        assertTrue(db.companyDao().getAll().isEmpty());

        name.setText("Second Shop");
        tap(activity, R.id.addCompanyDone);
        assertTrue(activity.isFinishing());
        ClassCompany returned = (ClassCompany) shadowOf(activity).getResultIntent().getSerializableExtra("addCompanyObject");
        List<ClassCompany> companies = db.companyDao().getAll();
        assertEquals(1, companies.size());
        assertEquals("Second Shop", companies.get(0).getName());
        // The company under "addCompanyObject" has the stored row's id, so the owners page can
        // later edit or delete it by id.
        assertEquals(companies.get(0).getId(), returned.getId());
    }

    @Test
    public void addTaxNeedsATitle() {
        ClassCompany company = storeCompany(db, "Acme Ltd");
        Intent intent = pickCompany(TaxAddEditActivity.class, context, company);
        // "ACTIVITY_TYPE" set to "add" puts TaxAddEditActivity in add mode; the edit case further
        // down sends "edit" and an existing tax.
        intent.putExtra("ACTIVITY_TYPE", "add");
        TaxAddEditActivity activity = Robolectric.buildActivity(TaxAddEditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        EditText title = activity.findViewById(R.id.taxAddEditTitle);
        ((EditText) activity.findViewById(R.id.taxAddEditPercentage)).setText("7.5");
        // A percentage alone does not pass: the missing title gets the error and no result is set.
        tap(activity, R.id.taxAddEditDone);
        assertNotNull(title.getError());
        assertNull(shadowOf(activity).getResultIntent());

        title.setText("VAT");
        tap(activity, R.id.taxAddEditDone);
        assertTrue(activity.isFinishing());
        ClassTax tax = (ClassTax) shadowOf(activity).getResultIntent().getSerializableExtra("newTaxObject");
        assertEquals("VAT", tax.getTitle());
        // "7.5" is parsed to a double; the 0.0001 delta allows for floating-point rounding in the
        // comparison.
        assertEquals(7.5, tax.getPercentage(), 0.0001);
        assertEquals(company.getId(), tax.getCompanyId());
    }

    @Test
    public void addBankDetailNeedsNameTitleAndNumber() {
        ClassCompany company = storeCompany(db, "Acme Ltd");
        Intent intent = pickCompany(AddEditBankDetailActivity.class, context, company);
        // This screen reads its mode from "activityType", spelled differently from the tax
        // screen's "ACTIVITY_TYPE".
        intent.putExtra("activityType", "add");
        AddEditBankDetailActivity activity = Robolectric.buildActivity(AddEditBankDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        ((EditText) activity.findViewById(R.id.addEditBankDetailBankName)).setText("First Bank");
        EditText number = activity.findViewById(R.id.addEditBankDetailAccountNumber);
        ((EditText) activity.findViewById(R.id.addEditBankDetailAccountTitle)).setText("Acme Ltd");
        // Bank name and account title are filled, so the empty account number is the only field
        // that can block the save.
        tap(activity, R.id.addEditBankDetailDone);
        assertNotNull(number.getError());
        assertTrue(db.bankDetailDao().getAll().isEmpty());

        number.setText("0012345");
        tap(activity, R.id.addEditBankDetailDone);
        assertTrue(activity.isFinishing());
        ClassBankDetail bank = (ClassBankDetail) shadowOf(activity).getResultIntent().getSerializableExtra("NewBankDetailObject");
        // The number is kept as text, so "0012345" keeps its leading zeros.
        assertEquals("0012345", bank.getAccountNumber());
        assertEquals(company.getId(), bank.getCompanyId());
        assertEquals(1, db.bankDetailDao().getAll().size());
    }

    @Test
    public void addItemNeedsNameAndPrice() {
        ClassCompany company = storeCompany(db, "Acme Ltd");
        AddItemActivity activity = Robolectric.buildActivity(AddItemActivity.class,
                pickCompany(AddItemActivity.class, context, company)).setup().get();
        ShadowLooper.idleMainLooper();

        ((EditText) activity.findViewById(R.id.addItemName)).setText("Widget");
        EditText cost = activity.findViewById(R.id.addItemCost);
        // The name is filled but the cost is empty, so the cost field is the one refused and
        // nothing is stored.
        tap(activity, R.id.addItemDone);
        assertNotNull(cost.getError());
        assertTrue(db.itemDao().getItemsByCompany(company.getId()).isEmpty());

        // A tax name without its percentage is refused
        cost.setText("12.5");
        ((EditText) activity.findViewById(R.id.addItemTaxName)).setText("VAT");
        // A tax name makes its percentage compulsory. The next tap is refused on that field even
        // though the cost is now set.
        EditText percentage = activity.findViewById(R.id.addItemTaxPercentage);
        tap(activity, R.id.addItemDone);
        assertNotNull(percentage.getError());
        assertTrue(db.itemDao().getItemsByCompany(company.getId()).isEmpty());

        percentage.setText("20");
        ((EditText) activity.findViewById(R.id.addItemQuantity)).setText("5");
        // Quantity 5 and the completed tax let the save go through. The tax is stored on the item
        // as a nested ClassTax rather than as a separate row.
        tap(activity, R.id.addItemDone);
        assertTrue(activity.isFinishing());
        List<ClassInvoiceItem> items = db.itemDao().getItemsByCompany(company.getId());
        assertEquals(1, items.size());
        assertEquals("Widget", items.get(0).getName());
        assertEquals(12.5, items.get(0).getCost(), 0.0001);
        assertEquals("VAT", items.get(0).getTax().getTitle());
        assertEquals(20.0, items.get(0).getTax().getPercentage(), 0.0001);
        // Each typed field reaches the stored item: "12.5" becomes the cost 12.5, "VAT" and "20"
        // become the nested tax, and "5" becomes the quantity.
        assertEquals(5, items.get(0).getQuantity());
    }

    @Test
    public void editCompanySavesTheNewNameAndKeepsTheLogoGate() {
        ClassCompany company = storeCompany(db, "Acme Ltd");
        // A non-empty logo makes the screen treat the business as already having one, which is the
        // case where changing it is gated.
        company.setLogo("http://127.0.0.1/logo.png");
        db.companyDao().update(company);
        Intent intent = new Intent(context, EditCompanyActivity.class);
        intent.putExtra("CompanyEditObject", company);
        // The list position travels with the company, and the screen returns it so the caller can
        // replace the right row.
        intent.putExtra("CompanyEditObjectPosition", 0);
        EditCompanyActivity activity = Robolectric.buildActivity(EditCompanyActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // Replacing an existing logo is a paid feature: without a ready billing client nothing opens
        drainStarted(activity);
        // The queue was drained just before, so the null that follows shows this tap started
        // nothing; no billing client is ready here.
        tap(activity, R.id.editCompanyLogoImage);
        assertNull(shadowOf(activity).getNextStartedActivity());

        EditText name = activity.findViewById(R.id.editCompanyName);
        // An empty name is refused the same way as on the add screens.
        name.setText("");
        tap(activity, R.id.editCompanyDone);
        assertNotNull(name.getError());
        name.setText("Acme Group");
        tap(activity, R.id.editCompanyDone);
        assertTrue(activity.isFinishing());
        assertEquals("Acme Group", db.companyDao().getAll().get(0).getName());
        // "editCompanyObjectPosition" echoes the 0 passed in; the -1 default would only appear if
        // the extra were missing.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("editCompanyObjectPosition", -1));
    }

    @Test
    public void cropStandInHandsBackThePickedImage() {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // CropImage's builder produces the intent that launches CropImageActivity with the picked
        // URI.
        Intent intent = CropImage.activity(picked).getIntent(context);
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // The activity finishes straight after setup and returns RESULT_OK, with no cropping step
        // in between.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // getActivityResult unwraps the result intent, and its URI is the same one that was
        // picked.
        CropImage.ActivityResult result = CropImage.getActivityResult(shadowOf(activity).getResultIntent());
        assertEquals(picked, result.getUri());
        // A null intent, as on a cancelled pick, gives a null result, so callers must check for
        // null before reading the URI.
        assertNull(CropImage.getActivityResult(null));
    }

    @Test
    public void clientsPageListsTheChosenBusinessClients() {
        Paper.book().write("isFirstTime", "false");
        // Two businesses are stored so the page can show it lists only the chosen one's clients;
        // Dave belongs to the other and must stay hidden.
        ClassCompany acme = storeCompany(db, "Acme Ltd");
        ClassCompany other = storeCompany(db, "Other Co");
        for (String name : new String[] {"Bob", "Carol"}) {
            ClassClient client = new ClassClient();
            client.setName(name);
            client.setCompanyId(acme.getId());
            db.clientDao().insert(client);
        }
        ClassClient stranger = new ClassClient();
        stranger.setName("Dave");
        stranger.setCompanyId(other.getId());
        db.clientDao().insert(stranger);

        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(screen, R.id.ll_client);
        Spinner companies = screen.findViewById(R.id.clientCompanySpinner);
        // Two businesses give three spinner entries, so there is one extra entry at position 0,
        // and position 1 is the first business stored, Acme.
        assertEquals(3, companies.getAdapter().getCount());
        companies.setSelection(1);
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.clientRecyclerView);
        // Acme's Bob and Carol are listed and Dave is not, so the list is filtered by the selected
        // company id.
        assertEquals(2, list.getAdapter().getItemCount());

        // + opens the add-client screen with the businesses to choose from
        drainStarted(screen);
        tap(screen, R.id.iv_screen_icon_layout);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddClientActivity.class.getName(), next.getComponent().getClassName());
        // The + button passes every stored business, two here, so the add screen can offer a
        // choice.
        assertEquals(2, ((List<?>) next.getSerializableExtra("CompaniesList")).size());

        // A new client goes on top; Edit on an older row still opens that row's client
        AddClientActivity add = Robolectric.buildActivity(AddClientActivity.class, next).setup().get();
        ((EditText) add.findViewById(R.id.addClientName)).setText("Alice");
        tap(add, R.id.addClientDone);
        // Screens.back returns the add screen's result to MainScreen. Idling two seconds lets the
        // list update and the rows be laid out before they are clicked.
        Screens.back(screen, add);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Alice was inserted at index 0, so Bob moves to index 1. The Edit button must read the
        // client from the row's current position, not the position it had when first bound.
        row(list, 1).findViewById(R.id.rvClientEdit).performClick();
        // getNextStartedActivityForResult shows the edit screen is opened for a result, so the
        // page can apply the edit when it returns.
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("Bob", ((ClassClient) edit.getSerializableExtra("ClientEditObject")).getName());

        // Search ignores case, and an edit made while filtered replaces that client in the full list
        EditText search = screen.findViewById(R.id.fragmentClientSearch);
        search.setText("CAROL");
        // Carol matches "CAROL" with case ignored, leaving one row.
        assertEquals(1, list.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Carol is at index 0 of the filtered list but index 2 of the full list of Alice, Bob and
        // Carol.
        row(list, 0).findViewById(R.id.rvClientEdit).performClick();
        EditClientActivity editClient = Screens.openForResult(screen, EditClientActivity.class);
        ((EditText) editClient.findViewById(R.id.editClientName)).setText("Caroline");
        tap(editClient, R.id.editClientDone);
        Screens.back(screen, editClient);
        search.setText("");
        // After the search is cleared, Alice is still first and the renamed client sits at index
        // 2. So the edit replaced Carol by her own place in the full list; using the filtered
        // index 0 would have overwritten Alice.
        assertEquals("Alice", ((TextView) row(list, 0).findViewById(R.id.rvClientName)).getText().toString());
        assertEquals("Caroline", ((TextView) row(list, 2).findViewById(R.id.rvClientName)).getText().toString());
    }

    /**
     * Opens a drawer page, chooses spinner position 1 and returns how many rows the page shows.
     * Callers store the business they mean first, so that position 1 refers to it.
     */
    private static int listedOnPage(MainScreen screen, int drawerEntry, int spinner, int list) {
        tap(screen, drawerEntry);
        Spinner companies = screen.findViewById(spinner);
        companies.setSelection(1);
        ShadowLooper.idleMainLooper();
        RecyclerView rows = screen.findViewById(list);
        return rows.getAdapter().getItemCount();
    }

    @Test
    public void savedItemsTermsTaxesAndBankPagesListTheBusinessRecords() {
        Paper.book().write("isFirstTime", "false");
        ClassCompany acme = storeCompany(db, "Acme Ltd");
        ClassCompany other = storeCompany(db, "Other Co");
        // Listing acme twice gives it two of each record and the other business one, so every page
        // must show exactly 2.
        for (ClassCompany company : new ClassCompany[] {acme, acme, other}) {
            ClassInvoiceItem item = new ClassInvoiceItem();
            item.setName("Widget");
            item.setCompanyId(company.getId());
            db.itemDao().insert(item);
            ClassTerm term = new ClassTerm();
            term.setTitle("Payment");
            term.setCompanyId(company.getId());
            db.termDao().insert(term);
            ClassTax tax = new ClassTax();
            tax.setTitle("VAT");
            tax.setCompanyId(company.getId());
            db.taxDao().insert(tax);
            ClassBankDetail bank = new ClassBankDetail();
            bank.setBankName("First Bank");
            bank.setCompanyId(company.getId());
            db.bankDetailDao().insert(bank);
        }

        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, listedOnPage(screen, R.id.ll_item, R.id.itemsCompanySpinner, R.id.itemsRecyclerView1));
        assertEquals(2, listedOnPage(screen, R.id.ll_terms, R.id.termsCompanySpinner, R.id.termsRecyclerView));
        assertEquals(2, listedOnPage(screen, R.id.ll_tax, R.id.taxesTypeCompanySpinner, R.id.taxTypeRecyclerView));
        assertEquals(2, listedOnPage(screen, R.id.ll_bank_detail, R.id.bankDetailFragCompanySpinner, R.id.bankDetailFragRecyclerView));
    }

    @Test
    public void editScreensUpdateClientItemTermTaxAndBankDetail() {
        ClassCompany company = storeCompany(db, "Acme Ltd");
        ClassClient client = new ClassClient();
        client.setName("Bob");
        client.setCompanyId(company.getId());
        // insert returns the new row id as a long; storing it on the object lets the edit screen
        // update that row, not add another.
        client.setId((int) db.clientDao().insert(client));
        Intent intent = new Intent(context, EditClientActivity.class);
        intent.putExtra("ClientEditObject", client);
        intent.putExtra("ClientEditObjectPosition", 0);
        intent.putExtra("SelectedCompany", company);
        EditClientActivity editClient = Robolectric.buildActivity(EditClientActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) editClient.findViewById(R.id.editClientName)).setText("Robert");
        tap(editClient, R.id.editClientDone);
        assertTrue(editClient.isFinishing());
        // getById reads the row again, so the new name was written to the database, not just
        // returned in the result.
        assertEquals("Robert", db.clientDao().getById(client.getId()).getName());

        ClassInvoiceItem item = new ClassInvoiceItem();
        item.setName("Widget");
        item.setCost(3.0);
        item.setCompanyId(company.getId());
        item.setId((int) db.itemDao().insert(item));
        intent = new Intent(context, EditItemActivity.class);
        intent.putExtra("ItemEditObject", item);
        intent.putExtra("ItemEditObjectPosition", 0);
        intent.putExtra("SelectedCompanyId", company.getId());
        intent.putExtra("SelectedCompanyName", company.getName());
        EditItemActivity editItem = Robolectric.buildActivity(EditItemActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) editItem.findViewById(R.id.editItemCost)).setText("4.25");
        tap(editItem, R.id.editItemDone);
        assertTrue(editItem.isFinishing());
        assertEquals(4.25, db.itemDao().getItemsByCompany(company.getId()).get(0).getCost(), 0.0001);

        ClassTerm term = new ClassTerm();
        term.setTitle("Payment");
        term.setDescription("30 days");
        term.setCompanyId(company.getId());
        term.setId((int) db.termDao().insert(term));
        intent = new Intent(context, EditTermActivity.class);
        intent.putExtra("TermEditObject", term);
        intent.putExtra("TermEditObjectPosition", 0);
        intent.putExtra("SelectedCompanyId", company.getId());
        intent.putExtra("SelectedCompanyName", company.getName());
        EditTermActivity editTerm = Robolectric.buildActivity(EditTermActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        EditText title = editTerm.findViewById(R.id.editTermTitle);
        title.setText(" ");
        // A blank title is refused in edit mode too, before any update.
        tap(editTerm, R.id.editTermDone);
        assertNotNull(title.getError());
        title.setText("Delivery");
        tap(editTerm, R.id.editTermDone);
        assertTrue(editTerm.isFinishing());
        assertEquals("Delivery", db.termDao().getTermById(term.getId()).getTitle());

        ClassTax tax = new ClassTax();
        tax.setTitle("VAT");
        tax.setPercentage(5.0);
        tax.setCompanyId(company.getId());
        tax.setId((int) db.taxDao().insert(tax));
        intent = new Intent(context, TaxAddEditActivity.class);
        intent.putExtra("ACTIVITY_TYPE", "edit");
        intent.putExtra("editTaxObject", tax);
        intent.putExtra("editTaxObjectPosition", 0);
        intent.putExtra("SelectedCompanyId", company.getId());
        intent.putExtra("SelectedCompanyName", company.getName());
        TaxAddEditActivity editTax = Robolectric.buildActivity(TaxAddEditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Edit mode fills the form from "editTaxObject", so the title shows "VAT" without being
        // typed.
        assertEquals("VAT", ((EditText) editTax.findViewById(R.id.taxAddEditTitle)).getText().toString());
        ((EditText) editTax.findViewById(R.id.taxAddEditPercentage)).setText("7");
        tap(editTax, R.id.taxAddEditDone);
        assertTrue(editTax.isFinishing());
        ClassTax storedTax = db.taxDao().getTaxesByCompanyId(company.getId()).get(0);
        assertEquals("VAT", storedTax.getTitle());
        // Only the percentage changed, so the stored tax keeps the title VAT and holds 7.0 instead
        // of 5.0.
        assertEquals(7.0, storedTax.getPercentage(), 0.0001);

        ClassBankDetail bank = new ClassBankDetail();
        bank.setBankName("First Bank");
        bank.setAccountTitle("Acme Ltd");
        bank.setAccountNumber("0012345");
        bank.setCompanyId(company.getId());
        bank.setId((int) db.bankDetailDao().insert(bank));
        intent = new Intent(context, AddEditBankDetailActivity.class);
        intent.putExtra("activityType", "edit");
        intent.putExtra("editBankDetailObject", bank);
        intent.putExtra("editBankDetailPosition", 0);
        intent.putExtra("SelectedCompanyId", company.getId());
        intent.putExtra("SelectedCompanyName", company.getName());
        AddEditBankDetailActivity editBank = Robolectric.buildActivity(AddEditBankDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        EditText bankName = editBank.findViewById(R.id.addEditBankDetailBankName);
        // The bank form is prefilled from "editBankDetailObject" in edit mode.
        assertEquals("First Bank", bankName.getText().toString());
        bankName.setText("Second Bank");
        tap(editBank, R.id.addEditBankDetailDone);
        assertTrue(editBank.isFinishing());
        assertEquals("Second Bank", db.bankDetailDao().getById(bank.getId()).getBankName());
        // The position comes back as a boxed Integer through getSerializableExtra, so it compares
        // equal to 0 only if the screen stored an int extra.
        assertEquals(0, shadowOf(editBank).getResultIntent().getSerializableExtra("editBankDetailPosition"));
    }

    @Test
    public void savedItemIsDeletedAfterConfirming() {
        Paper.book().write("isFirstTime", "false");
        ClassCompany acme = storeCompany(db, "Acme Ltd");
        for (String name : new String[] {"Widget", "Gadget"}) {
            ClassInvoiceItem item = new ClassInvoiceItem();
            item.setName(name);
            item.setCompanyId(acme.getId());
            db.itemDao().insert(item);
        }
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Both items of the first business are listed before the delete starts.
        assertEquals(2, listedOnPage(screen, R.id.ll_item, R.id.itemsCompanySpinner, R.id.itemsRecyclerView1));
        RecyclerView rows = screen.findViewById(R.id.itemsRecyclerView1);
        View first = row(rows, 0);
        // The delete button only opens a confirmation dialog; nothing is removed until that dialog
        // is answered.
        first.findViewById(R.id.itemsDeleteButton).performClick();
        ShadowLooper.idleMainLooper();

        // Cancel keeps the item; Delete removes it from the page and the database
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves both rows in the database.
        dialog.findViewById(R.id.deleteItemCancel).performClick();
        assertEquals(2, db.itemDao().getItemsByCompany(acme.getId()).size());
        // The same row view is clicked again, and a new dialog is read with getLatestDialog.
        first.findViewById(R.id.itemsDeleteButton).performClick();
        ShadowLooper.idleMainLooper();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.deleteItemDelete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, db.itemDao().getItemsByCompany(acme.getId()).size());
        // Confirming removes the item from both the database and the adapter, so the page drops
        // the row itself rather than waiting for a reload.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void drawerOutsideLinksSendTheirIntents() {
        Paper.book().write("isFirstTime", "false");
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Drained first so each tap below can be matched to exactly one started intent.
        drainStarted(screen);

        tap(screen, R.id.ll_privacy);
        Intent privacy = shadowOf(screen).getNextStartedActivity();
        // The privacy entry opens its page with a plain ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://publisher.example/privacy-policy.php", privacy.getDataString());

        // Support: a chooser around a mail to the support address naming the app
        tap(screen, R.id.ll_support);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is nested in the chooser under EXTRA_INTENT. It uses ACTION_SENDTO with
        // bare "mailto:" data, so only mail apps can take it.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The address comes from the str_support_email resource and goes in as the first entry of
        // an EXTRA_EMAIL array.
        assertEquals(context.getString(R.string.str_support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(context.getString(R.string.app_name)));

        tap(screen, R.id.ll_moreapps);
        // The more-apps entry also opens with ACTION_VIEW.
        Intent moreApps = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Publisher", moreApps.getDataString());

        // The social pages open from the application context, so they need a new task
        tap(screen, R.id.drawerFacebook);
        Intent facebook = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("http://links.example/follow-us", facebook.getDataString());
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is
        // why the flag is checked.
        assertTrue((facebook.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        tap(screen, R.id.drawerInsta);
        Intent instagram = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instagram.getAction());
        assertEquals("http://links.example/instagram", instagram.getDataString());
        // The queue is empty after the two social links, so each tap started exactly one activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The phone's contacts: two people with a number each, and an email for the first. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Returning true marks the provider as ready for queries.
         */
        @Override public boolean onCreate() { return true; }

        /**
         * Answers only the two contact URIs the contacts screen asks for. Phone rows give each
         * contact's id, name and number; email rows come from a separate query keyed by contact
         * id. Any other URI gets null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[] {"1", "Bob Stone", "(555) 123-4567"});
                phones.addRow(new Object[] {"2", "Carol King", "555 999"});
                return phones;
            }
            if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
                MatrixCursor emails = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.DATA});
                // Only contact "1" has an email. The contact id must be the first selection
                // argument, and contact "2" gets an empty cursor.
                if ("1".equals(args[0])) emails.addRow(new Object[] {"bob@example.test"});
                return emails;
            }
            // Unknown URIs return null rather than an empty cursor.
            return null;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void phoneContactBecomesTheNewClient() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Registering the provider under ContactsContract.AUTHORITY sends the app's
        // ContentResolver queries for contacts to PhoneContacts.
        Robolectric.buildContentProvider(PhoneContacts.class).create(info);
        // READ_CONTACTS is granted up front, so the screens skip the permission request and go
        // straight to loading.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        ClassCompany company = storeCompany(db, "Acme Ltd");
        AddClientActivity addClient = Robolectric.buildActivity(AddClientActivity.class,
                pickCompany(AddClientActivity.class, context, company)).setup().get();
        ShadowLooper.idleMainLooper();
        tap(addClient, R.id.addClientImportContacts);
        // Import contacts opens ContactsActivity, whose result the add-client screen consumes.
        Intent pick = shadowOf(addClient).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), pick.getComponent().getClassName());

        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
        RecyclerView rows = activity.findViewById(R.id.contactsRecyclerView);
        // Contacts load off the main thread, so this polls up to 100 times, 20 ms apart (about two
        // seconds). It idles the main looper each time so posted results reach the adapter, and
        // stops as soon as rows appear.
        for (int i = 0; i < 100 && rows.getAdapter().getItemCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(2, rows.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.contactsSearch)).setText("bob");
        ShadowLooper.idleMainLooper();
        // "bob" matches "Bob Stone" with case ignored, leaving one row.
        assertEquals(1, rows.getAdapter().getItemCount());
        row(rows, 0).findViewById(R.id.contactsRowMainLayout).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        ClassClient client = (ClassClient) shadowOf(activity).getResultIntent().getSerializableExtra("ContactsObject");
        assertEquals("Bob Stone", client.getName());
        // The number "(555) 123-4567" is reduced to its digits, "5551234567". The email comes from
        // the second query for contact "1".
        assertEquals("5551234567", client.getPhoneNum());
        assertEquals("bob@example.test", client.getEmail());

        // Back on the add-client screen the contact fills the form and is saved for the business
        shadowOf(addClient).receiveResult(pick, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // The returned contact fills the form, so Done saves it without anything being typed.
        assertEquals("Bob Stone", ((EditText) addClient.findViewById(R.id.addClientName)).getText().toString());
        tap(addClient, R.id.addClientDone);
        assertTrue(addClient.isFinishing());
        List<ClassClient> clients = db.clientDao().getClientsByCompany(company.getId());
        assertEquals(1, clients.size());
        assertEquals("Bob Stone", clients.get(0).getName());
        // the number field formats what it shows (PhoneNumberFormattingTextWatcher): compare the digits
        assertEquals("5551234567", clients.get(0).getPhoneNum().replaceAll("\\D", ""));
    }
}
