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
import com.garrorex.invoicemaker.classes.ClassRoomInvoice;
import com.garrorex.invoicemaker.invoiceDetails.InvoiceDetailsActivity;
import com.garrorex.invoicemaker.roomDatabase.RoomDB;

import io.paperdb.Paper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
}
