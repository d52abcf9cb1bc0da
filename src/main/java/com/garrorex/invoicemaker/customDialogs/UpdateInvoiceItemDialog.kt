/*
 * Edits the count of the invoice line at position. Proceed checks the typed number and, for an
 * invoice, moves the difference to or from the stock tab through InvoiceItemsFragment.listener. It
 * then tells the items tab, through the companion listener, to update or remove the row. stockItem
 * reads the stock entry by asking for a change of 0. Both listeners are static and may be null,
 * and a null one skips its step.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.bankdetail.InvoiceItemsFragment
import app.common.InvoiceState
import com.garrorex.invoicemaker.R.id as Id
import com.garrorex.invoicemaker.classes.ClassInvoice
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.invoiceDetails.ItemsInvoiceActivity
import com.invoice.maker.generator.R

/**
 * Sets how many of one item the invoice line holds. For an invoice the difference is taken from
 * (or given back to) the stock tab, and a count above what is in stock is refused; the refill
 * button opens UpdateStockDialog, which reopens this dialog for the same line once stock is added.
 * A count of 0 takes the line off the invoice.
 */
class UpdateInvoiceItemDialog(
    var activity: Activity,
    var invoiceItem: ClassInvoiceItem,
    var position: Int
) : Dialog(activity) {

    companion object {
        /** Set by the items tab when its view is created; the last one created gets the changes. */
        var communicationUpdateInvoiceItemDialogToInvoiceItemsFragment: ItemsInvoiceActivity.ItemChangeListener? = null

        /** The refill dialog stays open after a refill; the line's dialog closes it on reopening. */
        private var refillDialog: UpdateStockDialog? = null
    }

    /**
     * Estimates never move stock; only this type takes part in the stock checks.
     */
    private fun isInvoice(): Boolean = InvoiceState.invoiceType == ClassInvoice.InvoiceType.INVOICE

    /** The stock tab's copy of the item (quantity in stock), or null when it is not in stock. */
    private fun stockItem(): ClassInvoiceItem? =
        InvoiceItemsFragment.listener?.updateItemQuantity(invoiceItem.id, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.update_invoice_item_dialog_layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Closes the refill dialog that led back here and drops the reference, so a later opening
        // does not dismiss it again.
        refillDialog?.dismiss()
        refillDialog = null

        findViewById<TextView>(Id.updateInvoiceItemHeading).text = invoiceItem.name
        val inStock = stockItem()
        // Without an invoice or a stock entry there is nothing to refill, so the label is emptied
        // and the refill link is hidden.
        if (isInvoice() && inStock != null) {
            findViewById<TextView>(Id.updateInvoiceItemQuantity).text =
                context.getString(R.string.str_more_items_in_stock) + ": " + inStock.quantity
        } else {
            findViewById<TextView>(Id.updateInvoiceItemQuantity).text = ""
            findViewById<TextView>(Id.updateInvoiceItemRefillItemStock).visibility = android.view.View.GONE
        }
        val countText = findViewById<EditText>(Id.updateInvoiceItemQuantityToAdd)
        countText.setText(invoiceItem.count.toString())
        // Preselected so the first digit typed replaces the old count.
        countText.selectAll()

        findViewById<Button>(Id.updateInvoiceItemProceed).setOnClickListener { proceed(countText.text.toString().trim()) }
        findViewById<TextView>(Id.updateInvoiceItemCancel).setOnClickListener { dismiss() }
        findViewById<TextView>(Id.updateInvoiceItemRefillItemStock).setOnClickListener {
            val item = stockItem()
            if (item != null) {
                // Closed before the refill dialog opens, so only one of the two is on screen.
                dismiss()
                refillDialog = UpdateStockDialog(activity, item, false, position, true)
                refillDialog!!.show()
            }
        }
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private fun proceed(text: String) {
        val newCount = text.toIntOrNull()
        // Empty, non-numeric or negative text is refused with a toast and the dialog stays open. 0
        // is valid and removes the line.
        if (newCount == null || newCount < 0) {
            Toast.makeText(context, context.getString(R.string.str_enter_item_quantity), Toast.LENGTH_SHORT).show()
            return
        }
        val listener = communicationUpdateInvoiceItemDialogToInvoiceItemsFragment
        // Worked example: changing count 3 to 5 gives difference 2, which must not exceed the
        // stock quantity, and updateItemQuantity(id, -2) takes two from stock. Changing 5 to 3
        // gives -2, so +2 goes back.
        val difference = newCount - invoiceItem.count
        if (isInvoice() && difference != 0) {
            val stock = InvoiceItemsFragment.listener
            val inStock = stockItem()
            // If the item is missing from the stock tab, or there is no stock listener, the stock
            // step is skipped and the count still changes.
            if (stock != null && inStock != null) {
                if (difference > inStock.quantity) {
                    Toast.makeText(context, context.getString(R.string.str_not_enough_stock), Toast.LENGTH_SHORT).show()
                    return
                }
                if (newCount == 0) {
                    // The whole line goes back to stock and the stock row is no longer selected.
                    stock.canUpdateQuantity(invoiceItem.id, invoiceItem.count)
                } else {
                    stock.updateItemQuantity(invoiceItem.id, -difference)
                }
            }
        }
        // The items tab is told last, after stock has been adjusted; a null listener leaves the
        // row as it was.
        if (newCount == 0) {
            listener?.onItemRemoved(position, invoiceItem.id)
        } else {
            listener?.onRangeUpdated(position, newCount, invoiceItem.id, position)
        }
        dismiss()
    }
}
