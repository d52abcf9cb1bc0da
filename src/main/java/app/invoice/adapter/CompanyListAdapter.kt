/*
 * Shows company names in a list built from a private copy of the given companies, with no
 * filtering. Each whole row reports taps and long presses to one listener with the row's adapter
 * position, which the caller can turn back into a company through getCompany. Every change to the
 * list redraws all rows.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.tintBackground
import com.garrorex.invoicemaker.classes.ClassCompany
import com.invoice.maker.generator.R

class CompanyListAdapter(
    private val context: Context,
    companies: ArrayList<ClassCompany>?,
) : RecyclerView.Adapter<CompanyListAdapter.CompanyViewHolder>() {

    private var listener: CompanyClickListener? = null
    private val inflater = LayoutInflater.from(context)
    /**
     * Copies the given list so the caller's later changes do not affect it; a null list throws
     * here.
     */
    private var companies: ArrayList<ClassCompany> = ArrayList(companies!!)

    interface CompanyClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    fun addCompany(company: ClassCompany) {
        companies.add(0, company)
        // Every row is redrawn, not just the inserted one.
        notifyDataSetChanged()
    }

    /**
     * An index at or past the end gives null.
     */
    fun getCompany(i: Int): ClassCompany? =
        if (i < companies.size) companies[i] else null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompanyViewHolder {
        val view = inflater.inflate(R.layout.re_view_company_name, parent, false)
        return CompanyViewHolder(view)
    }

    override fun onBindViewHolder(holder: CompanyViewHolder, position: Int) {
        holder.nameView.text = companies[position].name
    }

    fun setClickListener(listener: CompanyClickListener?) {
        this.listener = listener
    }

    fun setCompanies(companyList: ArrayList<ClassCompany>?) {
        companies.clear()
        // A null list throws; the old companies are all replaced.
        companies.addAll(companyList!!)
        notifyDataSetChanged()
    }

    fun setCompanies(companyList: List<ClassCompany>?) {
        companies.clear()
        companies.addAll(companyList!!)
        notifyDataSetChanged()
    }

    fun updateCompany(i: Int, company: ClassCompany) {
        // An index past the end is ignored and nothing is redrawn.
        if (i < companies.size) {
            companies[i] = company
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = companies.size

    inner class CompanyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(R.id.tv_company_name)
        val arrow: ImageView = itemView.findViewById(R.id.arrow)

        init {
            tintBackground(arrow)
            // Set once per holder; listener is read at tap time, so setClickListener works even
            // after rows exist.
            itemView.setOnClickListener { view: View ->
                listener?.onItemClick(view, adapterPosition)
            }
            // Returning true marks the long press as handled, so no ordinary click follows it.
            itemView.setOnLongClickListener { view: View ->
                listener?.onItemLongClick(view, adapterPosition)
                true  // consume the event
            }
        }
    }
}
