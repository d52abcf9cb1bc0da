/*
 * Shows statement payment lines in a table whose width is set by the caller. The widths are fitted
 * to the caller's column width and scale factor when each row view is created. Binding then fills
 * in the date, the invoice number, the description and three currency amounts, using the symbol of
 * the currency given to the constructor. The width is fitted once for each inflated view, so the
 * scale is applied to widths that come straight from the layout file and is never applied twice.
 */
package app.invoice.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.setCurrencyText
import app.util.setDateText
import com.garrorex.invoicemaker.classes.ClassCurrency
import com.garrorex.invoicemaker.classes.StatementPayment
import com.invoice.maker.generator.R

class StatementPaymentAdapter(
    context1: Context, activity: Activity?,
    data: ArrayList<StatementPayment>, scale: Float, columnWidth: Int, extra: Int,
    currency: ClassCurrency
) : RecyclerView.Adapter<StatementPaymentAdapter.PaymentViewHolder>() {

    var payments: ArrayList<StatementPayment>
    var inflater: LayoutInflater
    var context = context1
    var scale = scale
    var columnWidth = columnWidth
    var currency = currency

    init {
        inflater = LayoutInflater.from(context1)
        // This is a copy of the constructor list, so later changes to the caller's list are not
        // seen.
        payments = ArrayList(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentViewHolder {
        val view = inflater.inflate(R.layout.statement_one_rv, parent, false)
        val viewHolder = PaymentViewHolder(view)
        // Widths are fitted here, at creation, because a reused holder would be scaled again on
        // every bind.
        applyColumnWidths(viewHolder)
        return viewHolder
    }


    // Sets the row width and scales every column except the description
    fun applyColumnWidths(mainViewHolder: PaymentViewHolder) {
        mainViewHolder.getMainLayout().layoutParams.width = columnWidth

        for (i in 0 until mainViewHolder.getMainLayout().childCount) {
            val cardView = mainViewHolder.getMainLayout().getChildAt(i)

            if (cardView.id != R.id.stPaymentDescription) {
                val newWidth = cardView.layoutParams.width * scale
                cardView.layoutParams.width = newWidth.toInt()
            }
        }
    }

    override fun getItemCount(): Int = payments.size

    override fun onBindViewHolder(holder: PaymentViewHolder, position: Int) {
        // Keeps this holder out of the shared recycle pool, so RecyclerView creates new holders
        // instead of reusing this one.
        holder.setIsRecyclable(false)

        // All three amounts use the currency symbol given at construction; changing the currency
        // field later affects only rows bound after the change.
        holder.getLineTotalView().setCurrencyText(payments[position].lineTotal, currency.symbol, 0)
        holder.getCreditView().setCurrencyText(payments[position].credits, currency.symbol, 0)
        holder.getChargesView().setCurrencyText(payments[position].charges, currency.symbol, 0)

        holder.getDescriptionView().text = payments[position].description
        holder.getInvoiceNoView().text = payments[position].invoiceNumber

        // The payment date is formatted by the shared setDateText extension.
        holder.getDateView().setDateText(payments[position].paymentDate)
    }

    /**
     * Looks up the row views once for each holder, and getMainLayout exposes the container whose
     * children are resized.
     */
    inner class PaymentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val dateView: TextView = itemView.findViewById(R.id.stPaymentDate)
        private val invoiceNoView: TextView = itemView.findViewById(R.id.stInvoiceNo)
        private val descriptionView: TextView = itemView.findViewById(R.id.stPaymentDescription)
        private val chargesView: TextView = itemView.findViewById(R.id.stPaymentCharges)
        private val creditView: TextView = itemView.findViewById(R.id.stPaymentCredit)
        private val lineTotalView: TextView = itemView.findViewById(R.id.stPaymentLineTotal)
        private val mainLayout: LinearLayout = itemView.findViewById(R.id.mainLayout1)

        fun getMainLayout(): LinearLayout {
            return mainLayout
        }

        fun getChargesView(): TextView {
            return chargesView
        }

        fun getCreditView(): TextView {
            return creditView
        }

        fun getInvoiceNoView(): TextView {
            return invoiceNoView
        }

        fun getLineTotalView(): TextView {
            return lineTotalView
        }

        fun getDateView(): TextView {
            return dateView
        }

        fun getDescriptionView(): TextView {
            return descriptionView
        }
    }
}
