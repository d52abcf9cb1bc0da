/*
 * Shows a list of bank details as rows with a name, an account number, a select toggle and an edit
 * control, and tracks one selected detail. The adapter works on its own copy of the given list,
 * and addItemAtTop and updateBankDetail change that copy and then tell the RecyclerView. The
 * selection lives in a separate selectedDetail object, seeded from the constructor's detail. Each
 * row picks its icon by comparing that object's id with its entry's id. Taps on the edit control
 * go to the listener set by setClickListener, while taps on the select control change
 * selectedDetail directly.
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
import com.garrorex.invoicemaker.classes.ClassBankDetail
import com.invoice.maker.generator.R

class BankDetailAdapter2(context: Context, data: ArrayList<ClassBankDetail>, detail: ClassBankDetail?) : RecyclerView.Adapter<BankDetailAdapter2.BankDetailViewHolder>() {
    private val inflater: LayoutInflater
    /**
     * A new ArrayList built from data, so adding or replacing entries here leaves the caller's
     * list untouched.
     */
    var bankDetails: ArrayList<ClassBankDetail> = ArrayList(data)
        private set
    private var itemClickListener: OnItemClickListener? = null
    /**
     * Starts empty and is filled from the constructor's detail only when one is given;
     * getSelectedBankDetail returns this same object, so later clicks change what the caller
     * holds.
     */
    private var selectedDetail: ClassBankDetail = ClassBankDetail()

    init {
        inflater = LayoutInflater.from(context)
        if (detail != null) {
            selectedDetail.initialize(detail)
        }
    }

    /**
     * Every existing entry moves down one place, for example the entry at 0 is now at 1, which the
     * select click handler accounts for.
     */
    fun addItemAtTop(bankDetail: ClassBankDetail) {
        bankDetails.add(0, bankDetail)
        notifyItemInserted(0)
    }

    /**
     * Returns null instead of failing when position is at or past the end, such as 3 for a list of
     * three.
     */
    fun getBankDetailAt(position: Int): ClassBankDetail? {
        return if (position < bankDetails.size) bankDetails[position] else null
    }

    fun getSelectedBankDetail(): ClassBankDetail {
        return selectedDetail
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankDetailViewHolder {
        val view = inflater.inflate(R.layout.rv_bank_detail_invoice, parent, false)
        return BankDetailViewHolder(view)
    }

    override fun onBindViewHolder(holder: BankDetailViewHolder, position: Int) {
        holder.bankNameView.text = bankDetails[position].bankName
        holder.accountView.text = bankDetails[position].accountNumber

        // Selection is matched by id, not by object identity, so an edited entry with the same id
        // stays selected.
        if (selectedDetail.getId() == bankDetails[position].getId()) {
            holder.selectImageView.setBackgroundResource(R.drawable.svg_item_seletcted);
        }
        else {
            holder.selectImageView.setBackgroundResource(R.drawable.svg_item_not_selected)
        }


        holder.selectView.setOnClickListener(View.OnClickListener {
            // The holder's current position, as the bound one goes stale after addItemAtTop
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@OnClickListener
            // Tapping the selected row deselects it and repaints only this row; tapping another
            // row reselects and refreshes all rows so the previously selected one loses its tick.
            if (selectedDetail.getId() == bankDetails[position].getId()) {
                selectedDetail.clear()
                holder.selectImageView.setBackgroundResource(R.drawable.svg_item_not_selected);
            }
            else {
                selectedDetail.clear()
                selectedDetail.initialize(bankDetails[position])
                holder.selectImageView.setBackgroundResource(R.drawable.svg_item_seletcted);
                notifyDataSetChanged()
            }
        })

    }

    override fun getItemCount(): Int {
        return bankDetails.size
    }

    fun setClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    fun updateBankDetail(position: Int, bankDetail: ClassBankDetail) {
        // The selection is updated whenever the ids match, even when position is out of range and
        // the list itself is left unchanged.
        if (selectedDetail.getId() == bankDetail.getId()) {
            // Copies the values into the selection rather than keeping the passed instance, so
            // clearing the selection does not alter the list entry.
            selectedDetail.clear()
            selectedDetail.initialize(bankDetail)
        }
        if (position < bankDetails.size) {
            bankDetails[position] = bankDetail
            notifyDataSetChanged()
        }
    }

    inner class BankDetailViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val bankNameView: TextView = itemView.findViewById(R.id.rvBankDetailBankName)
        val accountView: TextView = itemView.findViewById(R.id.rvBankDetailAccount)
        val selectView: RelativeLayout = itemView.findViewById(R.id.rvBankDetailSelect)
        val selectImageView: ImageView = itemView.findViewById(R.id.rvBankDetailSelectImage)
        private val editView: RelativeLayout = itemView.findViewById(R.id.rvBankDetailEdit)

        init {
            // Reads adapterPosition at click time; with no listener set the tap does nothing.
            editView.setOnClickListener { view -> itemClickListener?.onItemClick(view, adapterPosition) }
        }
    }
}
