/*
 * Lists terms in a RecyclerView and marks the one whose id matches a single selected term, kept in
 * the adapter's own ClassTerm instance and read back through getSelectedTerm. Tapping a row's
 * select area toggles that selection and rebinds every row. Tapping its edit area reports the
 * row's position to the listener. addTerm inserts at the top and updateTerm replaces a row in
 * place, keeping the selected term in step. An id of 0 is never shown as selected.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrorex.invoicemaker.classes.ClassTerm
import com.invoice.maker.generator.R

class TermAdapter2(context: Context, data: ArrayList<ClassTerm>, selectedTerm: ClassTerm) : RecyclerView.Adapter<TermAdapter2.TermViewHolder>() {

    /**
     * A copy, so addTerm and updateTerm never change the caller's list.
     */
    private val items: ArrayList<ClassTerm> = ArrayList(data)
    private val inflater = LayoutInflater.from(context)
    private var listener: OnItemClickListener? = null
    /**
     * A new instance built from the argument; clear and initialize below change this one, not the
     * object passed in.
     */
    private val selectedTerm: ClassTerm = ClassTerm(selectedTerm)

    /**
     * Inserting at index 0 moves every existing row down by one, which is why the click handler
     * reads adapterPosition instead of the bound position.
     */
    fun addTerm(obj: ClassTerm) {
        items.add(0, obj)
        notifyItemInserted(0)
    }

    /**
     * Returns null for a position at or past the end instead of throwing.
     */
    fun getTerm(position: Int): ClassTerm? {
        return if (position < items.size) items[position] else null

    }

    fun getSelectedTerm(): ClassTerm {
        return selectedTerm
    }

    override fun onBindViewHolder(holder: TermViewHolder, position: Int) {

        val name = items[position].title
        holder.titleView.text = name
        // Both checks are needed: if the item and the selected term both had id 0, the item would
        // still show as not selected.
        if (selectedTerm.id == items[position].id && selectedTerm.id != 0) {
            holder.selectImage.setBackgroundResource(R.drawable.svg_item_seletcted)
        } else {
            holder.selectImage.setBackgroundResource(R.drawable.svg_item_not_selected)
        }

        holder.selectLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The bound position goes stale once items are inserted above this one
                val currentPosition = holder.adapterPosition
                // NO_POSITION comes up while the row is being removed or the data is waiting for
                // layout; the tap is ignored.
                if (currentPosition == RecyclerView.NO_POSITION) return

                // Tapping the selected row deselects it. Tapping any other row copies that item
                // into selectedTerm. notifyDataSetChanged rebinds every row so the marker on the
                // previously selected row is cleared too.
                if (selectedTerm.id == items[currentPosition].id && selectedTerm.id != 0) {
                    selectedTerm.clear()
                    holder.selectImage.setBackgroundResource(R.drawable.svg_item_not_selected)
                    notifyDataSetChanged()
                } else {
                    selectedTerm.clear()
                    selectedTerm.initialize(items[currentPosition]) // Update selected term
                    holder.selectImage.setBackgroundResource(R.drawable.svg_item_seletcted)
                    notifyDataSetChanged() // Refresh the adapter
                }

            }
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TermViewHolder {
        // Passing false lets RecyclerView attach the view itself while it still gets the parent's
        // layout params.
        val view = inflater.inflate(R.layout.re_view_terms_name, parent, false)
        val viewHolder = TermViewHolder(view)
        return viewHolder
    }

    /**
     * Inner class so the edit click can reach the adapter's listener.
     */
    inner class TermViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_term_name)
        val selectLayout: RelativeLayout = itemView.findViewById(R.id.tv_term_select_layout)
        val selectImage: ImageView = itemView.findViewById(R.id.tv_term_select_image)
        val editLayout: RelativeLayout = itemView.findViewById(R.id.tv_term_edit_layout)

        init {
            editLayout.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    // The position passed on is whatever adapterPosition holds at tap time, which
                    // is -1 if the row no longer has a position.
                    listener?.onItemClick(v!!, adapterPosition)
                }
            })
        }

    }

    fun setItemClickListener(itemClickListener: OnItemClickListener) {
        this.listener = itemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Out-of-range positions are ignored. If the new term has the selected id, selectedTerm is
     * reloaded so getSelectedTerm returns the edited values.
     */
    fun updateTerm(position: Int, obj: ClassTerm) {
        if (position < items.size) {
            if (obj.id == selectedTerm.id) {
                selectedTerm.initialize(obj) // Update selected term if it is the same term
            }
            items[position] = obj
            notifyItemChanged(position) // Update the specific item
        }
    }

}
