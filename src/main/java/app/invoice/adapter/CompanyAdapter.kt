/*
 * Shows companies as RecyclerView rows, each with a name, a select toggle and an edit area, and
 * tracks one selected company. The adapter works on its own copy of the passed list, so addCompany
 * and updateCompany change only that copy and then redraw every row. The selection is one
 * ClassCompany held by the adapter and filled through initialize. Row binding and the select
 * toggle both compare ids against it, and getSelectedCompany hands out that same object.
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
import com.garrorex.invoicemaker.classes.ClassCompany
import com.invoice.maker.generator.R

class CompanyAdapter(
    context: Context,
    data: ArrayList<ClassCompany>,
    cSelectedCompany: ClassCompany
) : RecyclerView.Adapter<CompanyAdapter.CompanyViewHolder>() {
    private val inflater: LayoutInflater
    private var companies: ArrayList<ClassCompany>
    private var clickListener: OnCompanyClickListener? = null
    /**
     * The adapter owns this object and clears and refills it rather than replacing it, so a caller
     * holding the result of getSelectedCompany sees every later change.
     */
    private var selectedCompany: ClassCompany

    init {
        inflater = LayoutInflater.from(context)
        // Copying into a new ArrayList keeps adds and removals on the caller's list from showing
        // up here, and the other way round.
        companies = ArrayList(data)
        selectedCompany = ClassCompany()
        selectedCompany.initialize(cSelectedCompany)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CompanyViewHolder {
        val view = inflater.inflate(R.layout.rv_invoice_companies, parent, false)
        return CompanyViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: CompanyViewHolder,
        position: Int
    ) {
        val cName = companies[position].name
        holder.getNameView().setText(cName)
        // When a row's id matches the selection, the selection is refilled from that row, so it
        // picks up the entry's current fields, for example after updateCompany replaced it.
        if (selectedCompany.id == (companies[position].id)) {
            selectedCompany.clear()
            selectedCompany.initialize(companies[position])
            holder.getSelectImage().setBackgroundResource(R.drawable.svg_item_seletcted)
        } else holder.getSelectImage().setBackgroundResource(R.drawable.svg_item_not_selected)
        // The handler captures the bound position. Tapping the ticked row clears the selection and
        // unticks it. Tapping another row makes it the selection and redraws all rows, so
        // onBindViewHolder resets the tick on the row that was selected before.
        holder.getSelectLayout().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (selectedCompany.id == (companies[position].id)) {
                    selectedCompany.clear()
                    holder.getSelectImage().setBackgroundResource(R.drawable.svg_item_not_selected)
                } else {
                    selectedCompany.clear()
                    selectedCompany.initialize(companies[position])
                    holder.getSelectImage().setBackgroundResource(R.drawable.svg_item_seletcted)
                    notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Positions at or past the end give null instead of throwing; a negative position still throws
     * from the list.
     */
    fun getCompany(position: Int): ClassCompany? {
        return if (position < companies.size) companies[position] else null
    }

    fun setOnItemClickListener(itemClickListener: OnCompanyClickListener) {
        clickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return companies.size
    }

    fun getCompanies(): ArrayList<ClassCompany> {
        return companies
    }

    fun getSelectedCompany(): ClassCompany? {
        return selectedCompany
    }

    /**
     * New companies go to the top, which shifts every existing row down by one, so the whole set
     * is redrawn.
     */
    fun addCompany(company: ClassCompany) {
        companies.add(0, company)
        notifyDataSetChanged()
    }

    fun updateCompany(position: Int, company: ClassCompany) {
        // Positions at or past the end are ignored without any error.
        if (position < companies.size) {
            companies[position] = company
            notifyDataSetChanged()
        }
    }

    interface OnCompanyClickListener {
        fun onItemClick(
            view: View?,
            position: Int
        )
    }

    inner class CompanyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView
        private val selectLayout: RelativeLayout
        private val selectImage: ImageView
        private val editLayout: RelativeLayout

        init {
            nameView = itemView.findViewById<TextView>(R.id.rvCompanyName)
            selectLayout = itemView.findViewById<RelativeLayout>(R.id.rvCompanySelect)
            selectImage = itemView.findViewById<ImageView>(R.id.rvCompanySelectImage)
            editLayout = itemView.findViewById<RelativeLayout>(R.id.rvCompanyEdit)
            // Only the edit area reports clicks, and it passes the holder's adapter position at
            // the moment of the tap. With no listener registered, the tap does nothing.
            editLayout.setOnClickListener { view ->
                if (clickListener != null) clickListener!!.onItemClick(
                    view,
                    adapterPosition
                )
            }
        }

        fun getNameView(): TextView {
            return nameView
        }

        fun getSelectLayout(): RelativeLayout {
            return selectLayout
        }

        fun getSelectImage(): ImageView {
            return selectImage
        }
    }
}
