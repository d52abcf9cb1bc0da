/*
 * Lists companies and lets the user mark one as the default, keeping its id in Paper storage. Each
 * bind reads the stored default id to style the row: the default row gets the grey style and shows
 * its default-terms view, and the others get the set-as-default button. Choosing a new default
 * stores its id, resets the stored default term, replaces AppUtils.currentCompany with a new
 * ClassCompany built from that row and redraws all rows. Tapping the default-terms view sends that
 * company's id to the OnCompanySelectedListener.
 */
package app.invoice.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.AppUtils
import app.util.hideView
import app.util.showView
import com.garrorex.invoicemaker.classes.ClassCompany
import com.invoice.maker.generator.R
import io.paperdb.Paper

class DefaultCompanyAdapter (private var context: Context, data: ArrayList<ClassCompany>): RecyclerView.Adapter<DefaultCompanyAdapter.DefaultCompanyHolder>() {
    var listener: OnCompanySelectedListener? = null
        private set
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val companies = ArrayList(data)

    init {
        // Paper must be initialised before the book() reads made in every bind.
        Paper.init(context)
    }


    override fun onBindViewHolder(holder: DefaultCompanyHolder, position: Int) {

        holder.nameView.text = companies[position].name
        // Reads 0 when nothing is stored; with a stored id of 5, only the row whose company id is
        // 5 gets the default style.
        val data = Paper.book().read(AppUtils.defaultCompanyIdKey, 0)
        if (data==null || data!= companies[position].id) {
            holder.setAsDefaultLayout.setBackgroundResource(R.drawable.set_as_default_button)
            holder.setAsDefaultView.setTextColor(ContextCompat.getColor(context, R.color.white))
            hideView(holder.defaultTermsView)
        } else {
            holder.setAsDefaultLayout.setBackgroundResource(R.drawable.default_button)
            holder.setAsDefaultView.setTextColor(Color.parseColor("#7B7B7B"))
            showView(holder.defaultTermsView)
        }

        holder.setAsDefaultLayout.setOnClickListener {
            val defaultId = Paper.book().read(AppUtils.defaultCompanyIdKey, 0)
            // Tapping the row that is already the default changes nothing.
            if (defaultId==null || defaultId!= companies[position].id) {
                Paper.book().write(AppUtils.defaultCompanyIdKey, companies[position].id)
                // Writes 0, the value DefaultTermAdapter reads as no term chosen, so a term chosen
                // under the previous default is not kept.
                Paper.book().write(AppUtils.defaultTermIdKey, 0)
                AppUtils.currentCompany = ClassCompany(companies[position])
                notifyDataSetChanged()
            }
        }

        holder.defaultTermsView.setOnClickListener {
            // Uses the bind-time position; any change to the list goes through
            // notifyDataSetChanged, which rebinds the row.
            listener?.onCompanySelected(companies[position].id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultCompanyHolder {
        val view = inflater.inflate(R.layout.default_company_row, parent, false)
        return DefaultCompanyHolder(view)
    }

    override fun getItemCount() = companies.size

    fun setOnCompanySelectedListener(listener: OnCompanySelectedListener?) { this.listener = listener }

    /**
     * Both overloads replace the whole list and redraw it; the adapter keeps its own list, so the
     * passed list is never kept.
     */
    fun updateCompanies(listOfCompany: ArrayList<ClassCompany>) {
        companies.clear()
        companies.addAll(listOfCompany)
        notifyDataSetChanged()
    }

    fun updateCompanies(listOfCompany: List<ClassCompany>) {
        companies.clear()
        companies.addAll(listOfCompany)
        notifyDataSetChanged()
    }

    inner class DefaultCompanyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(R.id.defaultCompanyName)
        val setAsDefaultView: TextView = itemView.findViewById(R.id.defaultCompanySetAsDefault)
        val setAsDefaultLayout: RelativeLayout = itemView.findViewById(R.id.defaultCompanySetAsDefaultLayout)
        val defaultTermsView: TextView = itemView.findViewById(R.id.defaultCompanyDefaultTerms)
    }

    interface OnCompanySelectedListener { fun onCompanySelected(companyId: Int) }
}
