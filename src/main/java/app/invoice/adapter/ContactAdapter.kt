/*
 * Shows contacts in a RecyclerView, with each row giving a name and a phone number, and lets the
 * list be narrowed by a name search. The adapter keeps two lists: every contact passed to the
 * constructor or replaceContacts, and the subset currently shown. filter rebuilds the shown subset
 * from the full list. Binding, item counting and clicks all read the shown subset. Tapping a row
 * passes that row's contact to the listener set with setClickListener, if one is set.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrorex.invoicemaker.classes.ClassContact
import com.invoice.maker.generator.R
import java.util.Locale

class ContactAdapter(context: Context, data: ArrayList<ClassContact>) :
        RecyclerView.Adapter<ContactAdapter.ContactViewHolder>() {
    /**
     * Full set that the filter searches; only the constructor and replaceContacts fill it, so
     * filtering never drops contacts for good.
     */
    private var allContacts = ArrayList<ClassContact>()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Rows actually on screen; positions given to onBindViewHolder and getItemCount index into
     * this list.
     */
    private var visibleContacts = ArrayList<ClassContact>()
    private var clickListener: OnContactClickListener? = null

    init {
        allContacts.addAll(data)
        visibleContacts.addAll(data)
    }

    /**
     * Resets both lists to the new data, so any active filter is dropped until filter is called
     * again.
     */
    fun replaceContacts(data: ArrayList<ClassContact>) {
        allContacts.clear()
        allContacts.addAll(data)
        visibleContacts.clear()
        visibleContacts.addAll(data)
        notifyDataSetChanged()
    }

    // Keeps contacts whose lowercased name contains the given text; empty text shows all.
    fun filter(text: CharSequence) {
        visibleContacts.clear()
        // Only an empty string shows everything; the match ignores case.
        if (text == "") {
            visibleContacts.addAll(allContacts)
        } else {
            for (contact in allContacts) {
                // A contact with a null name throws here. Example: the text "ANN" keeps "Joanna",
                // because the contains check ignores case.
                if (contact.name!!.lowercase(Locale.ROOT).contains(text, true)) {
                    visibleContacts.add(contact)
                }
            }
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        return ContactViewHolder(inflater.inflate(R.layout.contact_row, parent, false))
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.nameView.text = visibleContacts[position].name
        holder.phoneView.text = visibleContacts[position].phone
        holder.mainLayout.setOnClickListener {
            clickListener?.onContactClick(visibleContacts[position])
        }
    }

    override fun getItemCount(): Int {
        return visibleContacts.size
    }

    /**
     * Passing null turns off row click callbacks.
     */
    fun setClickListener(itemClickListener: OnContactClickListener?) {
        this.clickListener = itemClickListener
    }



    interface OnContactClickListener {
        fun onContactClick(contact: ClassContact)
    }

    inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.contactsRowName)
        val phoneView: TextView = itemView.findViewById(R.id.contactsRowNumber)
        val mainLayout: LinearLayout = itemView.findViewById(R.id.contactsRowMainLayout)


    }
}
