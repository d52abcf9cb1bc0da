/*
 * Shows a searchable list of currencies, where the user can pick one currency and also mark one as
 * the default. The adapter keeps an unchanging full copy of the data and a filtered copy, and the
 * filtered copy alone drives the positions and the binding. The chosen default's numeric code is
 * stored through Paper under a shared key. Every bind reads that key again, so a change made by a
 * tap shows up once the data-changed call rebinds the rows. Paper is set up in init, before any
 * bind can reach Paper.book().
 */
package app.invoice.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.AppUtils
import com.garrorex.invoicemaker.classes.ClassCurrency
import com.invoice.maker.generator.R
import io.paperdb.Paper
import java.util.Locale

class CurrencyAdapter(
    context: Context, data: ArrayList<ClassCurrency>,
    private var selectedCurrency: ClassCurrency,
    private val source: String?
) :
    RecyclerView.Adapter<CurrencyAdapter.CurrencyViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Both lists are copies made from the constructor data, so changes the caller later makes to
     * its list do not reach this adapter.
     */
    private val filteredCurrencies = ArrayList(data)
    private val allCurrencies = ArrayList(data)

    init {
        Paper.init(context)
    }

    override fun onBindViewHolder(holder: CurrencyViewHolder, position: Int) {
        // Keeps this holder out of the shared recycle pool, so RecyclerView creates new holders
        // instead of reusing this one.
        holder.setIsRecyclable(false)

        val text = filteredCurrencies[position].name + " (" + filteredCurrencies[position].code + ")"
        holder.getNameView().text = text
        holder.getRowLayout().setBackgroundColor(Color.WHITE)

        // The selected currency is highlighted only when the list was opened from the
        // invoice-details source; from any other source, no row is highlighted.
        if (filteredCurrencies[position].code == selectedCurrency.code && source == AppUtils.invoiceDetailsCurrencyKey)
            holder.getRowLayout().setBackgroundResource(R.drawable.round_corner_company_name)

        // Compares the stored default code with this row's numeric code, using "840" when nothing
        // has been stored yet.
        if ((Paper.book().read(AppUtils.defaultCurrencyCodeKey, "840") as String) == filteredCurrencies[position].numericCode) {
            holder.getDefaultView().setBackgroundResource(R.drawable.default_button)
            holder.getDefaultView().setTextColor(Color.parseColor("#7B7B7B"))
        }

        // The listener uses the position from this bind, so it indexes the filtered list as it
        // stood when the row was drawn.
        holder.getNameView().setOnClickListener {
            selectedCurrency = filteredCurrencies[position]
            notifyDataSetChanged()
        }

        holder.getDefaultView().setOnClickListener {
            // Writes and redraws only when the tapped currency is not already the stored default.
            if (Paper.book().read(AppUtils.defaultCurrencyCodeKey, "0") as String != filteredCurrencies[position].numericCode) {
                Paper.book().write(AppUtils.defaultCurrencyCodeKey, filteredCurrencies[position].numericCode)
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyViewHolder =
        CurrencyViewHolder(inflater.inflate(R.layout.re_view_currency, parent, false))


    override fun getItemCount(): Int = filteredCurrencies.size

    /**
     * Matches case-insensitively by substring, on the name first and the code second. For example,
     * "eur" matches a code of "EUR". The else-if keeps a currency from being added twice when both
     * fields match. An empty key brings back the full list.
     */
    fun filter(searchKey: String) {
        val searchText = searchKey.lowercase(Locale.ROOT)
        filteredCurrencies.clear()

        if (searchText == "") {
            filteredCurrencies.addAll(allCurrencies)
        } else {
            val list = java.util.ArrayList<ClassCurrency>()
            var contains: Boolean

            for (currency in allCurrencies) {
                contains = false

                if (currency.name.lowercase(Locale.ROOT).contains(searchText)) {
                    filteredCurrencies.add(currency)
                    contains = true
                } else if (currency.code.lowercase(Locale.ROOT).contains(searchText)) {
                    filteredCurrencies.add(currency)
                    contains = true
                }

                if (contains) {
                    list.add(currency)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Gives the currency last tapped, or the one passed in if no row was tapped.
     */
    fun getSelectedCurrency(): ClassCurrency = selectedCurrency

    inner class CurrencyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(R.id.rvCurrencyName)
        private val defaultView: TextView = itemView.findViewById(R.id.rvCurrencyDefault)
        private val rowLayout: RelativeLayout = itemView.findViewById(R.id.rvCurrency)

        fun getDefaultView(): TextView {
            return defaultView
        }

        fun getRowLayout(): RelativeLayout {
            return rowLayout
        }

        fun getNameView(): TextView {
            return nameView
        }
    }
}
