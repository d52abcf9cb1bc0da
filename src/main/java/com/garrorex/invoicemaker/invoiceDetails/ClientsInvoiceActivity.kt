/*
 * Lets the user choose the customer for the invoice being edited from a list the caller passes in,
 * with search, add and edit. onCreate builds a ClientAdapter over that list, seeded with
 * InvoiceState.customer, and wires the done, back, add, edit and search controls. Add and edit
 * launch AddClientInvoiceActivity with request codes 200 and 100, and onActivityResult adds or
 * replaces the returned client in the adapter. Only the done button writes the chosen client into
 * InvoiceState.customer and returns RESULT_OK; both back paths close without setting a result. All
 * buttons share lastClickTime, so taps closer together than R.integer.click_time are ignored.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppUtils
import app.common.InvoiceState
import app.database.AppDatabaseProvider
import app.invoice.adapter.ClientAdapter
import app.network.APIInterface
import app.network.APIClient
import app.util.setupBackButton
import com.garrorex.invoicemaker.R.id as ViewId
import com.garrorex.invoicemaker.classes.ClassClient
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.invoice.maker.generator.R
import io.paperdb.Paper

class ClientsInvoiceActivity : AppCompatActivity() {

    /**
     * Elapsed-realtime milliseconds of the last accepted tap; one value is shared by all buttons.
     */
    var lastClickTime: Long = 0
    /**
     * Built once in setupNoClientAlert and shown again by the done button each time no client is
     * chosen.
     */
    private lateinit var builderNoClient: AlertDialog.Builder
    private lateinit var alertNoClient: AlertDialog
    lateinit var adapter: ClientAdapter
    private lateinit var apiService: APIInterface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clients_invoice)

        AppUtils.logFirebaseEvent(getString(R.string.event_clients_invoice_actv_s_view), applicationContext)

        LoaderDialog(this@ClientsInvoiceActivity)

        setupBackButton(findViewById<ImageView>(ViewId.clientsInvoiceBackImage))

        Paper.init(applicationContext)

        apiService = APIClient.getClient().create(APIInterface::class.java)
        setupNoClientAlert()

        AppDatabaseProvider.getDatabase(this@ClientsInvoiceActivity)

        // The cast throws if this extra is missing or is not a list.
        val clients = intent.getSerializableExtra("ClientsArray") as ArrayList<ClassClient>

        // An empty list sends the user straight to the add screen; its result arrives only after
        // onCreate has assigned adapter.
        if (clients.size <= 0)
            openAddClientScreen()

        findViewById<RelativeLayout>(ViewId.clientsInvoiceDone).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this)

                // A chosen client with id 0 counts as no selection, so the alert shows and the
                // screen stays open.
                if (adapter.getChosenClient().id == 0)
                    alertNoClient.show()
                else {
                    // Copies the choice into the existing invoice customer object rather than
                    // replacing it; that object must be non-null.
                    InvoiceState.customer!!.initialize(adapter.getChosenClient())
                    setResult(RESULT_OK)

                    finish()
                }
            }
        }

        // InvoiceState.customer must already exist here, or the !! throws before the list is
        // shown.
        adapter = ClientAdapter(this, clients, InvoiceState.customer!!)


        findViewById<RecyclerView>(ViewId.clientsInvoiceRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewId.clientsInvoiceRecyclerView).adapter = adapter

        // Closes without setResult, so the caller gets RESULT_CANCELED and the invoice customer
        // stays unchanged.
        findViewById<RelativeLayout>(ViewId.clientsInvoiceBack).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this)
                finish()
            }
        }
        findViewById<RelativeLayout>(ViewId.clientsInvoiceAdd).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                openAddClientScreen()
            }
        }

        adapter.setOnEditClickListener(object : ClientAdapter.OnClientEditListener {
            override fun onEditClick(view: View, position: Int) {
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()

                    val intent = Intent(baseContext, AddClientInvoiceActivity::class.java)
                    // The client and its position are sent under the same keys that
                    // onActivityResult reads back.
                    intent.putExtra("ActivityType", "edit")
                    intent.putExtra("EditClientObject", adapter.getClient(position))
                    intent.putExtra("EditClientObjectPosition", position)
                    startActivityForResult(intent, 100)
                }
            }
        })

        findViewById<EditText>(ViewId.clientsInvoiceSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Filters by the whole current text of the search box after each change, not just
                // the edited characters.
                adapter.filterClients(findViewById<EditText>(ViewId.clientsInvoiceSearch).text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


    }

    private fun openAddClientScreen() {
        val intent = Intent(baseContext, AddClientInvoiceActivity::class.java)
        intent.putExtra("ActivityType", "add")
        startActivityForResult(intent, 200)
    }

    private fun setupNoClientAlert() {
        // no client selected
        builderNoClient = AlertDialog.Builder(this@ClientsInvoiceActivity)
        builderNoClient.setTitle(getString(R.string.str_no_client_selected))
        builderNoClient.setMessage(getString(R.string.str_atleast_one_client_selected))
        // Back or an outside tap cannot dismiss it; the OK button's empty handler still closes the
        // dialog.
        builderNoClient.setCancelable(false)
        builderNoClient.setPositiveButton(getString(R.string.str_ok)
        ) { dialog, which -> }
        alertNoClient = builderNoClient.create()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // Both edit and add return the client under the EditClientObject key; the request
                // code decides whether it replaces the row at the returned position or is added.
                val editedObject = data!!.getSerializableExtra("EditClientObject") as ClassClient
                val position = data.getSerializableExtra("EditClientObjectPosition") as Int
                adapter.updateClient(position, editedObject)
            }
            else if(requestCode == 200) {
                val newClient = data!!.getSerializableExtra("EditClientObject") as ClassClient
                adapter.addClient(newClient)
            }
        }
        // Checked for every result, cancelled ones included: backing out of the add screen with no
        // clients closes this screen as well.
        if (adapter.itemCount == 0)
            finish()
    }

    override fun onResume() {
        super.onResume()
        AppUtils.hideKeyboard(this)
    }

    override fun onBackPressed() {
        // super finishes the activity without setting a result, so the caller sees a cancel.
        super.onBackPressed()
        AppUtils.hideKeyboard(this)
    }
}
