package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.common.InvoiceState;

import com.garrorex.invoicemaker.invoiceDetails.InvoiceDetailsActivity;
import com.invoice.maker.generator.R;

import io.paperdb.Paper;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Settings: the document number format and what a new document takes from it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Paper.init(context);
        Paper.book().write("isFirstTime", "false");
    }

    @Test
    public void settingsListsItsSixRows() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView rows = settings.findViewById(R.id.settingsRecyclerView);
        assertEquals(6, rows.getAdapter().getItemCount());
    }

    @Test
    public void emptyNumberFormatFallsBackToDefaults() {
        InvNumFormatActivity format = Robolectric.buildActivity(InvNumFormatActivity.class).setup().get();
        ((EditText) format.findViewById(R.id.invNumFormatInvText)).setText("  ");
        ((EditText) format.findViewById(R.id.invNumFormatInvNumber)).setText("");
        ((EditText) format.findViewById(R.id.invNumFormatEstText)).setText("Q");
        ((EditText) format.findViewById(R.id.invNumFormatEstNumber)).setText("7");
        format.findViewById(R.id.invNumFormatDone).performClick();
        assertEquals("INV", Paper.book().read(AppUtils.invNumPreTextKey));
        assertEquals(Long.valueOf(1), Paper.book().read(AppUtils.invNumPreNumberKey));
        assertEquals("Q", Paper.book().read(AppUtils.estNumPreTextKey));
        assertEquals(Long.valueOf(7), Paper.book().read(AppUtils.estNumPreNumberKey));
    }

    @Test
    public void newEstimateTakesTheStoredNumberAndDefaultCurrency() {
        Paper.book().write(AppUtils.estNumPreTextKey, "Q");
        Paper.book().write(AppUtils.estNumPreNumberKey, 7L);
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.mainScreenAddEstimate).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InvoiceDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Q-7", InvoiceState.INSTANCE.getInvoiceNumber());
        assertEquals(2, InvoiceState.INSTANCE.getInvoiceType());
        // currency.json was read into the map; the default code 840 is the US dollar
        assertEquals("USD", InvoiceState.INSTANCE.getCurrency().getCode());
    }
}
