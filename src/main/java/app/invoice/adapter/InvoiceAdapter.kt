/*
 * Lists invoices or estimates as RecyclerView rows and lets the user send a reminder, receipt or
 * follow-up text about a row through mail, WhatsApp or SMS apps. The mode given at construction
 * picks the row layout, decides whether a paid/unpaid badge exists and chooses which message the
 * reminder area builds. For that reason onCreateViewHolder, the holder's init and onBindViewHolder
 * all branch on the same value. A tap on the reminder area goes from onBindViewHolder to one of
 * the three build methods and then to shareInvoice. setInvoices and removeInvoice keep the
 * displayed list and a second copy in step.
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
import app.util.tintBackground
import com.garrorex.invoicemaker.classes.ClassInvoice
import com.invoice.maker.generator.R

class InvoiceAdapter(
    context: Context,
    data: ArrayList<ClassInvoice>,
    invoiceMode: Int
) : RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder>() {
    /**
     * A value of 1 means invoice rows with a status badge; any other value means estimate rows.
     */
    val mode: Int
    private val context: Context
    private val inflater: LayoutInflater
    private var invoices: ArrayList<ClassInvoice>
    private val originalInvoices: ArrayList<ClassInvoice>
    private var clickListener: OnInvoiceClickListener? = null

    init {
        inflater = LayoutInflater.from(context)
        // These are two separate copies, so a removal from one needs the matching removal from the
        // other, as removeInvoice does.
        invoices = ArrayList(data)
        originalInvoices = ArrayList(data)
        mode = invoiceMode
        this.context = context
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): InvoiceViewHolder {
        val view: View
        if (mode == 1) {
            view = inflater.inflate(R.layout.re_view_history, parent, false)
        } else {
            view = inflater.inflate(R.layout.rv_estimates_row, parent, false)
        }
        return InvoiceViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: InvoiceViewHolder,
        position: Int
    ) {
        // The number is shown with a leading '#'; for example, number 42 displays as "#42".
        var sInvoiceNumber = "#"
        sInvoiceNumber += invoices[position].number
        holder.getInvoiceNumberView().setText(sInvoiceNumber)
        EditTextUtils.setDateText(
            holder.getDateView(),
            invoices[position].invoiceDate
        )
        // The badge reads unpaid whenever due parses above zero, so a due of 0.01 gives unpaid and
        // a due of 0 gives paid. Invoice rows always show the reminder icon.
        if (mode == 1) {
            val sDue =
                invoices[position].paid!!.due
            if (sDue.asDouble() > 0) {
                holder.getStatusView()?.setText(context.getString(R.string.str_unpaid_capital))
                holder.getStatusView()?.tintBackground(R.color.unpaid_red)
            } else {
                holder.getStatusView()?.setText(context.getString(R.string.str_paid_capital))
                holder.getStatusView()
                    ?.tintBackground(R.color.paid_green)
            }
            holder.getReminderIcon().setVisibility(View.VISIBLE)
        } else {
            // Estimate rows have no status view. The icon shows only for type 1, and null or any
            // other value hides it. Both branches set visibility because holders are reused, so an
            // icon left visible by an earlier row would otherwise carry over.
            holder.setStatusView(null)
            val iStatus =
                invoices[position].estimateTypeOrInvoiceStatus
            if (iStatus == null) holder.getReminderIcon().setVisibility(View.GONE)
            if (iStatus != null) {
                if (iStatus == 1) holder.getReminderIcon().setVisibility(View.VISIBLE)
                if (iStatus != 1) holder.getReminderIcon().setVisibility(View.GONE)
            }
        }
        // The total is the invoice's own currency symbol followed by the formatted grand total.
        // Currency, paid, company and customer must all be non-null, or binding throws.
        val sCurrencySymbol =
            invoices[position].currency!!.symbol
        val sTotal = "" + sCurrencySymbol + formatFixedDecimal(invoices[position].paid!!.grandTotal.asDouble())
        holder.getTotalView().setText(sTotal)
        holder.getCompanyView()
            .setText(invoices[position].company!!.name)
        holder.getClientView()
            .setText(invoices[position].customer!!.name)
        // The listener captures the bound position. In mode 1, a positive due builds a reminder
        // and anything else builds a receipt. For estimates only type 1 sends a follow-up, and any
        // other type makes the tap do nothing.
        holder.getReminderLayout()
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (mode == 1) {
                        val due = invoices[position].paid!!.due
                        if (due.asDouble() > 0) {
                            val message =
                                buildReminderMessage(position)
                            shareInvoice(position, message, getContext().getString(R.string.str_payables_normal))
                        } else {
                            val message =
                                buildReceiptMessage(position)
                            shareInvoice(
                                position,
                                message,
                                getContext().getString(R.string.str_payment_cleared)
                            )
                        }
                    } else {
                        val estimateType = invoices[position].estimateTypeOrInvoiceStatus
                        if (estimateType != null && estimateType == 1) {
                            val message =
                                buildFollowUpMessage(position)
                            shareInvoice(
                                position,
                                message,
                                getContext().getString(R.string.str_waiting_for_your_responce)
                            )
                        }
                    }
                }
            })
    }

    // Offers only mail, WhatsApp and SMS apps, each with the message in the extra it reads
    fun shareInvoice(
        i: Int,
        messsage: String?,
        subject: String?
    ) {
        val list = ArrayList<Intent>()
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        val pm = context.packageManager
        // The query lists every activity that accepts plain-text ACTION_SEND. Each one is then
        // sorted by substrings of its package name, and apps that match no group are left out of
        // the chooser.
        val activityList = pm.queryIntentActivities(sharingIntent, 0)
        if (!activityList.isEmpty()) for (app in activityList) {
            val packageName = app.activityInfo.packageName
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            // In mode 1 the subject is the company name followed by the given subject in
            // parentheses; estimates send the subject alone.
            if (mode == 1) share.putExtra(
                Intent.EXTRA_SUBJECT,
                invoices[i].company!!.name + " (" + subject + ")"
            ) else share.putExtra(Intent.EXTRA_SUBJECT, subject)
            if (packageName.contains("gm") || packageName.contains("email")) {
                share.putExtra(Intent.EXTRA_TEXT, messsage)
                share.setPackage(packageName)
                list.add(share)
            } else if (packageName.contains("whatsapp")) {
                share.putExtra(Intent.EXTRA_TEXT, messsage)
                share.setPackage(packageName)
                list.add(share)
            } else if (packageName.contains("messaging") || packageName.contains("gosms") || packageName.contains(
                    "conversations"
                ) || packageName.contains("mms") || packageName.contains("sms")
            ) {
                // SMS apps get a fresh intent with the text under "sms_body" and no subject extra.
                val smsIntent =
                        Intent(Intent.ACTION_SEND)
                smsIntent.type = "text/plain"
                smsIntent.putExtra("sms_body", messsage)
                smsIntent.setPackage(packageName)
                list.add(smsIntent)
            }
        }
        // The chooser wraps the first targeted intent and receives the whole list as initial
        // intents. If no app matched, nothing starts and the tap has no visible effect.
        if (list.size > 0) {
            val openInChooser =
                    Intent.createChooser(list[0], context.getString(R.string.str_select_app_to_share))
            val extra_initial_intents = list.toTypedArray<Parcelable>()
            openInChooser.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                extra_initial_intents
            )
            context.startActivity(openInChooser)
        }
    }

    /**
     * Builds a reminder that lists the grand total, the amount paid and the outstanding due.
     * Amount paid is grand total minus due, so a total of 100 and a due of 40 give a payment of 60
     * and an outstanding amount of 40. Unlike the row, the symbol comes from
     * InvoiceState.currencyMap, looked up by the currency's numeric code as an Int. A code missing
     * from the map throws at currency!!, and a non-numeric code throws at toInt.
     */
    fun buildReminderMessage(i: Int): String {
        var sMessage = ""
        val currencyMap =
            InvoiceState.currencyMap
        val currency =
            currencyMap[invoices[i].currency!!.numericCode.toInt()]
        sMessage += context
            .getString(R.string.str_hi_simple)
        sMessage += " " + invoices[i].customer!!.name
        sMessage += ",\n"
        sMessage += context
            .getString(R.string.str_friendly_reminder_body)
        sMessage += "\n\n"
        sMessage += context
            .getString(R.string.str_company_name)
        sMessage += " " + invoices[i].company!!.name
        sMessage += "\n"
        sMessage += context
            .getString(R.string.str_invoice_normal)
        sMessage += " # " + invoices[i].number
        sMessage += "\n"
        sMessage += context.getString(R.string.str_total_belance_reminder)
        sMessage += " " + currency!!.symbol + formatFixedDecimal(invoices[i].paid!!.grandTotal.asDouble())
        sMessage += "/-\n"
        sMessage += context
            .getString(R.string.str_payment_simple)
        sMessage += " " + currency.symbol + formatFixedDecimal(invoices[i].paid!!.grandTotal - invoices[i].paid!!.due.asDouble())
        sMessage += "/-\n"
        sMessage += context.getString(R.string.str_outstanidng_amount)
        sMessage += " " + currency.symbol + formatFixedDecimal(invoices[i].paid!!.due.asDouble())
        sMessage += "/-\n\n"
        sMessage += context
            .getString(R.string.str_see_more_details_at)
        sMessage += "\n"
        sMessage += "https://play.google.com/store/apps/details?id=com.invoice.maker.generator"
        return sMessage
    }

    /**
     * Builds the estimate follow-up: a greeting with the customer name, fixed phrases with the
     * number placed after str_we_have_provided and closed by ')', then regards joined to the
     * company name by a comma, ending with the details footer.
     */
    fun buildFollowUpMessage(i: Int): String {
        var sMessage = ""
        sMessage += context
            .getString(R.string.str_hello_normal)
        sMessage += " " + invoices[i].customer!!.name
        sMessage += ",\n"
        sMessage += context
            .getString(R.string.str_we_hope_you_are_doing_well)
        sMessage += "."
        sMessage += context
            .getString(R.string.str_we_have_provided)
        sMessage += " " + invoices[i].number + "). "
        sMessage += context
            .getString(R.string.str_you_have_not_responded)
        sMessage += "\n"
        sMessage += context
            .getString(R.string.str_regards_normal)
        sMessage += "," + invoices[i].company!!.name
        sMessage += "\n\n"
        sMessage += context
            .getString(R.string.str_see_more_details_at)
        sMessage += "\n"
        sMessage += "https://play.google.com/store/apps/details?id=com.invoice.maker.generator"
        return sMessage
    }

    /**
     * The receipt thanks the customer for the given number and names the company; it quotes no
     * amounts.
     */
    fun buildReceiptMessage(i: Int): String {
        var sMessage = ""
        sMessage += context
            .getString(R.string.str_thank_you_for_clearing_payment)
        sMessage += " " + invoices[i].number
        sMessage += "\n"
        sMessage += context
            .getString(R.string.str_we_looking_forward_business)
        sMessage += "\n"
        sMessage += context
            .getString(R.string.str_company_name)
        sMessage += " " + invoices[i].company!!.name
        sMessage += "\n\n"
        sMessage += context
            .getString(R.string.str_see_more_details_at)
        sMessage += "\n"
        sMessage += "https://play.google.com/store/apps/details?id=com.invoice.maker.generator"
        return sMessage
    }

    /**
     * No bounds check is made, so an index outside invoices throws.
     */
    fun getInvoice(index: Int): ClassInvoice {
        return invoices[index]
    }

    /**
     * Clears and refills the existing lists instead of replacing them, so a list handed out
     * earlier by getInvoices reflects the new data.
     */
    fun setInvoices(data: ArrayList<ClassInvoice>) {
        invoices.clear()
        invoices.addAll(data)
        originalInvoices.clear()
        originalInvoices.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * In each list, removes only the first invoice whose id equals invoiceId parsed as an Int. An
     * unmatched id leaves both lists unchanged, and a non-numeric invoiceId throws
     * NumberFormatException. There is no notify call here, so the visible rows change only when
     * something else triggers a refresh.
     */
    fun removeInvoice(invoiceId: String) {
        var iRemoveIndex = -1
        var i = 0
        val size = invoices.size
        while (i < size) {
            if (invoices[i].id == invoiceId.toInt()) {
                iRemoveIndex = i
                break
            }
            i++
        }
        if (iRemoveIndex != -1) invoices.removeAt(iRemoveIndex)
        iRemoveIndex = -1
        i = 0
        val originalSize =
            originalInvoices.size
        while (i < originalSize) {
            if (originalInvoices[i].id == invoiceId.toInt()) {
                iRemoveIndex = i
                break
            }
            i++
        }
        if (iRemoveIndex != -1) originalInvoices.removeAt(iRemoveIndex)
    }

    fun setOnItemClickListener(itemClickListener: OnInvoiceClickListener) {
        clickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return invoices.size
    }

    /**
     * Returns the live list, not a copy. Changes made through it skip originalInvoices and need a
     * notify call to appear on screen.
     */
    fun getInvoices(): ArrayList<ClassInvoice> {
        return invoices
    }

    fun getContext(): Context {
        return context
    }

    interface OnInvoiceClickListener {
        fun onItemClick(
            view: View?,
            position: Int
        )

        /**
         * Receives the pressed row's company name, position, invoice id and invoice number.
         */
        fun onItemLongClick(
            cName: String?,
            position: Int,
            invoiceid: Int,
            cNumber: String?
        )
    }

    inner class InvoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val invoiceNumberView: TextView
        private val dateView: TextView
        private val companyView: TextView
        private val clientView: TextView
        private val reminderLayout: RelativeLayout
        /**
         * This is null on estimate rows, which is why binding reaches it only through safe calls.
         */
        private var statusView: TextView?
        private val totalView: TextView
        private val reminderIcon: ImageView

        init {
            invoiceNumberView = itemView.findViewById<TextView>(R.id.rvInvoiceNumberValue)
            dateView = itemView.findViewById<TextView>(R.id.rvInvoiceDate)
            companyView = itemView.findViewById<TextView>(R.id.rvCompany)
            clientView = itemView.findViewById<TextView>(R.id.rvClient)
            reminderLayout = itemView.findViewById<RelativeLayout>(R.id.rvReminder)
            statusView = if (mode == 1) {
                itemView.findViewById<TextView>(R.id.rvInvoiceStatus)
            } else {
                null
            }
            totalView = itemView.findViewById<TextView>(R.id.rvInvoiceTotal)
            reminderIcon = itemView.findViewById<ImageView>(R.id.historyReminderView)
            // Holder-level listeners read adapterPosition at tap time, so they follow rows that
            // moved after binding.
            itemView
                .setOnClickListener { view ->
                    if (clickListener != null) clickListener!!.onItemClick(view, adapterPosition)
                }
            itemView
                .setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View): Boolean {
                        // Company name and number are forced non-null, so a row missing either one
                        // throws on long press. Returning true consumes the press even with no
                        // listener, so no ordinary click follows it.
                        if (clickListener != null) clickListener!!.onItemLongClick(
                            invoices[adapterPosition].company!!.name!!,
                            adapterPosition,
                            invoices[adapterPosition].id,
                            invoices[adapterPosition].number!!
                        )
                        return true
                    }
                })
        }

        fun getInvoiceNumberView(): TextView {
            return invoiceNumberView
        }

        fun getDateView(): TextView {
            return dateView
        }

        fun getCompanyView(): TextView {
            return companyView
        }

        fun getClientView(): TextView {
            return clientView
        }

        fun getReminderLayout(): RelativeLayout {
            return reminderLayout
        }

        fun getStatusView(): TextView? {
            return statusView
        }

        fun setStatusView(statusView: TextView?) {
            this.statusView = statusView
        }

        fun getTotalView(): TextView {
            return totalView
        }

        fun getReminderIcon(): ImageView {
            return reminderIcon
        }
    }
}
