/*
 * Lists taxes as "title (percentage%)" with multi-select of up to three, plus edit and delete
 * callbacks for each row. The selection is a list of tax ids kept apart from the tax list, so it
 * follows the tax rather than its row. getSelectedTaxes maps those ids back to tax objects in list
 * order. addTax and setTaxList change the list without any notify call, so the caller must refresh
 * the view. Edit and delete taps forward the holder's current adapter position.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.common.ServerMessages
import com.garrorex.invoicemaker.classes.ClassTax
import com.invoice.maker.generator.R

class TaxAdapter2 internal constructor(context: Context, data: ArrayList<ClassTax>, selectedTax: ArrayList<Int>) :
    RecyclerView.Adapter<TaxAdapter2.TaxHolder>() {

    val context: Context = context
    /**
     * Copied from the constructor argument, so selections made here never change the caller's
     * list.
     */
    private val selectedTaxIds = ArrayList(selectedTax)

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var taxes = ArrayList(data)
    private var editListener: OnTaxEditListener? = null
    private var deleteListener: OnTaxDeleteListener? = null

    fun addTax(index: Int, obj: ClassTax) {
        // Does not notify the adapter; the caller has to signal the insert.
        taxes.add(index, obj)
    }

    fun getTax(position: Int): ClassTax {
        return taxes[position]
    }

    fun getSelectedTaxes():ArrayList<ClassTax> {
        val list=ArrayList<ClassTax>()
        // Results follow the order of the tax list; selected ids with no matching tax are skipped.
        for (fire in taxes) { if (selectedTaxIds.contains(fire.id)) list.add(fire) }
        return list
    }

    fun setTaxList(obj: ArrayList<ClassTax>) {
        // Keeps the passed list itself rather than a copy, and does not notify the adapter.
        taxes = obj
    }

    fun updateTax(index: Int, obj: ClassTax) {
        // Updates the existing object in place, so references already returned by getTax or
        // getSelectedTaxes see the new values.
        taxes[index].initialize(obj)
        notifyItemChanged(index)
    }

    fun setOnDeleteClickListener(itemClickListener: OnTaxDeleteListener) {
        deleteListener = itemClickListener
    }

    fun setOnEditClickListener(itemClickListener: OnTaxEditListener) {
        editListener = itemClickListener
    }

    override fun onBindViewHolder(holder: TaxHolder, position: Int) {

        // A tax titled VAT whose percentage formats as 5 shows as "VAT (5%)".
        val title = taxes[position].title + " (" + ServerMessages.formatOrEmpty(taxes[position].percentage) + "%)"
        holder.titleView.text = title
        if (selectedTaxIds.contains(taxes[position].id)) holder.selectImage.setBackgroundResource(R.drawable.svg_item_seletcted)
        else holder.selectImage.setBackgroundResource(R.drawable.svg_item_not_selected)

        holder.selectLayout.setOnClickListener {
            // Reads the position at tap time, since addTax can shift rows without a rebind.
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            if (selectedTaxIds.contains(taxes[pos].id)) {
                // Removes the id value itself, because remove on a list of Int takes the element,
                // unlike removeAt.
                selectedTaxIds.remove(taxes[pos].id)
                holder.selectImage.setBackgroundResource(R.drawable.svg_item_not_selected)
            } else if (selectedTaxIds.size<=2) {
                selectedTaxIds.add(taxes[pos].id)
                holder.selectImage.setBackgroundResource(R.drawable.svg_item_seletcted)
            } else Toast.makeText(context, context.getString(R.string.str_three_taxes_allowed), Toast.LENGTH_SHORT).show()

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaxHolder {
        val view = inflater.inflate(R.layout.re_view_invoice_tax, parent, false)
        return TaxHolder(view)
    }

    override fun getItemCount() = taxes.size

    inner class TaxHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.tvTaxValueR)
        val editLayout: RelativeLayout = itemView.findViewById(R.id.ivEditTaxR)
        val deleteLayout: RelativeLayout = itemView.findViewById(R.id.ivDeleteTaxR)
        val selectLayout: RelativeLayout = itemView.findViewById(R.id.rvInvoiceTaxSelect)
        val selectImage: ImageView = itemView.findViewById(R.id.rvInvoiceTaxSelectImage)

        init {
            // Both callbacks receive the holder's position in the tax list.
            deleteLayout.setOnClickListener { view -> deleteListener?.onDeleteClick(view, adapterPosition) }
            editLayout.setOnClickListener { view -> editListener?.onEditClick(view, adapterPosition) }
        }
    }

    interface OnTaxEditListener { fun onEditClick(view: View, position: Int) }

    interface OnTaxDeleteListener { fun onDeleteClick(view: View, position: Int) }
}
