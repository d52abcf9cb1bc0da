/*
 * Shows an invoice's payments as RecyclerView rows with a date, a formatted amount and three
 * actions: open a receipt preview, share a thank-you message, and delete. The adapter keeps its
 * own copy of the list, which addPayment, updatePayment and removePayment change while notifying
 * the RecyclerView. The receipt and share actions handle touch events directly: they tint their
 * icon while pressed and act on release. Delete, row click and long click are forwarded to
 * listeners that the host registers. Amount and share text read the currency, format, customer,
 * company and invoice number from InvoiceState, so those must be set before rows are bound or
 * shared.
 */
package app.invoice.adapter

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.InvoiceState
import app.common.ServerMessages
import app.util.tintBackground
import com.garrorex.invoicemaker.classes.ClassPayments
import com.garrorex.invoicemaker.invoiceDetails.ReceiptPreviewActivity
import com.invoice.maker.generator.R
import java.io.Serializable

class PaymentAdapter(internal var context: Context, data: ArrayList<ClassPayments>) : RecyclerView.Adapter<PaymentAdapter.PaymentHolder>() {

    internal var payments: ArrayList<ClassPayments>
    internal val inflater: LayoutInflater

    private var clickListener: ItemClickListener? = null
    private var deleteListener: ItemDeleteListener? = null

    init {
        // Copies the caller's list, so later changes to data do not reach the adapter. Use the
        // add, update and remove methods instead.
        payments = ArrayList(data)
        inflater = LayoutInflater.from(context)
    }

    /**
     * There is no bounds check, so an index outside 0 until getItemCount() throws.
     */
    fun getPayment(pos: Int): ClassPayments {
        return payments[pos]
    }

    fun addPayment(p: ClassPayments) {
        payments.add(p)
        // The new item is appended, so its index is the new size minus one, and only that slot is
        // notified.
        notifyItemInserted(payments.size - 1)
    }

    /**
     * The index must already exist. ArrayList.set throws for an out-of-range index rather than
     * appending.
     */
    fun updatePayment(index: Int, payment: ClassPayments) {
        payments[index] = payment
        notifyItemChanged(index)
    }


