package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.invoice.maker.generator.R;

import app.common.InvoiceState;
import app.database.AppDatabaseProvider;

import com.garrorex.invoicemaker.classes.ClassClient;
import com.garrorex.invoicemaker.classes.ClassCompany;
import com.garrorex.invoicemaker.adddata.AddCompanyActivity;
import com.garrorex.invoicemaker.classes.ClassInvoiceItem;
import com.garrorex.invoicemaker.classes.ClassRoomInvoice;
import com.garrorex.invoicemaker.retrofitModel.RetroStock;
import com.garrorex.invoicemaker.invoiceDetails.InvoiceDetailsActivity;
import com.garrorex.invoicemaker.roomDatabase.RoomDB;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home screen in guest mode: the drawer's entries exist, the invoice and estimate pages list
 * the stored documents of their type, and a tap opens the editor with the document loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Paper.init(context);
        Paper.book().write("isFirstTime", "false");
    }

    private static RecyclerView visibleList(View page) {
        return page.findViewById(R.id.historyRecyclerView);
    }

    @Test
    public void homeListsStoredInvoicesAndOpensOne() {
        RoomDB db = AppDatabaseProvider.getDatabase(context);
        ClassCompany company = new ClassCompany();
        company.setName("Acme");
        company.setId((int) db.companyDao().insert(company));
        ClassClient client = new ClassClient();
        client.setName("Bob");
        client.setCompanyId(company.getId());
        client.setId((int) db.clientDao().insert(client));
        for (int i = 1; i <= 2; i++) {
            ClassRoomInvoice invoice = new ClassRoomInvoice();
            invoice.setNumber("INV-" + i);
            invoice.setInvoiceType(1);
            invoice.setInvoicedate(new Date(1_000_000_000L * i));
            invoice.setCompany(company.getId());
            invoice.setCustomer(client.getId());
            invoice.setId((int) db.invoiceDao().insert(invoice));
        }
        ClassRoomInvoice estimate = new ClassRoomInvoice();
        estimate.setNumber("EST-1");
        estimate.setInvoiceType(2);
        estimate.setCompany(company.getId());
        estimate.setCustomer(client.getId());
        db.invoiceDao().insert(estimate);

        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The drawer menu was injected into the screen
        assertNotNull(screen.findViewById(R.id.ll_settings));
        assertNotNull(screen.findViewById(R.id.drawerPurchaseText));

        ViewPager pager = screen.findViewById(R.id.invoicesPagerView);
        assertEquals(2, pager.getAdapter().getCount());
        RecyclerView invoices = visibleList(pager.getChildAt(0));
        assertEquals(2, invoices.getAdapter().getItemCount());
        // Both pages counted their documents (MainScreen's document limit reads these)
        assertEquals(2, InvoiceState.INSTANCE.getPageSize());
        assertEquals(1, InvoiceState.INSTANCE.getPaperSize());

        // Newest first
        invoices.measure(0, 0);
        invoices.layout(0, 0, 1000, 2000);
        View first = invoices.getLayoutManager().findViewByPosition(0);
        assertEquals("#INV-2", ((TextView) first.findViewById(R.id.rvInvoiceNumberValue)).getText().toString());

        first.performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InvoiceDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("INV-2", InvoiceState.INSTANCE.getInvoiceNumber());
        assertTrue(InvoiceState.INSTANCE.getMode().contains("edit"));
    }

    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }

    @Test
    public void longPressDeletesAnInvoice() {
        RoomDB db = AppDatabaseProvider.getDatabase(context);
        ClassCompany company = new ClassCompany();
        company.setName("Acme");
        company.setId((int) db.companyDao().insert(company));
        ClassClient client = new ClassClient();
        client.setName("Bob");
        client.setId((int) db.clientDao().insert(client));
        ClassRoomInvoice invoice = new ClassRoomInvoice();
        invoice.setNumber("INV-9");
        invoice.setCompany(company.getId());
        invoice.setCustomer(client.getId());
        db.invoiceDao().insert(invoice);

        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pager = screen.findViewById(R.id.invoicesPagerView);
        RecyclerView invoices = visibleList(pager.getChildAt(0));
        layout(invoices);
        assertEquals(1, invoices.getAdapter().getItemCount());

        invoices.getLayoutManager().findViewByPosition(0).performLongClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.deleteInvoiceDelete).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, db.invoiceDao().getAll().size());
        assertEquals(0, visibleList(pager.getChildAt(0)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, pager.getChildAt(0).findViewById(R.id.historyNoInvoiceLayout).getVisibility());
    }

    @Test
    public void ownersPagePlusOpensAddCompanyBelowTheLimit() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen.findViewById(R.id.ll_from).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.iv_screen_icon_layout).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AddCompanyActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void adjustStockAndDeletePutsTheItemsBack() {
        RoomDB db = AppDatabaseProvider.getDatabase(context);
        ClassCompany company = new ClassCompany();
        company.setName("Acme");
        company.setId((int) db.companyDao().insert(company));
        ClassClient client = new ClassClient();
        client.setName("Bob");
        client.setId((int) db.clientDao().insert(client));
        ClassInvoiceItem saved = new ClassInvoiceItem();
        saved.setName("Widget");
        saved.setQuantity(5);
        saved.setId((int) db.itemDao().insert(saved));
        ClassRoomInvoice invoice = new ClassRoomInvoice();
        invoice.setNumber("INV-3");
        invoice.setCompany(company.getId());
        invoice.setCustomer(client.getId());
        ArrayList<ClassInvoiceItem> lines = new ArrayList<>();
        ClassInvoiceItem line = new ClassInvoiceItem();
        line.setName("Widget");
        line.setId(saved.getId());
        line.setQuantity(2);
        lines.add(line);
        invoice.setItem(lines);
        db.invoiceDao().insert(invoice);

        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pager = screen.findViewById(R.id.invoicesPagerView);
        RecyclerView invoices = visibleList(pager.getChildAt(0));
        layout(invoices);
        invoices.getLayoutManager().findViewByPosition(0).performLongClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteInvoiceAdjustAndDelete).performClick();
        ShadowLooper.idleMainLooper();

        Intent adjust = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AdjustStockActivity.class.getName(), adjust.getComponent().getClassName());
        assertEquals("Acme", adjust.getStringExtra("CompanyName"));
        assertEquals(1, InvoiceState.INSTANCE.getItems().size());

        // AdjustStockActivity returns the quantities to put back
        ArrayList<RetroStock> stock = new ArrayList<>();
        stock.add(new RetroStock(saved.getId(), 2, 0));
        Intent result = new Intent();
        result.putExtra("AdjustStockList", stock);
        result.putExtra("InvoiceId", adjust.getStringExtra("InvoiceId"));
        shadowOf(screen).receiveResult(adjust, android.app.Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();

        assertEquals(0, db.invoiceDao().getAll().size());
        assertEquals(7, db.itemDao().getAll().get(0).getQuantity());
    }
}
