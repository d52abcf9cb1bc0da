/*
 * Lists invoices in a RecyclerView in one of two modes fixed at construction: with historyMode 1
 * rows use the history layout and show a paid or unpaid status, otherwise the estimates layout.
 * Each row shows number, date, company, client and a total prefixed by the currency symbol looked
 * up in InvoiceState.currencyMap. Taps and long taps go, with the row's live position, to the
 * registered OnInvoiceClickListener. The reminder area builds text with buildReminderMessage,
 * buildThanksMessage or buildFollowUpMessage and hands it to shareViaIntent, which opens an app
 * chooser. removeInvoice, addInvoices and replaceInvoices edit the adapter's own copy of the list
 * and notify RecyclerView.
 */
package app.invoice.adapter

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.InvoiceState
import app.common.ServerMessages.formatFixedDecimal
import app.util.EditTextUtils
import app.util.asDouble
import app.util.isPositive
import app.util.tintBackground
import com.garrorex.invoicemaker.classes.ClassCurrency
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceListData
import com.invoice.maker.generator.R

class InvoiceListAdapter(
    val context: Context,
    data: List<RetroInvoiceListData>,
    val historyMode: Int  // 1 selects the history layout, anything else the estimates layout
) : RecyclerView.Adapter<InvoiceListAdapter.InvoiceViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val invoices = ArrayList(data)
    private var listener: OnInvoiceClickListener? = null

    interface OnInvoiceClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(companyTitle: String, position: Int, invoiceId: String?, invoiceNumber: String?)
    }

    inner class InvoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val invoiceNumberText: TextView = itemView.findViewById(R.id.rvInvoiceNumberValue)
        val dateText: TextView = itemView.findViewById(R.id.rvInvoiceDate)
        val companyText: TextView = itemView.findViewById(R.id.rvCompany)
        val clientText: TextView = itemView.findViewById(R.id.rvClient)
        val reminderLayout: RelativeLayout = itemView.findViewById(R.id.rvReminder)
        /**
         * Outside history mode this is null, so the estimates layout need not contain the status
         * view; every use goes through ?.
         */
        val statusText: TextView? = if (historyMode == 1) itemView.findViewById(R.id.rvInvoiceStatus) else null
        val totalText: TextView = itemView.findViewById(R.id.rvInvoiceTotal)
        val reminderIcon: ImageView = itemView.findViewById(R.id.historyReminderView)
    }

    override fun onBindViewHolder(holder: InvoiceViewHolder, position: Int) {
        holder.invoiceNumberText.text = "#" + invoices[position].invoiceNumber

        // currencyId must be non-null and parse as an Int, or binding throws; an id missing from
        // the map gives a null currency and an empty symbol.
        val classCurrency: ClassCurrency? = InvoiceState.currencyMap[invoices[position].currencyId!!.toInt()]

        val currencySymbol = if (classCurrency != null) classCurrency.symbol else ""

        // For history mode - show paid/unpaid status
        if (historyMode == 1) {
            // The pending amount must be non-null here; a positive value marks the row unpaid in
            // red, anything else paid in green.
            val pending = invoices[position].invoicePendingAmount!!.toDouble().also { it.asDouble() }
            if (pending.isPositive()) {
                holder.statusText?.text = context.getString(R.string.str_unpaid_capital)
                holder.statusText?.tintBackground(R.color.unpaid_red)
            } else {
                holder.statusText?.text = context.getString(R.string.str_paid_capital)
                holder.statusText?.tintBackground(R.color.paid_green)
            }
            // In history mode every row shows the reminder icon, and whether a reminder or a
            // thank-you goes out is decided on click.
            holder.reminderIcon.visibility = View.VISIBLE
        } else {
            // Estimate mode
            if (invoices[position].invoiceStatus == 1) {
                holder.reminderIcon.visibility = View.VISIBLE
            } else {
                holder.reminderIcon.visibility = View.GONE
            }
        }

        EditTextUtils.setDateText(holder.dateText, invoices[position].invoiceDate)
        // The price must be non-null; e.g. symbol "$" and price 12.5 give "$" followed by
        // formatFixedDecimal's text for 12.5.
        holder.totalText.text = currencySymbol + "" + formatFixedDecimal(invoices[position].invoiceTotalPrice?.toDouble()?.also { it.asDouble() }!!)
        holder.companyText.text = invoices[position].companyTitle
        holder.clientText.text = invoices[position].clientName

        // Reminder click
        holder.reminderLayout.setOnClickListener {
            // The live position can be NO_POSITION (-1) while the row is being removed, hence the
            // range check before indexing.
            val position = holder.adapterPosition
            if (historyMode == 1) {
                if (position < invoices.size && position >= 0) {
                    val pending = invoices[position].invoicePendingAmount!!.toDouble().also { it.asDouble() }
                    // Zero or negative pending means the invoice counts as settled and a thank-you
                    // is sent instead of a reminder.
                    if (pending > 0) {
                        val message = buildReminderMessage(position)
                        shareViaIntent(position, message, context.getString(R.string.str_payables_normal))
                    } else {
                        val message = buildThanksMessage(position)
                        shareViaIntent(position, message, context.getString(R.string.str_payment_cleared))
                    }
                }
            } else {
                // Only status-1 rows, the ones whose icon is visible, send a follow-up; other rows
                // ignore the tap.
                if (position != RecyclerView.NO_POSITION && invoices[position].invoiceStatus == 1) {
                    val message = buildFollowUpMessage(position)
                    shareViaIntent(position, message, context.getString(R.string.str_waiting_for_your_responce))
                }
            }
        }

        // Long click
        holder.itemView.setOnLongClickListener {
            // Uses the row's current position. companyTitle must be non-null or the long click
            // throws.
            val position = holder.adapterPosition
            if (position >= 0 && position < invoices.size) {
                listener?.onItemLongClick(
                    invoices[position].companyTitle!!,
                    position,
                    invoices[position].invoiceId,
                    invoices[position].invoiceNumber
                )
            }
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            true
        }

        // Click
        holder.itemView.setOnClickListener { view ->
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) listener?.onItemClick(view, position)
        }
    }

    override fun getItemCount(): Int = invoices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvoiceViewHolder {
        // Both layouts must contain every view the holder looks up except rvInvoiceStatus, which
        // only the history layout needs.
        val view = if (historyMode == 1) {
            inflater.inflate(R.layout.re_view_history, parent, false)
        } else {
            inflater.inflate(R.layout.rv_estimates_row, parent, false)
        }
        return InvoiceViewHolder(view)
    }

    fun removeInvoice(invoiceId: String) {
        // Linear search by id; only the first match is removed, and an unknown id changes nothing.
        var index = -1
        for (i in invoices.indices) {
            if (invoices[i].invoiceId == invoiceId) {
                index = i
                break
            }
        }
        if (index != -1) {
            invoices.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun getInvoice(position: Int): RetroInvoiceListData? {
        return if (position >= 0 && position < invoices.size) invoices[position] else null
    }

    fun setOnItemClickListener(itemClickListener: OnInvoiceClickListener) {
        listener = itemClickListener
    }

    /**
     * Builds one plain-text send intent per installed app that accepts text/plain and whose
     * package name matches one of the substring groups below, then shows them in a chooser;
     * position must be valid in history mode because the subject reads the company title.
     */
    fun shareViaIntent(position: Int, message: String, subject: String) {
        val intentList = ArrayList<Intent>()
        val send = Intent(Intent.ACTION_SEND)
        send.type = "text/plain"
        // Flags 0 returns every activity that can receive a plain-text ACTION_SEND.
        val resolveInfoList = context.packageManager.queryIntentActivities(send, 0)

        if (resolveInfoList.isNotEmpty()) {
            for (resolveInfo in resolveInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"

                if (historyMode == 1) {
                    // E.g. company "Acme" and subject "Payment cleared" give the subject "Acme
                    // (Payment cleared)".
                    intent.putExtra(Intent.EXTRA_SUBJECT, invoices[position].companyTitle + " (" + subject + ")")
                } else {
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                }

                when {
                    packageName.contains("gm") || packageName.contains("email") -> {
                        intent.putExtra(Intent.EXTRA_TEXT, message)
                        intent.setPackage(packageName)
                        intentList.add(intent)
                    }
                    packageName.contains("whatsapp") -> {
                        intent.putExtra(Intent.EXTRA_TEXT, message)
                        intent.setPackage(packageName)
                        intentList.add(intent)
                    }
                    packageName.contains("messaging") || packageName.contains("gosms") ||
                            packageName.contains("conversations") || packageName.contains("mms") ||
                            packageName.contains("sms") -> {
                        // A fresh intent that carries the message only under the "sms_body" extra;
                        // the subject set on intent above is not copied onto it.
                        val sms = Intent(Intent.ACTION_SEND)
                        sms.type = "text/plain"
                        sms.putExtra("sms_body", message)
                        sms.setPackage(packageName)
                        intentList.add(sms)
                    }
                }
            }

            // When no app matched, nothing is started and the tap has no visible effect.
            if (intentList.size > 0) {
                // The first collected intent becomes the chooser's target, and the full list is
                // added as initial intents so every matched app is offered.
                val openInChooser = Intent.createChooser(intentList[0], context.getString(R.string.str_select_app_to_share))
                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toTypedArray<Parcelable>())
                context.startActivity(openInChooser)
            }
        }
    }

    fun addInvoices(data: ArrayList<RetroInvoiceListData>) {
        // Appends after the existing rows and rebinds everything.
        invoices.addAll(data)
        notifyDataSetChanged()
    }

    fun replaceInvoices(data: ArrayList<RetroInvoiceListData>) {
        // Replaces the whole list, so an empty argument leaves the adapter empty.
        invoices.clear()
        invoices.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Greets the client by name, adds the fixed resource sentences with the invoice number and a
     * sign-off with the company title, and ends with a fixed link.
     */
    fun buildFollowUpMessage(position: Int): String {
        var message = context.getString(R.string.str_hello_normal) + " " + invoices[position].clientName + ",\n"
        message += context.getString(R.string.str_we_hope_you_are_doing_well) + "."
        message += context.getString(R.string.str_we_have_provided) + " " + invoices[position].invoiceNumber + "). "
        message += context.getString(R.string.str_you_have_not_responded) + "\n"
        message += context.getString(R.string.str_regards_normal) + "," + invoices[position].companyTitle + "\n\n"
        message += context.getString(R.string.str_see_more_details_at) + "\n"
        message += "https://play.google.com/store/apps/details?id=com.invoice.maker.generator"
        return message
    }

    /**
     * Requires a currency entry for the invoice and non-null total and pending amounts, or it
     * throws. With total 100 and pending 40 it lists the balance 100, the payment 60 (total minus
     * pending) and the outstanding 40, each after the symbol and followed by "/-".
     */
    fun buildReminderMessage(position: Int): String {
        val currencyMap = InvoiceState.currencyMap
        val classCurrency = currencyMap[invoices[position].currencyId!!.toInt()]

        var message = context.getString(R.string.str_hi_simple) + " " + invoices[position].clientName + ",\n"
        message += context.getString(R.string.str_friendly_reminder_body) + "\n\n"
        message += context.getString(R.string.str_company_name) + " " + invoices[position].companyTitle + "\n"
        message += context.getString(R.string.str_invoice_normal) + " # " + invoices[position].invoiceNumber + "\n"
        message += context.getString(R.string.str_total_belance_reminder) + " " +
                classCurrency!!.symbol + "" + formatFixedDecimal(invoices[position].invoiceTotalPrice!!.toDouble().also { it.asDouble() }) + "/-\n"
        message += context.getString(R.string.str_payment_simple) + " " +
                classCurrency.symbol + "" + formatFixedDecimal(
            invoices[position].invoiceTotalPrice!!.toDouble().also { it.asDouble() } -
                    invoices[position].invoicePendingAmount!!.toDouble().also { it.asDouble() }) + "/-\n"
        message += context.getString(R.string.str_outstanidng_amount) + " " +
                classCurrency.symbol + "" + formatFixedDecimal(invoices[position].invoicePendingAmount!!.toDouble().also { it.asDouble() }) + "/-\n\n"
        message += context.getString(R.string.str_see_more_details_at) + "\n"
        message += "https://play.google.com/store/apps/details?id=com.invoice.maker.generator"
        return message
    }

    /**
     * Thanks the client for the invoice number, names the company and ends with the same fixed
     * link as the other messages.
     */
    fun buildThanksMessage(position: Int): String {
        var message = context.getString(R.string.str_thank_you_for_clearing_payment) + " " + invoices[position].invoiceNumber + "\n"
        message += context.getString(R.string.str_we_looking_forward_business) + "\n"
        message += context.getString(R.string.str_company_name) + " " + invoices[position].companyTitle + "\n\n"
        message += context.getString(R.string.str_see_more_details_at) + "\n"
        message += "https://play.google.com/store/apps/details?id=com.invoice.maker.generator"
        return message
    }
}
