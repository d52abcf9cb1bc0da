/*
 * Lists setting rows, each showing a description, and passes a tap on a row to an optional
 * listener as that row's tag. The adapter binds from its own copy of the data. The listener can be
 * set or cleared at any time, and a tap made while it is null does nothing. SettingsKeys holds the
 * string keys for the stored settings, with a getter for each.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.setupNextRow
import com.garrorex.invoicemaker.classes.SettingsModel
import com.invoice.maker.generator.R

class SettingsAdapter(context1: Context, data: ArrayList<SettingsModel>) :
    RecyclerView.Adapter<SettingsAdapter.SettingViewHolder>() {

    private var listener: OnSettingClickListener? = null
    var context: Context = context1
    val inflater: LayoutInflater = LayoutInflater.from(context1)

    /**
     * This is a copy of the constructor list, so later changes to the caller's list are not seen.
     */
    private val items = ArrayList(data)

    /**
     * Returns the adapter's own list, not a copy.
     */
    fun getItems(): ArrayList<SettingsModel> {
        return items
    }

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        holder.getDescriptionView().text = items[position].description
        // The position is captured when the row is bound, and the tag is read from the items list
        // when the tap happens.
        holder.itemView.setOnClickListener {
            listener?.onSettingClick(getItems()[position].tag)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder =
        SettingViewHolder(inflater.inflate(R.layout.settings_row, parent, false))

    /**
     * Passing null removes the listener, and taps are then ignored.
     */
    fun setListener(listener: OnSettingClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface OnSettingClickListener {
        fun onSettingClick(tag: String)
    }

    inner class SettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val descriptionView: TextView = itemView.findViewById(R.id.settingRowTextView)
        private val nextRow: RelativeLayout = itemView.findViewById(R.id.setttingRowNext)

        init {
            // Runs once for each holder, when it is created, not on each bind.
            nextRow.setupNextRow()
        }

        fun getDescriptionView(): TextView {
            return descriptionView
        }

    }

    /**
     * Each getter returns the const value of the same name, so callers can use either the getter
     * or the const.
     */
    object SettingsKeys {
        const val invoiceNumberFormatKey = "INVOICE_NUMBER_FORMAT"
        const val estimateNumberFormatKey = "ESTIMATE_NUMBER_FORMAT"
        const val defaultCurrencyKey = "DEFAULT_CURRENCY"
        const val defaultCompanyKey = "DEFAULT_COMPANY"
        const val showDecimalsKey = "SHOW_DECIMALS_CONST_SETTINGS"
        const val defaultGreetingKey = "DEFAULT_GREETING_CONST"
        const val defaultInvoiceTemplateKey = "DEFAULT_INVOICE_TEMPLATE"

        fun getDefaultCompanyKey(): String {
            return defaultCompanyKey
        }

        fun getDefaultCurrencyKey(): String {
            return defaultCurrencyKey
        }

        fun getDefaultGreetingKey(): String {
            return defaultGreetingKey
        }

        fun getDefaultInvoiceTemplateKey(): String {
            return defaultInvoiceTemplateKey
        }

        fun getEstimateNumberFormatKey(): String {
            return estimateNumberFormatKey
        }

        fun getInvoiceNumberFormatKey(): String {
            return invoiceNumberFormatKey
        }

        fun getShowDecimalsKey(): String {
            return showDecimalsKey
        }
    }
}
