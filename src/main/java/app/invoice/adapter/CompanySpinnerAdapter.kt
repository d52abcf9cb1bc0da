/*
 * Backs a company spinner whose first entry is a placeholder prompt row. replaceCompanies rebuilds
 * the list as that header (id 1, prompt string) followed by the given companies, and
 * getCompaniesWithoutHeader hands back a copy with the first entry dropped. getCompanyAt both
 * returns a company and records it as selectedCompany, while getItem only returns it. Drop-down
 * rows reuse convertView through a holder stored in the view's tag.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.garrorex.invoicemaker.classes.ClassCompany
import com.invoice.maker.generator.R

class CompanySpinnerAdapter(private val context: Context, companiesList: ArrayList<ClassCompany>) : ArrayAdapter<ClassCompany>(context, R.layout.spinner_row_layout, R.id.spinnerRowText, companiesList) {
    /**
     * This is the constructor list itself, the same object given to ArrayAdapter, not a copy, so
     * replaceCompanies clears and refills the caller's list.
     */
    private var companies = companiesList
    var selectedCompany: ClassCompany? = null
        private set
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Unlike getItem, this also stores the company as selectedCompany, so selection is tracked
     * only when callers go through this method.
     */
    fun getCompanyAt(position: Int): ClassCompany {
        selectedCompany = companies[position]
        return companies[position]
    }

    override fun getItem(position: Int): ClassCompany {
        return companies[position]
    }

    /**
     * Drops index 0 on the rule that it holds the header added by replaceCompanies; an empty list
     * yields an empty copy.
     */
    fun getCompaniesWithoutHeader(): ArrayList<ClassCompany> {
        val list = ArrayList(companies)
        if (list.size > 0)
            list.removeAt(0)
        return list
    }

    override fun getCount(): Int {
        return companies.size
    }

    override fun getItemId(position: Int): Long {
        // Ids come from the company's own id, so the header row reports 1.
        return companies[position].id.toLong()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: SpinnerViewHolder
        val view: View
        // A new row is inflated and its holder kept in the tag; a recycled row gets its holder
        // back from that tag instead of a fresh lookup.
        if (convertView == null) {
            holder = SpinnerViewHolder()
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.spinner_row_layout, parent, false)
            holder.titleText = view.findViewById<View>(R.id.spinnerRowText) as TextView
            view.tag = holder
        } else {
            holder = convertView.tag as SpinnerViewHolder
            view = convertView
        }
        val company = companies[position]
        holder.titleText.text = company.name
        return view
    }

    /**
     * Both overloads do the same rebuild; after either one, the count is the given size plus one
     * for the header.
     */
    fun replaceCompanies(array: ArrayList<ClassCompany>) {
        companies.clear()
        val company = ClassCompany()
        company.id = 1
        company.name = context.getString(R.string.str_select_your_company)
        companies.add(company)
        companies.addAll(array)
        notifyDataSetChanged()
    }

    fun replaceCompanies(array: List<ClassCompany>) {
        companies.clear()
        val company = ClassCompany()
        company.id = 1
        company.name = context.getString(R.string.str_select_your_company)
        companies.add(company)
        companies.addAll(array)
        notifyDataSetChanged()
    }

    class SpinnerViewHolder {
        lateinit var titleText: TextView
    }
}
