/*
 * Reads every phone-number row from the contacts provider on a background thread and hands the
 * resulting list to a listener when the task finishes. The provider returns one row per number, so
 * a contact with two numbers produces two ClassContact entries with the same id. Numbers are
 * stored with brackets, whitespace and dashes removed, and a null name or number becomes an empty
 * string. The listener is read only at completion, so it must be set before the task finishes.
 */
package app.task

import android.content.Context
import android.os.AsyncTask
import android.provider.ContactsContract.CommonDataKinds
import android.util.Log
import com.garrorex.invoicemaker.classes.ClassContact

class ContactsTask(
    private val context: Context
) : AsyncTask<String, Void, Boolean>() {
    private var listener: ContactsListener? = null
    private val contacts: ArrayList<ClassContact> = ArrayList()
    override fun doInBackground(vararg params: String): Boolean {
        loadContacts()
        // Always true, so the result does not show whether the query returned a cursor.
        return true
    }

    fun loadContacts() {
        val cursor = context.contentResolver.query(
            CommonDataKinds.Phone.CONTENT_URI,
            null, null, null, null
        )
        // Cleared first so a repeated call replaces the list instead of appending to it.
        contacts.clear()
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val contact = ClassContact()
                contact.setId(cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID)))
                val name = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME))
                contact.setName(name.orEmpty())
                // Strip brackets, whitespace and dashes from the number
                val phone =
                    cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER))?.replace(
                        "[()\\s-]+".toRegex(), ""
                    )
                contact.setPhone(phone.orEmpty())
                Log.e("getContacts", "contact loaded")
                contacts.add(contact)
            }
            // Closed only when the query returned a cursor; a null cursor leaves the list empty.
            cursor.close()
        }
    }

    fun notifyResult(result: Boolean) {
        super.onPostExecute(result)
        // The listener gets the task's own list object, not a copy.
        listener?.onContactsLoaded(contacts)
    }

    fun setListener(listener: ContactsListener) {
        this.listener = listener
    }

    interface ContactsListener {
        fun onContactsLoaded(contacts: ArrayList<ClassContact>)
    }

    /**
     * Runs on the main thread after doInBackground; the result is never null because
     * doInBackground always returns true.
     */
    protected override fun onPostExecute(result: Boolean?) {
        notifyResult(result!!)
    }
}
