/*
 * Lists taxes as "title (percentage%)" rows, with a click on the row going to the edit listener
 * and a click on the delete icon going to the delete listener. The adapter keeps its own copy of
 * the taxes: addTax inserts at the top, updateTax changes one entry in place, and replaceTaxes
 * swaps the whole list. Listeners receive only the view and the adapter position, so callers look
 * up the entry with getTax.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.ServerMessages.formatOrEmpty
import com.garrorex.invoicemaker.classes.ClassTax
import com.invoice.maker.generator.R

class TaxAdapter(context: Context, data: ArrayList<ClassTax>) : RecyclerView.Adapter<TaxAdapter.TaxViewHolder>() {
    private var taxes: ArrayList<ClassTax> = ArrayList(data)
    val inflater: LayoutInflater = LayoutInflater.from(context)
    private var editListener: OnItemEditListener? = null
    private var deleteListener: OnItemDeleteListener? = null

    fun addTax(obj: ClassTax) {
        // Inserting at index 0 puts the newest tax first, and notifyItemInserted(0) lets the rows
        // below shift rather than redrawing the whole list.
        taxes.add(0, obj)
        notifyItemInserted(0)
    }

    fun getTax(position: Int): ClassTax {
        return taxes[position]
    }

    override fun onBindViewHolder(holder: TaxViewHolder, position: Int) {
        // The title is asserted non-null, so a tax without a title throws here. If formatOrEmpty
        // gives 20 for a tax titled VAT, the row reads "VAT (20%)".
        val string = taxes[position].title!! + " (" + formatOrEmpty(taxes[position].percentage) + "%)"
        holder.valueText.text = string
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaxViewHolder {
        val view = inflater.inflate(R.layout.re_view_tax, parent, false)
        return TaxViewHolder(view)
    }


    fun replaceTaxes(newTaxes: ArrayList<ClassTax>) {
        taxes.clear()
        taxes.addAll(newTaxes)
        notifyDataSetChanged()
    }

    fun replaceTaxes(newTaxes: List<ClassTax>) {
        taxes.clear()
        taxes.addAll(newTaxes)
        notifyDataSetChanged()
    }

    fun updateTax(position: Int, obj: ClassTax) {
        // The stored object is kept and initialize is called on it with obj, rather than the list
        // slot being replaced; only this one row is redrawn.
        taxes[position].initialize(obj)
        notifyItemChanged(position)
    }

    fun setDeleteListener(itemClickListener: OnItemDeleteListener) {
        deleteListener = itemClickListener
    }

    fun setEditListener(itemClickListener: OnItemEditListener) {
        editListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return taxes.size
    }

    interface OnItemEditListener {
        fun onItemEdit(view: View, position: Int)
    }
    interface OnItemDeleteListener {
        fun onItemDelete(view: View, position: Int)
    }

    /**
     * The listeners are attached once, when the holder is created, and not on each bind.
     */
    inner class TaxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var valueText: TextView
        var deleteImage: ImageView

        init {
            valueText = itemView.findViewById<View>(R.id.tvTaxValueR) as TextView
            deleteImage = itemView.findViewById<View>(R.id.ivDeleteTaxR) as ImageView
            // adapterPosition is read at click time, so after addTax shifts rows the listener
            // still gets the row's current index. A listener that was never set makes the click do
            // nothing.
            deleteImage.setOnClickListener { view -> deleteListener?.onItemDelete(view, adapterPosition) }
            itemView.setOnClickListener { view -> editListener?.onItemEdit(view, adapterPosition) }
        }
    }
}
