/*
 * Drives the settings screens under Robolectric and checks what they store in Paper and what a new
 * invoice takes from it. The format tests press Done on InvNumFormatActivity and read back the
 * stored prefixes and start numbers. The long test walks from the launcher through every settings
 * row it uses, returns RESULT_OK to home, and opens a new invoice whose draft in
 * InvoiceState.INSTANCE and editor fields must show each chosen value. Paper and AppUtils keep
 * state beyond one test, so setUp starts from an emptied book and tearDown empties it again.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static com.garrorex.invoicemaker.Screens.open;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.bankdetail.InvoicesFragment;
import app.common.InvoiceState;
import app.database.AppDatabaseProvider;

import com.garrorex.invoicemaker.classes.ClassCompany;
import com.garrorex.invoicemaker.classes.ClassInvoiceItem;
import com.garrorex.invoicemaker.classes.ClassTerm;
import com.garrorex.invoicemaker.invoiceDetails.CurrencyInvoiceActivity;
import com.garrorex.invoicemaker.invoiceDetails.InvoiceDetailsActivity;
import com.garrorex.invoicemaker.invoiceDetails.ItemsInvoiceActivity;
import com.garrorex.invoicemaker.roomDatabase.RoomDB;
import com.invoice.maker.generator.R;

import io.paperdb.Paper;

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

/** The settings rows, the number format's fallbacks, and what a new invoice takes from them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test starts from an empty book apart from the isFirstTime entry.
        Screens.returningGuest(context);
    }

    @After
    public void tearDown() {
        // Paper keeps its book across tests in one run: leave no stored state behind
        Paper.book().destroy();
        // loadDecimalsCount runs after the book is emptied, so the count AppUtils.INSTANCE holds
        // is reloaded from the empty book and the three decimals chosen in the long test do not
        // carry into the next test.
        AppUtils.INSTANCE.loadDecimalsCount(context);
    }

    @Test
    public void settingsListsItsSixRows() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView rows = settings.findViewById(R.id.settingsRecyclerView);
        // Six rows, positions 0 to 5; the long test uses 0, 2, 3, 4 and 5.
        assertEquals(6, rows.getAdapter().getItemCount());
    }

    @Test
    public void emptyNumberFormatFallsBackToDefaults() {
        InvNumFormatActivity format = Robolectric.buildActivity(InvNumFormatActivity.class).setup().get();
        ((EditText) format.findViewById(R.id.invNumFormatInvText)).setText("  ");
        ((EditText) format.findViewById(R.id.invNumFormatInvNumber)).setText("");
        ((EditText) format.findViewById(R.id.invNumFormatEstText)).setText("Q");
        ((EditText) format.findViewById(R.id.invNumFormatEstNumber)).setText("7");
        // A prefix of spaces counts as empty: the invoice side falls back to prefix INV and number
        // 1, while the estimate keeps Q and 7; the numbers are stored as Long.
        format.findViewById(R.id.invNumFormatDone).performClick();
        assertEquals("INV", Paper.book().read(AppUtils.invNumPreTextKey));
        assertEquals(Long.valueOf(1), Paper.book().read(AppUtils.invNumPreNumberKey));
        assertEquals("Q", Paper.book().read(AppUtils.estNumPreTextKey));
        assertEquals(Long.valueOf(7), Paper.book().read(AppUtils.estNumPreNumberKey));
    }

    @Test
    public void badNumberFormatFallsBackToDefaults() {
        InvNumFormatActivity format = Robolectric.buildActivity(InvNumFormatActivity.class).setup().get();
        ((EditText) format.findViewById(R.id.invNumFormatInvNumber)).setText("12a");
        ((EditText) format.findViewById(R.id.invNumFormatEstNumber)).setText("99999999999999999999");
        // "12a" does not parse, and the 20-digit value is above Long's maximum of
        // 9223372036854775807, so both numbers fall back to 1 and the screen still closes.
        format.findViewById(R.id.invNumFormatDone).performClick();
        assertTrue(format.isFinishing());
        assertEquals(Long.valueOf(1), Paper.book().read(AppUtils.invNumPreNumberKey));
        assertEquals(Long.valueOf(1), Paper.book().read(AppUtils.estNumPreNumberKey));
    }

    /**
     * Clicks the settings row at position and runs the work it posts, which queues the screen or
     * shows the dialog that row opens.
     */
    private static void tapSetting(SettingsActivity settings, int position) {
        row(settings.findViewById(R.id.settingsRecyclerView), position).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsGoIntoTheNextNewInvoice() {
        // Company, term and item are stored before any screen opens, so the lists below have rows
        // to pick from.
        RoomDB db = AppDatabaseProvider.getDatabase(context);
        ClassCompany company = storeCompany(db, "Acme");
        ClassTerm term = new ClassTerm();
        term.setTitle("Net 15");
        term.setCompanyId(company.getId());
        term.setId((int) db.termDao().insert(term));
        ClassInvoiceItem pen = new ClassInvoiceItem();
        pen.setName("Pen");
        // The cost has four decimals, so the three-decimal setting shows on the invoice as 1.2345
        // rounded to 1.235.
        pen.setCost(1.2345);
        pen.setQuantity(10);
        pen.setCompanyId(company.getId());
        pen.setId((int) db.itemDao().insert(pen));

        // Launcher -> home -> drawer's Settings
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        MainScreen home = Robolectric.buildActivity(MainScreen.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Drops the activities started so far, so the next request taken from home is the one the
        // drawer's Settings tap makes.
        shadowOf(home).clearNextStartedActivities();
        tap(home, R.id.ll_settings);
        // The request is kept: its intent builds SettingsActivity here and is answered with
        // receiveResult further down.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), request.intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();

        // Invoice number format: prefix P, next number 42
        tapSetting(settings, 0);
        // open checks that row 0 started InvNumFormatActivity; prefix P and number 42 set here
        // become the next invoice number "P-42".
        InvNumFormatActivity format = open(settings, InvNumFormatActivity.class);
        ((EditText) format.findViewById(R.id.invNumFormatInvText)).setText("P");
        ((EditText) format.findViewById(R.id.invNumFormatInvNumber)).setText("42");
        tap(format, R.id.invNumFormatDone);
        assertTrue(format.isFinishing());

        // Default currency: the euro, found through the search field
        tapSetting(settings, 2);
        CurrencyInvoiceActivity currencies = open(settings, CurrencyInvoiceActivity.class);
        // Opened from settings, the currency list hides its Done button; choosing the default and
        // pressing Back closes it.
        assertEquals(View.GONE, currencies.findViewById(R.id.currencyInvoiceDone).getVisibility());
        ((EditText) currencies.findViewById(R.id.currencyInvoiceSearch)).setText("EUR");
        // Filtering by "EUR" puts the euro at position 0 of the list.
        RecyclerView currencyList = currencies.findViewById(R.id.currencyInvoiceRecyclerView);
        View euro = row(currencyList, 0);
        assertEquals("Euro (EUR)", ((TextView) euro.findViewById(R.id.rvCurrencyName)).getText().toString());
        euro.findViewById(R.id.rvCurrencyDefault).performClick();
        tap(currencies, R.id.currencyInvoiceBack);
        assertTrue(currencies.isFinishing());

        // Default business, then its default term in the dialog
        tapSetting(settings, 3);
        DefaultCompanyActivity companies = open(settings, DefaultCompanyActivity.class);
        RecyclerView companyList = companies.findViewById(R.id.defaultCompanyRecyclerView);
        assertEquals("Acme", ((TextView) row(companyList, 0).findViewById(R.id.defaultCompanyName)).getText().toString());
        // Setting Acme as default makes its terms row visible; clicking that row opens the term
        // dialog.
        row(companyList, 0).findViewById(R.id.defaultCompanySetAsDefaultLayout).performClick();
        View terms = row(companyList, 0).findViewById(R.id.defaultCompanyDefaultTerms);
        assertEquals(View.VISIBLE, terms.getVisibility());
        terms.performClick();
        ShadowLooper.idleMainLooper();
        Dialog termsDialog = ShadowDialog.getLatestDialog();
        RecyclerView termList = termsDialog.findViewById(R.id.defaultTermsRecycler);
        View termRow = row(termList, 0);
        assertEquals("Net 15", ((TextView) termRow.findViewById(R.id.defaultTermRowText)).getText().toString());
        // Checking the term and pressing set-as-default stores it and closes the dialog, as the
        // isShowing check confirms.
        termRow.findViewById(R.id.defaultTermRowCheckBox).performClick();
        termsDialog.findViewById(R.id.defaultTermsDialogSetAsDefault).performClick();
        assertFalse(termsDialog.isShowing());
        tap(companies, R.id.defaultCompanyBack);

        // 3 decimals
        tapSetting(settings, 4);
        // Row 4 shows a dialog rather than a new screen, so it is read through
        // ShadowDialog.getLatestDialog.
        Dialog decimals = ShadowDialog.getLatestDialog();
        decimals.findViewById(R.id.chooseDecimalsDialog3Decimals).performClick();
        decimals.findViewById(R.id.chooseDecimalsDialogDone).performClick();
        assertFalse(decimals.isShowing());

        // Greeting: the built-in message is offered first, then replaced
        tapSetting(settings, 5);
        Dialog greeting = ShadowDialog.getLatestDialog();
        EditText message = greeting.findViewById(R.id.greetingDialogText);
        // With no greeting stored, the dialog offers the built-in thank-you string.
        assertEquals(context.getString(R.string.str_thank_you_for_your_business_t), message.getText().toString());
        message.setText("See you soon");
        greeting.findViewById(R.id.greetingDialogOk).performClick();

        // Leaving Settings reports the changed decimals; home reloads
        tap(settings, R.id.settingsBack);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The page is taken before the result arrives, so assertNotSame can prove home put a new
        // InvoicesFragment in place rather than keeping the old one.
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Fragment reloaded = home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        assertTrue(reloaded instanceof InvoicesFragment);
        assertNotSame(page, reloaded);

        // Home's FAB: a new invoice opens in the editor with every setting applied
        shadowOf(home).clearNextStartedActivities();
        tap(home, R.id.mainScreenAddInvoice);
        ShadowActivity.IntentForResult editorIntent = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(InvoiceDetailsActivity.class.getName(), editorIntent.intent.getComponent().getClassName());
        InvoiceDetailsActivity editor = Robolectric.buildActivity(InvoiceDetailsActivity.class, editorIntent.intent).setup().get();
        // The new draft lives in the InvoiceState.INSTANCE singleton; both the draft and the
        // editor's fields must show every setting.
        InvoiceState draft = InvoiceState.INSTANCE;
        // Prefix and number are joined with a hyphen: P and 42 give "P-42".
        assertEquals("P-42", draft.getInvoiceNumber());
        assertEquals("EUR", draft.getCurrency().getCode());
        assertEquals(company.getId(), draft.getCompany().getId());
        assertEquals(term.getId(), draft.getTerm().getId());
        assertEquals("See you soon", draft.getGreeting());
        assertEquals("P-42", text(editor, R.id.invoiceDetailsNumberText));
        // The symbol is taken from the draft's currency, so the expected texts follow whatever
        // symbol that currency gives.
        String euroSign = draft.getCurrency().getSymbol();
        assertEquals("EUR (" + euroSign + ")", text(editor, R.id.invoiceDetailsCurrencyText));
        assertEquals("Acme", text(editor, R.id.invoiceDetailsFromText));
        assertEquals("Net 15", text(editor, R.id.invoiceDetailsTermsText));
        assertEquals("See you soon", text(editor, R.id.invoiceDetailsGreeting));

        // One pen at 1.2345 shows with 3 decimals
        tap(editor, R.id.invoiceDetailsAddItems);
        // peek leaves the request queued; getNextStartedActivityForResult below takes it to
        // deliver the items screen's result.
        Intent itemsIntent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        ItemsInvoiceActivity items = Robolectric.buildActivity(ItemsInvoiceActivity.class, itemsIntent).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        row(items.findViewById(R.id.stockItemsRecyclerView), 0).findViewById(R.id.rvInvoiceItemSelect).performClick();
        ShadowLooper.idleMainLooper();
        tap(items, R.id.itemsInvoiceBack);
        Intent itemsRequest = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(itemsRequest, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
        ShadowLooper.idleMainLooper();
        // One selected pen at 1.2345 reads 1.235 with three decimals, both in the items summary
        // and, with nothing else on the invoice, on both sides of the total due.
        assertEquals("1 " + context.getString(R.string.str_items) + " (1), " + euroSign + " 1.235",
                text(editor, R.id.invoiceDetailsAddItemsText));
        assertEquals(euroSign + " 1.235 / " + euroSign + " 1.235", text(editor, R.id.invoiceDetailsTotalDue));

        // Back out: the next new invoice still takes the default currency and business
        editor.finish();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(home, R.id.mainScreenAddInvoice);
        // No editor is built for this second tap, so the draft must be filled when home handles
        // the tap, from the stored default currency and business.
        assertEquals("EUR", InvoiceState.INSTANCE.getCurrency().getCode());
        assertEquals("Acme", InvoiceState.INSTANCE.getCompany().getName());
    }
}
