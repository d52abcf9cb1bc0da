/*
 * Lets the user pick a device contact and hands it back to the calling screen as a client. A
 * loader is shown while a ContactsTask fetches the contacts. The task's listener fills the
 * initially empty adapter and dismisses the loader, and each edit in the search box filters the
 * adapter. Tapping a contact builds a ClassClient from its name and phone, then looks up its email
 * and postal address by contact id in the contacts provider. The client is returned under
 * "ContactsObject" with RESULT_OK before the screen closes.
 */
package com.garrorex.invoicemaker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.applyTint
import app.common.AppUtils
import app.invoice.adapter.ContactAdapter
import app.task.ContactsTask
import com.garrorex.invoicemaker.classes.ClassClient
import com.garrorex.invoicemaker.classes.ClassContact
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.invoice.maker.generator.R
import kotlinx.android.synthetic.main.activity_contacts.*

class ContactsActivity : AppCompatActivity() {

    // Created in onCreate with an empty list; its contents arrive later through replaceContacts.
    var adapter : ContactAdapter? = null
    var loaderDialog: LoaderDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts)

           AppUtils.logFirebaseEvent(getString(R.string.event_contacts_actv_s_view),applicationContext)

        loaderDialog = LoaderDialog(this@ContactsActivity)
        loaderDialog?.showDialog()
        contactsBack.setOnClickListener { finish() }
        applyTint(contactsBackImage)

        adapter = ContactAdapter(this, ArrayList())


        adapter?.setClickListener(object : ContactAdapter.OnContactClickListener {
            override fun onContactClick(contactObject:ClassContact) {
                //return the selected contact as a client to the caller and close
                loaderDialog?.showDialog()
                val resultIntent = Intent()
                // putExtra compiles only if ClassClient is Serializable or Parcelable. The caller
                // must read the client with the same "ContactsObject" key.
                resultIntent.putExtra("ContactsObject",buildClientFromContact(contactObject))
                // The result is set before finish so that it reaches the caller.
                setResult(Activity.RESULT_OK, resultIntent)
                loaderDialog?.dismissDialog()
                finish()
            }

        })

        contactsRecyclerView.layoutManager = LinearLayoutManager(this)
        contactsRecyclerView.adapter = adapter

        contactsSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Runs after every edit, including clearing the box, which passes an empty string
                // to filter.
                if(editable != null) adapter?.filter(editable.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        Log.e("getContacts","contacts")
        val task = ContactsTask(this)
        // The listener is attached before execute so that the loaded list has a receiver.
        task.setListener(object : ContactsTask.ContactsListener {
            override fun onContactsLoaded(contactsList: ArrayList<ClassContact>) {
               //finished fetching contacs
                adapter?.replaceContacts( contactsList)
                loaderDialog?.dismissDialog()
            }
        })
        task.execute(null)

    }

    //builds a ClassClient model from a Contact object
    fun buildClientFromContact(contact: ClassContact) : ClassClient {
        val client = ClassClient()
        // Called before the fields are set. Any value it gives a field stays in place when the
        // lookups below find nothing, such as email for a contact without one.
        client.initializeContact()

        client.name = contact.name
        client.phoneNum = contact.phone

        // The id is passed as a bound argument for "?", so it needs no quoting. One contact may
        // yield several email rows.
        val cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", arrayOf(contact.id), null)

        // A null cursor skips the lookup, and rows whose email is null are passed over.
        cursor?.apply {

            // only the first non-null email is taken
            while (moveToNext()) {
                val email:String? = getString(getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
                if (email != null) {
                    client.email = email
                    Log.e("getContacts","Email" + client.email)
                    break
                }
            }

        }
        cursor?.close()


        val cAddress = contentResolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
            null,
            ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?",
            arrayOf(contact.id),
            null
        )

        // The first moveToNext lands on the first row, so only the first postal address is used.
        // Each null column becomes "" through orEmpty.
        if (cAddress != null && cAddress.moveToNext()) {
            client.buildingAddress = orEmpty(cAddress.getString(cAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)))
            Log.e("getContacts","address" + client.buildingAddress)

            client.country = orEmpty(cAddress.getString(cAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)))

            client.postalCode = orEmpty(cAddress.getString(cAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)))

            client.city = orEmpty(cAddress.getString(cAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY )))
            Log.e("getContacts","city" + client.city)
        }
        cAddress?.close()
        return client
    }
}

// A null column becomes an empty field.
private fun orEmpty(value: String?): String = value ?: ""
