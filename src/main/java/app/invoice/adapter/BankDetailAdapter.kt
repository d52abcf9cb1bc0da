/*
 * Shows bank details (bank name and account number) in a RecyclerView from the adapter's own copy
 * of the caller's list. onCreateViewHolder inflates each row, and onBindViewHolder fills it and
 * wires the edit area to the one registered OnBankEditListener, which gets the row's position and
 * can read the entry back with getBank. updateBanks, setBanks, addBank and updateBank edit the
 * copy and then send the matching RecyclerView notification, so rows are redrawn only through
 * these methods.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.applyRipple
import com.garrorex.invoicemaker.classes.ClassBankDetail
import com.invoice.maker.generator.R

class BankDetailAdapter(
    context: Context,
    data: ArrayList<ClassBankDetail>
) : RecyclerView.Adapter<BankDetailAdapter.BankViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * A shallow copy: adding or removing entries in the caller's list later does not change what
     * the adapter shows.
     */
    private val banks = ArrayList(data)
    /**
     * Null until setOnItemClickListener is called; while null, edit taps do nothing.
     */
    private var listener: OnBankEditListener? = null

    interface OnBankEditListener {
        fun onEditClick(position: Int)
    }

    inner class BankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bankNameText: TextView =
            itemView.findViewById(R.id.rvBankDetailBankName)
        val accountNumberText: TextView =
            itemView.findViewById(R.id.rvBankDetailAccountNumber)
        val editLayout: RelativeLayout =
            itemView.findViewById(R.id.rvBankDetailEdit)

        init {
            editLayout.applyRipple()
        }
    }

    override fun onBindViewHolder(holder: BankViewHolder, position: Int) {
        holder.bankNameText.text = banks[position].bankName
        holder.accountNumberText.text = banks[position].accountNumber

        holder.editLayout.setOnClickListener {
            // The holder's current position, as the bound one goes stale after addBank inserts at
            // the top.
            listener?.onEditClick(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = banks.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankViewHolder {
        val view = inflater.inflate(R.layout.rv_bank_detail_row, parent, false)
        return BankViewHolder(view)
    }

    fun getBank(position: Int): ClassBankDetail? {
        // A position at or past the end gives null, e.g. position 3 on a three-entry list.
        return if (position < banks.size) banks[position] else null
    }

    fun setOnItemClickListener(listener: OnBankEditListener?) {
        this.listener = listener
    }


    // ----------------- UPDATE FULL LIST -----------------
    fun updateBanks(list: ArrayList<ClassBankDetail>?) {
        // Clearing before the null check means a null list leaves the adapter empty rather than
        // unchanged.
        banks.clear()
        if (list != null) banks.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The list must not be null; the whole list is replaced and every row rebound.
     */
    fun setBanks(list: List<ClassBankDetail>?) {
        banks.clear()
        banks.addAll(list!!)
        notifyDataSetChanged()
    }

    // ----------------- ADD SINGLE BANK -----------------
    fun addBank(bank: ClassBankDetail) {
        // Every existing entry moves down one index, e.g. the entry at 0 is now at 1;
        // notifyItemInserted(0) lets RecyclerView shift the rows without a full rebind.
        banks.add(0, bank) // newest first
        notifyItemInserted(0)
    }

    // ----------------- UPDATE SINGLE BANK -----------------
    fun updateBank(position: Int, bank: ClassBankDetail) {
        // A position at or past the end is ignored without any notification.
        if (position < banks.size) {
            banks[position] = bank
            notifyItemChanged(position)
        }
    }
}
