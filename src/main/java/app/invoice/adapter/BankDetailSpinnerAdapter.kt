/*
 * Backs a spinner of bank details, answering count, item and id queries from the list reference it
 * keeps, which is the same list handed to ArrayAdapter. replaceAll rebuilds that list with a
 * placeholder entry of id 0 at position 0, labelled with the select-your-account string, followed
 * by the given entries, so real entries start at position 1. Drop-down rows are built here and
 * show a name and an account number. The closed spinner uses ArrayAdapter's own view, with the
 * given layout and name text view.
 */
package app.invoice.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.garrorex.invoicemaker.classes.ClassBankDetail
import com.invoice.maker.generator.R

class BankDetailSpinnerAdapter(context: Context, bankDetailList: ArrayList<ClassBankDetail?>) : ArrayAdapter<ClassBankDetail?>(context, R.layout.bank_detail_spinner_row_layout, R.id.rvBankDetailSpinnerBankName, bankDetailList) {
    private var context: Context
    private var bankDetails: ArrayList<ClassBankDetail?>
    private var inflater: LayoutInflater
    fun clearBankDetails() {
        bankDetails!!.clear()
        notifyDataSetChanged()
    }

    /**
     * Fails instead of returning null when the entry at position is null or position is out of
     * range.
     */
    fun getBankDetail(position: Int): ClassBankDetail {
        val detail = bankDetails!![position]
        return bankDetails!![position]!!
    }

    /**
     * Linear scan that returns the first entry whose id matches and logs each comparison;
     * searching for 0 after replaceAll finds the placeholder, and a null entry fails at the !!.
     */
    fun findBankDetailById(id: Int): ClassBankDetail? {
        for (detail in bankDetails) {
            Log.e("BankDetailAB", detail!!.getId().toString() + " == " + id.toString())
            if (detail.getId() == id) {
                return detail
            }
        }
        return null
    }

    override fun getItem(position: Int): ClassBankDetail? {
        return bankDetails!![position]
    }

    override fun getCount(): Int {
        return bankDetails!!.size
    }

    /**
     * The row id is the bank detail's own id, so the placeholder row reports 0.
     */
    override fun getItemId(position: Int): Long {
        return bankDetails!![position]!!.getId().toLong()
    }

    fun replaceAll(array: ArrayList<ClassBankDetail?>) {
        bankDetails!!.clear()
        val detail = ClassBankDetail()
        detail.setId(0)
        detail.bankName = context.getString(R.string.str_select_your_bank_account)
        bankDetails!!.add(detail)
        bankDetails!!.addAll(array)
        notifyDataSetChanged()
    }
    /**
     * Does the same as the ArrayList overload, but accepts any List.
     */
    fun replaceAll(array: List<ClassBankDetail?>) {
        bankDetails!!.clear()
        val detail = ClassBankDetail()
        detail.setId(0)
        detail.bankName = context.getString(R.string.str_select_your_bank_account)
        bankDetails!!.add(detail)
        bankDetails!!.addAll(array)
        notifyDataSetChanged()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: SpinnerViewHolder
        val view: View
        // Inflates a row and caches its text views in the tag only on first use; recycled views
        // reuse the cached holder.
        if (convertView == null) {
            viewHolder = SpinnerViewHolder()
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.bank_detail_spinner_row_layout, parent, false)
            viewHolder.titleView = view.findViewById(R.id.rvBankDetailSpinnerBankName)
            viewHolder.subtitleView = view.findViewById(R.id.rvBankDetailSpinnerAccountNumber)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as SpinnerViewHolder
        }
        viewHolder.titleView.text = bankDetails!![position]!!.bankName
        viewHolder.subtitleView.text = bankDetails!![position]!!.accountNumber
        return view
    }

    internal class SpinnerViewHolder {
        lateinit var titleView: TextView
        lateinit var subtitleView: TextView
    }

    init {
        inflater = LayoutInflater.from(context)
        this.bankDetails = bankDetailList
        this.context = context
    }
}
