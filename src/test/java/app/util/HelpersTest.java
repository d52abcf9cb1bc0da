package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.ServerMessages;
import app.invoice.ui.DecimalInputFilter;
import app.invoice.ui.InputFilterMinMax;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shared helpers the screens reach through app.util, EditTextUtils, the input filters and
 * the alias names on AppUtils / ServerMessages.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** What the field would hold after typing source at the end of dest; null = accepted as is. */
    private static CharSequence type(InputFilter filter, String dest, String source) {
        return filter.filter(source, 0, source.length(), new SpannableStringBuilder(dest),
                dest.length(), dest.length());
    }

    @Test
    public void decimalFilterLimitsDigitsAfterThePoint() {
        DecimalInputFilter two = new DecimalInputFilter(2);
        assertNull(type(two, "12", "."));
        assertNull(type(two, "12.3", "4"));
        assertEquals("", type(two, "12.34", "5").toString());
        assertEquals("", type(two, "12", "a").toString());
        DecimalInputFilter whole = new DecimalInputFilter(0);
        assertNull(type(whole, "12", "3"));
        assertEquals("", type(whole, "12", ".").toString());
    }

    @Test
    public void minMaxFilterKeepsThePercentInRange() {
        InputFilterMinMax percent = new InputFilterMinMax(0f, 100f);
        assertNull(type(percent, "9", "9"));
        assertNull(type(percent, "10", "0"));
        assertEquals("", type(percent, "100", "1").toString());
    }

    @Test
    public void fieldChecksIgnoreSurroundingSpaces() {
        Context context = RuntimeEnvironment.getApplication();
        EditText field = new EditText(context);
        EditTextUtils.setup(field);
        field.setText("   ");
        assertTrue(EditTextUtils.isEmpty(field));
        assertTrue(EditTextUtils.isEmptyField(field));
        assertTrue(field.getError() != null);
        field.setText(" mail@example.com ");
        assertTrue(EditTextUtils.hasText(field));
        assertTrue(EditTextHelperKtKt.isValidEmail(field));
        assertNull(field.getError());
        field.setText("12.5");
        assertEquals(12.5, EditTextUtils.getDouble(field), 0.0);
        field.setText("x");
        assertEquals(0.0, EditTextUtils.parseDoubleOrZero(field), 0.0);
    }

    @Test
    public void textWritersFormatAndHide() {
        Context context = RuntimeEnvironment.getApplication();
        TextView view = new TextView(context);
        AppUtils.decimalsCountValue(2);
        EditTextUtils.setAmountText(view, 12.5, "$", 0);
        assertEquals("$12.50", view.getText().toString());
        EditTextUtils.setTwoPartText(view, "", "Paris");
        assertEquals("Paris", view.getText().toString());
        EditTextUtils.setOptionalText(view, "");
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void aliasNamesReachTheSameMembers() {
        assertEquals(AppUtils.userIdKey, AppUtils.INSTANCE.getPaperDBUserID());
        assertEquals(AppUtils.requestCode5, AppUtils.INSTANCE.getErrorResponseCode());
        assertEquals(ServerMessages.INSTANCE, ServerMessages.getSharedInstance());
        assertEquals("1.50", ServerMessages.formatDecimal(1.499, 2));
        assertEquals(1.99, ServerMessages.microsToPrice(1_990_000L), 0.0);
        assertEquals("a\\u0022b", ViewHelperKtKt.escapeSpecialCharsOf("a\"b"));
        assertFalse(IntExtKtKt.isOneValue(2));
    }
}
