/*
 * Shows currency names as a single-choice list with the chosen row highlighted. selectedPosition
 * holds the chosen row, or -1 when none is chosen. Every bind first resets the row and image
 * backgrounds to white, because recycled holders keep the look of the row they showed before.
 * Tapping a name stores that row's position and redraws every row, so the old row is reset and the
 * new one is highlighted.
 */
package app.invoice.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.invoice.maker.generator.R

class CurrencyAdapter2 internal constructor(context: Context, data: ArrayList<String>): RecyclerView.Adapter<CurrencyAdapter2.CurrencyHolder>() {
    /**
     * -1 means no currency is chosen; readable from outside but changed only by taps in this
     * adapter.
     */
    var selectedPosition = -1
        private set
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Kept as the passed list, so later changes to it show after the next refresh.
     */
    private var currencies = data

    override fun onBindViewHolder(holder: CurrencyHolder, position: Int) {

        holder.currencyName.text = currencies[position]
        holder.currencyLayout.setBackgroundColor(Color.WHITE)
        holder.currencyImage.setBackgroundColor(Color.WHITE)
        if (selectedPosition==position) {
            holder.currencyLayout.setBackgroundResource(R.drawable.round_corner_company_name)
            holder.currencyImage.setBackgroundResource(R.drawable.svg_currency_selected)
        }
        holder.currencyName.setOnClickListener {
            // Uses the position captured at bind time; notifyDataSetChanged rebinds every row, so
            // the listener is replaced before the positions can shift.
            selectedPosition=position
            notifyDataSetChanged()
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyHolder {

        val view: View = inflater.inflate(R.layout.re_view_currency_format, parent, false)
        return CurrencyHolder(view)
    }
    override fun getItemCount() = currencies.size

    inner class CurrencyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val currencyName: TextView = itemView.findViewById(R.id.rvCurrencyName)
        val currencyImage: ImageView = itemView.findViewById(R.id.rvCurrencyImage)
        val currencyLayout: RelativeLayout = itemView.findViewById(R.id.rvCurrency)
    }
}