    override fun onBindViewHolder(holder: PaymentHolder, position: Int) {
        val s = DateFormat.format("dd/MM/yyyy", payments[position].date).toString()

        holder.dateView.setText(s)
        // formatDecimal produces the number text, and formatWithCurrency places the InvoiceState
        // currency symbol around it according to currencyFormat.
        holder.amountView.setText(formatWithCurrency(ServerMessages.formatDecimal(payments[position].amount)))

        // The touch listener paints the pressed tint while the finger is down or moving and opens
        // the receipt only on the tap's release (ACTION_UP), not on ACTION_CANCEL.
        holder.receiptLayout.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // performClick is called for every event, including moves, not only on release.
                // Returning true consumes the whole gesture, so the row's own click listener does
                // not run for touches on this layout.
                v.performClick()
                if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                    tintBackground(holder.receiptIcon, R.color.purple)
                } else {
                    tintBackground(holder.receiptIcon, R.color.icon_grey)
                    // Only the tap's release acts; a cancelled touch (a scroll) does not.
                    if (event.action != MotionEvent.ACTION_UP) return true

                    // Redirect to receipt preview
                    val intent = Intent(context, ReceiptPreviewActivity::class.java)
                    // The payment is passed under the "PaymentObj" extra. The cast requires
                    // ClassPayments to be Serializable; otherwise it throws.
                    intent.putExtra("PaymentObj", payments[position] as Serializable)
                    context.startActivity(intent)
                }
                return true
            }
        })

        holder.thanksLayout.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                view.performClick()
                if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                    tintBackground(holder.thanksIcon, R.color.purple)
                } else {
                    tintBackground(holder.thanksIcon, R.color.icon_grey)
                    if (event.action != MotionEvent.ACTION_UP) return true
                    // Sharing runs on the tap's release only, with the same bind-time position
                    // caveat as the receipt action.
                    shareReceipt(position)
                }
                return true
            }
        })

        // A click listener that does nothing, so the performClick calls from the touch listener
        // above trigger no further action.
        holder.thanksLayout.setOnClickListener(EmptyClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentHolder {
        val itemView = inflater.inflate(R.layout.rv_payment, parent, false)
        return PaymentHolder(itemView)
    }

    override fun getItemCount(): Int {
        return payments.size
    }

    fun removePayment(index: Int) {
        // Indexes outside the list, including -1, are ignored. A valid removal triggers a full
        // rebind rather than a single-item removal notice.
        if (index in 0..(payments.size - 1)) {
            payments.removeAt(index)
            notifyDataSetChanged()
        }
    }

    /**
     * Only one listener is kept; setting another replaces it. Until one is set, row clicks and
     * long clicks do nothing.
     */
    fun setItemClickListener(itemClickListener: ItemClickListener) {
        this.clickListener = itemClickListener
    }

    fun setItemDeleteListener(itemDeleteClickListener: ItemDeleteListener) {
        this.deleteListener = itemDeleteClickListener
    }

    inner class PaymentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var dateView: TextView
        internal var amountView: TextView
        internal var receiptLayout: RelativeLayout
        internal var thanksLayout: RelativeLayout
        internal var deleteLayout: RelativeLayout

        internal var receiptIcon: ImageView
        internal var thanksIcon: ImageView

        init {
            dateView = itemView.findViewById(R.id.rvDate)
            amountView = itemView.findViewById(R.id.rvAmmount)
            receiptLayout = itemView.findViewById(R.id.paymentReceipt)
            thanksLayout = itemView.findViewById(R.id.paymentThanks)
            deleteLayout = itemView.findViewById(R.id.paymentDelete)

            receiptIcon = itemView.findViewById(R.id.paymentReceiptImageView)
            thanksIcon = itemView.findViewById(R.id.paymentThanksImageView)

            // adapterPosition is read at click time, so it reflects moves made since binding. It
            // is -1 when the holder is no longer tied to an item, and the listener receives that
            // value unchanged.
            deleteLayout.setOnClickListener {
                deleteListener?.onDeleteClick(adapterPosition)
            }

            itemView.setOnClickListener {
                clickListener?.onItemClick(it, adapterPosition)
            }

            // Returning true marks the long press as consumed, so no regular click follows it.
            itemView.setOnLongClickListener {
                clickListener?.onItemLongClick(it, adapterPosition)
                return@setOnLongClickListener true
            }
        }
    }

    interface ItemClickListener {

        fun onItemClick(view: View, position: Int)

        fun onItemLongClick(view: View, position: Int)
    }

    interface ItemDeleteListener {
        fun onDeleteClick(position: Int)
    }

    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(view: View) {

        }
    }

    /**
     * Gathers every activity that accepts plain-text ACTION_SEND and builds a targeted intent only
     * for packages whose names contain one of the listed substrings, matched anywhere in the name.
     * Email and chat matches carry the text as EXTRA_TEXT with a subject. SMS-style matches carry
     * it under "sms_body" without a subject. If no package matches, no chooser is shown.
     */
    private fun shareReceipt(position: Int) {
        val m_targetedShareIntents = ArrayList<Intent>()
        val baseShareIntent = Intent(Intent.ACTION_SEND)
        baseShareIntent.type = "text/plain"
        val resInfo = context.packageManager.queryIntentActivities(baseShareIntent, 0)
        if (!resInfo.isEmpty()) {
            for (info in resInfo) {
                val targetedShareIntent = Intent(Intent.ACTION_SEND)
                targetedShareIntent.type = "text/plain"
                val packageName = info.activityInfo.packageName
                // The company name is force-unwrapped for every resolved app, so a null
                // InvoiceState.company throws before any package matching happens.
                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, (InvoiceState.company!!.name + " ("
                        + context.getString(R.string.str_payment_acknowledgement) + ")"))
                // The checks run in order, so a name containing "gm" takes the email branch even
                // if it also contains "sms".
                if (packageName.contains("gm") || packageName.contains("email")) {
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(position))
                    targetedShareIntent.setPackage(packageName)
                    m_targetedShareIntents.add(targetedShareIntent)
                } else if (packageName.contains("whatsapp")) {
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(position))
                    targetedShareIntent.setPackage(packageName)
                    m_targetedShareIntents.add(targetedShareIntent)
                } else if (packageName.contains("messaging") || packageName.contains("gosms") || packageName.contains("conversations") || packageName.contains("mms") || packageName.contains("sms")) {
                    val targetedSMSIntent = Intent(Intent.ACTION_SEND)
                    targetedSMSIntent.type = "text/plain"
                    targetedSMSIntent.putExtra("sms_body", buildShareText(position))
                    targetedSMSIntent.setPackage(packageName)
                    m_targetedShareIntents.add(targetedSMSIntent)
                }
            }
            if (m_targetedShareIntents.size > 0) {
                // The first targeted intent becomes the chooser's main target, and the whole list
                // is added as initial intents, so the chooser offers the matched apps.
                val chooserIntent = Intent.createChooser(
                        m_targetedShareIntents[0],
                        context.getString(R.string.str_select_app_to_share)
                )
                chooserIntent.putExtra(
                        Intent.EXTRA_INITIAL_INTENTS,
                        m_targetedShareIntents.toTypedArray<Parcelable>()
                )
                context.startActivity(chooserIntent)
            }
        }
    }

    private fun buildShareText(position: Int): String {
        // Builds a greeting with the customer name, a thanks line, the invoice number, this
        // payment's amount with the currency symbol placed directly before it regardless of
        // currencyFormat, the company name and a store link. customer, currency and company are
        // all force-unwrapped.
        var finalText = context.getString(R.string.str_hi_simple) + " " + InvoiceState.customer!!.name + ",\n"

        // Thank you
        finalText = finalText + context.getString(R.string.str_thank_you_for_payment) + "\n\n"

        // Details
        finalText = finalText + context.getString(R.string.str_invoice_normal) + " # " + InvoiceState.invoiceNumber + "\n"
        finalText = finalText + context.getString(R.string.str_payment_received_normal) + " " + InvoiceState.currency!!.symbol + ServerMessages.formatDecimal(payments[position].amount) + "\n"
        finalText = finalText + context.getString(R.string.str_company_name) + " " + InvoiceState.company!!.name + "\n\n"

        // Link to the app
        finalText = finalText + context.getString(R.string.str_see_more_details_at) + "\n"
        finalText = finalText + "https://play.google.com/store/apps/details?id=com.invoice.maker.generator"

        return finalText
    }

    /**
     * With symbol "€" and money "12.50", format 0 gives "€ 12.50", format 1 gives "12.50 €",
     * format 2 gives "€12.50", and any other value gives "12.50€". currency must be non-null for
     * every case.
     */
    private fun formatWithCurrency(money: String): String {
        val currency = InvoiceState.currency

        when (InvoiceState.currencyFormat) {
            0 // Currency symbol before number with space in between
            -> return currency!!.symbol + " " + money

            1 // Number before currency symbol with space in between
            -> return money + " " + currency!!.symbol

            2 // Currency symbol before number without space in between
            -> return currency!!.symbol + money

            // Number before currency symbol without space in between
            else -> return money + currency!!.symbol
        }
    }
}
