package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.invoice.maker.generator.R;

import app.common.AppUtils;
import app.common.InvoiceState;
import com.garrorex.invoicemaker.retrofitModel.RetroStock;
import app.database.AppDatabaseProvider;

import com.garrorex.invoicemaker.classes.ClassCompany;
import com.garrorex.invoicemaker.classes.ClassInvoiceItem;
import com.garrorex.invoicemaker.invoiceDetails.CompaniesInvoiceActivity;
import com.garrorex.invoicemaker.invoiceDetails.InvoiceDetailsActivity;
import com.garrorex.invoicemaker.invoiceDetails.ItemsInvoiceActivity;
import com.garrorex.invoicemaker.roomDatabase.RoomDB;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The invoice / estimate editor in guest mode: it shows the draft held in InvoiceState, its rows
 * open their pickers with the lists read from the local database, a new company empties the
 * draft, and a saved estimate becomes a new invoice.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceDetailsTest {

    private Context context;
    private RoomDB db;
    private ClassCompany company;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Paper.init(context);
        db = AppDatabaseProvider.getDatabase(context);
        company = new ClassCompany();
        company.setName("Acme");
        company.setId((int) db.companyDao().insert(company));
        ClassInvoiceItem pen = new ClassInvoiceItem();
        pen.setName("Pen");
        pen.setCost(2.5);
        pen.setQuantity(10);
        pen.setCompanyId(company.getId());
        db.itemDao().insert(pen);

        InvoiceState.INSTANCE.reset();
        InvoiceState.INSTANCE.setMode("add");
        InvoiceState.INSTANCE.setInvoiceType(1);
        InvoiceState.INSTANCE.setInvoiceNumber("INV-7");
        InvoiceState.INSTANCE.getCompany().initialize(company);
    }

    /** Lets the click debounce (click_time) pass before the next tap. */
    private static void tap(Activity screen, int id) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDraftAndOpensThePickers() {
        ClassInvoiceItem line = new ClassInvoiceItem();
        line.setName("Pen");
        line.setCost(2.5);
        line.setCount(4);
        InvoiceState.INSTANCE.getItems().add(line);

        InvoiceDetailsActivity screen = Robolectric.buildActivity(InvoiceDetailsActivity.class).setup().get();
        assertEquals("INV-7", text(screen, R.id.invoiceDetailsNumberText));
        assertEquals("Acme", text(screen, R.id.invoiceDetailsFromText));
        // 4 x 2.50 computed by InvoiceState
        assertEquals(10.0, InvoiceState.INSTANCE.getPayment().getTotal(), 0.001);
        assertEquals(View.GONE, screen.findViewById(R.id.invoiceDetailsMakeInvoice).getVisibility());

        // Items: the company's saved items go to the stock tab
        tap(screen, R.id.invoiceDetailsAddItems);
        Intent items = shadowOf(screen).getNextStartedActivity();
        assertEquals(ItemsInvoiceActivity.class.getName(), items.getComponent().getClassName());
        assertEquals(1, AppUtils.INSTANCE.getInvoiceItems().size());
        assertEquals("Pen", AppUtils.INSTANCE.getInvoiceItems().get(0).getName());

        // From: the stored companies
        tap(screen, R.id.invoiceDetailsFrom);
        Intent companies = shadowOf(screen).getNextStartedActivity();
        assertEquals(CompaniesInvoiceActivity.class.getName(), companies.getComponent().getClassName());
        assertEquals(1, ((ArrayList<?>) companies.getSerializableExtra("CompaniesArray")).size());

        // Another company was picked: what belonged to the old one goes
        Intent picked = new Intent().putExtra("clear", true);
        shadowOf(screen).receiveResult(companies, Activity.RESULT_OK, picked);
        assertTrue(InvoiceState.INSTANCE.getItems().isEmpty());
        assertTrue(text(screen, R.id.invoiceDetailsAddItemsText).startsWith("0 "));
    }

    @Test
    public void savedEstimateBecomesAnInvoice() {
        InvoiceState.INSTANCE.setInvoiceType(2);
        InvoiceState.INSTANCE.setMode("edit");
        InvoiceState.INSTANCE.setInvoiceId(5);
        InvoiceState.INSTANCE.setInvoiceNumber("EST-3");

        InvoiceDetailsActivity screen = Robolectric.buildActivity(InvoiceDetailsActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.invoiceDetailsMakeInvoice).getVisibility());

        tap(screen, R.id.invoiceDetailsMakeInvoice);
        assertEquals(1, InvoiceState.INSTANCE.getInvoiceType());
        assertEquals(5, InvoiceState.INSTANCE.getEstimateId());
        assertEquals(0, InvoiceState.INSTANCE.getInvoiceId());
        assertTrue(InvoiceState.INSTANCE.getInvoiceNumber().startsWith("INV-"));
        assertNotNull(InvoiceState.INSTANCE.getInvoiceDate());
        assertEquals(View.GONE, screen.findViewById(R.id.invoiceDetailsMakeInvoice).getVisibility());
    }

    /** Lays a list out and returns the row view at position. */
    private static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void itemsScreenTakesInvoiceLinesFromStock() {
        ClassInvoiceItem pen = new ClassInvoiceItem();
        pen.setId(41);
        pen.setName("Pen");
        pen.setCost(2.5);
        pen.setQuantity(10);
        ArrayList<ClassInvoiceItem> stock = new ArrayList<>();
        stock.add(pen);
        AppUtils.INSTANCE.setInvoiceItems(stock);

        ItemsInvoiceActivity screen = Robolectric.buildActivity(ItemsInvoiceActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // Picking the stock row puts one on the invoice
        row(screen, R.id.stockItemsRecyclerView, 0).findViewById(R.id.rvInvoiceItemSelect).performClick();
        ShadowLooper.idleMainLooper();
        // One more from the invoice tab takes another unit from stock
        row(screen, R.id.invoiceItemsRecyclerView, 0).findViewById(R.id.rvInvoicePlus).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2", ((TextView) row(screen, R.id.invoiceItemsRecyclerView, 0).findViewById(R.id.rvItemsCount)).getText().toString());
        assertEquals("8", ((TextView) row(screen, R.id.stockItemsRecyclerView, 0).findViewById(R.id.rvItemsCount)).getText().toString());

        tap(screen, R.id.itemsInvoiceBack);
        assertTrue(screen.isFinishing());
        assertEquals(1, InvoiceState.INSTANCE.getItems().size());
        assertEquals(2, InvoiceState.INSTANCE.getItems().get(0).getCount());
        assertEquals(5.0, InvoiceState.INSTANCE.getPayment().getTotal(), 0.001);
        // The invoice will take 2 out of stock when saved
        assertEquals(1, InvoiceState.INSTANCE.getStocks().size());
        RetroStock taken = InvoiceState.INSTANCE.getStocks().get(0);
        assertEquals(41, taken.getItemID());
        assertEquals(2, taken.getItemQuantity());
        assertEquals(2, taken.getStockAction());
    }
}
