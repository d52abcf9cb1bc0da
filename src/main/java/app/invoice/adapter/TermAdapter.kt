/*
 * Lists term titles in a RecyclerView, one row per term, and styles a select icon on each row. A
 * single term list backs every row. setTerms and replaceTerms swap its whole content, addTerm puts
 * a term at the top, and updateTerm replaces one term in place. Each change is followed by the
 * matching RecyclerView notify call so the affected rows redraw. Taps report the row view and its
 * adapter position to the listener set with setClickListener.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.styleSelectIcon
import com.garrorex.invoicemaker.classes.ClassTerm
import com.invoice.maker.generator.R

class TermAdapter(context: Context, data: ArrayList<ClassTerm>) :
    RecyclerView.Adapter<TermAdapter.TermViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Filled by copying elements, so later changes to the caller's list are not seen here.
     */
    private val terms: ArrayList<ClassTerm> = ArrayList();
    private var clickListener: OnTermClickListener? = null

    init {
        terms.addAll(data);

    }

    fun setTerms(data: ArrayList<ClassTerm>) {
        terms.clear()
        terms.addAll(data)
        notifyDataSetChanged()
    }

    fun replaceTerms(data: List<ClassTerm>) {
        this.terms.clear()
        this.terms.addAll(data)
        notifyDataSetChanged()
    }

    fun addTerm(term: ClassTerm) {
        // Inserting at index 0 shifts every existing term down by one position;
        // notifyItemInserted(0) updates the list for just that row.
        this.terms.add(0, term)
        notifyItemInserted(0)
    }
    /**
     * An index at or past the end returns null instead of throwing.
     */
    fun getTerm(index:Int) : ClassTerm?{
        return if(index < this.terms.size) {
            terms[index]
        } else null
    }
    /**
     * An index at or past the end is ignored, so nothing changes and nothing redraws.
     */
    fun updateTerm(index:Int, term: ClassTerm){
        if(index < this.terms.size) {
            terms[index] = term
            notifyItemChanged(index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TermViewHolder {
        val view = inflater.inflate(R.layout.re_view_term_name_simple, parent, false)
        return TermViewHolder(view)
    }


    override fun getItemCount(): Int {
        return terms.size
    }

    override fun onBindViewHolder(holder: TermViewHolder, position: Int) {
        val term = terms[position].title
        holder.titleView.text = term
    }

    fun setClickListener(itemClickListener: OnTermClickListener) {
        this.clickListener = itemClickListener
    }

    interface OnTermClickListener {
        fun onTermClick(view: View, position: Int)
    }

    inner class TermViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val titleView: TextView = itemView.findViewById(R.id.tv_term_name)
        private val selectView: ImageView = itemView.findViewById(R.id.tv_term_select_layout)
        /**
         * The click handler is attached once per holder, not on every bind; adapterPosition is
         * read at tap time, so it reflects the row's current position.
         */
        init {
            styleSelectIcon(selectView)
            itemView.setOnClickListener {
                clickListener?.onTermClick(it, adapterPosition)
            }
        }

    }
}
