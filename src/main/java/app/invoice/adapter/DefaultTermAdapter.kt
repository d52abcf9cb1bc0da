/*
 * Lists terms with a checkbox on each row and allows at most one checked. selectedTermId starts
 * from the stored default term id, where 0 means no term is chosen. Checking a box stores that
 * term's id, unchecking stores 0, and every row is then redrawn so the other boxes clear. The
 * adapter only reads the stored value; it never writes to Paper.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.AppUtils
import com.garrorex.invoicemaker.classes.ClassTerm
import com.invoice.maker.generator.R
import io.paperdb.Paper

class DefaultTermAdapter (context: Context, data: ArrayList<ClassTerm>): RecyclerView.Adapter<DefaultTermAdapter.DefaultTermHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val terms = ArrayList(data)
    /**
     * Holds the chosen term's id, or 0 for none; public, so it can be read or set from outside.
     */
    var selectedTermId = 0

    init {
        Paper.init(context)
        // Paper.init must come before this read; with nothing stored, 0 means no term starts
        // checked.
        selectedTermId = Paper.book().read(AppUtils.defaultTermIdKey, 0)
    }


    override fun onBindViewHolder(holder: DefaultTermHolder, position: Int) {

        // Stops holders from being reused, because setting isChecked on a reused holder would run
        // the listener left from its previous row.
        holder.setIsRecyclable(false)

        holder.titleView.text = terms[position].title
        holder.checkBox.isChecked = selectedTermId == terms[position].id
        holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            selectedTermId = if (isChecked) terms[position].id
            else 0
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultTermHolder {
        val view = inflater.inflate(R.layout.default_term_row, parent, false)
        return DefaultTermHolder(view)
    }

    override fun getItemCount() = terms.size

    inner class DefaultTermHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val checkBox: CheckBox = itemView.findViewById(R.id.defaultTermRowCheckBox)
        val titleView: TextView = itemView.findViewById(R.id.defaultTermRowText)
    }
}
