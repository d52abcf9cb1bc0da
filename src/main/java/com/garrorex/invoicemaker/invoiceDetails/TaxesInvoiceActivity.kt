/*
 * Lets the user pick which taxes apply, for the invoice itself or for a ship-to or item entry,
 * from a list passed in the launching intent. onCreate reads the tax list, the selected ids and
 * the ActivityType extra, binds them to a TaxAdapter2, and opens the add screen at once if the
 * list is empty. The add and edit screens report back through onActivityResult under request codes
 * 5000 and 6000, which insert or replace adapter rows. On Done, ActivityType decides whether the
 * selection replaces the taxes in InvoiceState or is returned in the result intent.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.invoice.adapter.TaxAdapter2
import app.common.AppMode
import app.common.AppUtils
import app.common.InvoiceState
import app.database.AppDatabaseProvider
import app.util.tintView
import com.garrorex.invoicemaker.R.id
import com.garrorex.invoicemaker.classes.BaseFire
import com.garrorex.invoicemaker.classes.ClassTax
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.invoice.maker.generator.R

class TaxesInvoiceActivity : AppCompatActivity() {
    /**
     * Time of the last accepted tap, in elapsedRealtime milliseconds. The back, done, add and row
     * edit handlers all share it, so one accepted tap blocks every one of them until the threshold
     * passes.
     */
    var lastClickTime: kotlin.Long = 0
    lateinit var adapter: TaxAdapter2
    lateinit var builderNoTax: AlertDialog.Builder
    lateinit var activityType: String

    /**
     * Opens the add-tax screen and passes activityType along. The result comes back in
     * onActivityResult under request code 5000, so activityType must be set before this runs.
     */
    fun launchAddTax() {
        val intent = Intent(this, AddTaxInvoiceActivity::class.java)
        intent.putExtra("ActivityType", activityType)
        startActivityForResult(intent, 5000)
    }

    /**
     * Builds the no-tax-selected dialog as non-cancelable, with an OK button that just cancels it,
     * and keeps the builder in builderNoTax.
     */
    fun showNoTaxDialog() {
        builderNoTax = AlertDialog.Builder(this)
        builderNoTax.setTitle(getString(R.string.str_no_tax_selected))
            .setMessage(getString(R.string.no_tax_selected_statement))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.str_ok), CancelClickListener.CANCEL_LISTENER)
        builderNoTax.create()
    }



    /**
     * Replaces the invoice's taxes with the adapter's selected rows, then recalculates the total.
     * Both branches clear first, so selecting none leaves the invoice with no taxes, and selecting
     * two of five leaves exactly those two.
     */
    fun saveTaxes() {
        val taxSelected: ArrayList<ClassTax> = adapter.getSelectedTaxes()!!
        if (taxSelected.size == 0) {
            InvoiceState.getTaxes()!!.clear()
            InvoiceState.recalculateTotal()
        } else {
            InvoiceState.getTaxes()!!.clear()
            InvoiceState.getTaxes()!!.addAll(taxSelected)
            InvoiceState.recalculateTotal()
        }
    }

    /**
     * Request 5000 inserts the new tax at the top of the list, and 6000 replaces the row at the
     * returned position. Any other code, or a result that is not OK, changes no rows.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 5000) {
                val classTax = data!!.getSerializableExtra("newInvoiceTaxObject") as ClassTax
                adapter.addTax(0, classTax)
                adapter.notifyDataSetChanged()
            } else if (requestCode == 6000) {
                val classTax = data!!.getSerializableExtra("editTaxObject") as ClassTax
                val position = data.getSerializableExtra("editTaxObjectPosition") as Int
                adapter.updateTax(position, classTax)
            }
        }
        // Runs after every result, including a cancelled one. If the add screen was opened because
        // the passed list was empty and the user backs out, itemCount is 0 and this screen closes
        // too.
        if (adapter.itemCount == 0) {
            finish()
        }
    }

    /**
     * Recalculates the total and reports RESULT_OK even on back. It does not call saveTaxes, so
     * selection changes made here are not written to InvoiceState.
     */
    override fun onBackPressed() {
        InvoiceState.recalculateTotal()
        AppUtils.hideKeyboard(this)
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taxes_invoice)
        AppUtils.logFirebaseEvent(getString(R.string.event_taxes_invoice_actv_s_view), applicationContext)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        LoaderDialog(this)

        //tint the View
        val imageView = findViewById<ImageView>(id.taxesInvoiceBackImage)
        tintView(imageView)

        run {
            AlertDialog.Builder(this)

            //Create no Tax selected Dialog Builder
            showNoTaxDialog()
        }
        AppDatabaseProvider.getDatabase(this)

        //get tax array and selected tax ids from the intent
        val taxArray = getIntent().getSerializableExtra("TaxArray") as ArrayList<ClassTax>
        val selectedTaxIdArray = getIntent().getSerializableExtra("SelectedTaxArray") as ArrayList<Int>

        //get the activity from where this activity is launched
        activityType = getIntent().getSerializableExtra("ActivityType") as String

        adapter = TaxAdapter2(this, taxArray, selectedTaxIdArray)

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(id.taxesInvoiceRecyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(id.taxesInvoiceRecyclerView).adapter = adapter
        // An empty list opens the add screen straight away; onActivityResult then closes this
        // screen if nothing was added.
        if (!taxArray.isEmpty()) {
            adapter.setTaxList(taxArray)
            adapter.notifyDataSetChanged()
        } else {
            launchAddTax()
        }

        //back button of the top bar
        findViewById<RelativeLayout>(id.taxesInvoiceBack).setOnClickListener(View.OnClickListener {
            val threshold: Int = resources.getInteger(R.integer.click_time)

            val elapsedRealtime = SystemClock.elapsedRealtime()
            // A tap counts only if more than click_time milliseconds have passed since the last
            // accepted one. With a threshold of 500, taps at 1000 and 1300 ms accept only the
            // first.
            if (elapsedRealtime - lastClickTime > threshold) {
                lastClickTime = SystemClock.elapsedRealtime()
                InvoiceState.recalculateTotal()
                setResult(RESULT_OK)
                AppUtils.hideKeyboard(this@TaxesInvoiceActivity)
                finish()
            }
        })

        //done button of the top bar
        findViewById<RelativeLayout>(id.taxesInvoiceDone).setOnClickListener(View.OnClickListener {
            val threshold: Int = resources.getInteger(R.integer.click_time)

            val elapsedRealtime = SystemClock.elapsedRealtime()
            if (elapsedRealtime - lastClickTime > threshold) {
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this@TaxesInvoiceActivity)


                // invoicetaxes writes the selection into InvoiceState, while shiptotaxes and
                // itemtaxes return the list in the result intent and leave InvoiceState untouched.
                // Any other value, or an app mode that is neither invoice nor estimate, leaves the
                // screen open.
                if (activityType == "invoicetaxes") {
                    if (AppMode.currentMode() == AppMode.invoiceMode()) {
                        saveTaxes()
                        setResult(RESULT_OK)
                        finish()
                    } else if (AppMode.currentMode() == AppMode.estimateMode()) {
                        saveTaxes()
                        setResult(RESULT_OK)
                        finish()
                    }
                } else if (activityType == "shiptotaxes") {
                    val intent = Intent()
                    intent.putExtra("shiptoTaxArray", adapter.getSelectedTaxes())
                    setResult(RESULT_OK, intent)
                    finish()
                } else if (activityType == "itemtaxes") {
                    val intent = Intent()
                    intent.putExtra("itemTaxArray", adapter.getSelectedTaxes())
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        })

        //add new Tax button
        findViewById<RelativeLayout>(id.taxesInvoiceAdd).setOnClickListener(View.OnClickListener {
            val threshold: Int = resources.getInteger(R.integer.click_time)

            val elapsedRealtime = SystemClock.elapsedRealtime()
            if (elapsedRealtime - lastClickTime > threshold) {
                lastClickTime = SystemClock.elapsedRealtime()
                launchAddTax()
            }
        })

        adapter.setOnEditClickListener(object : TaxAdapter2.OnTaxEditListener {
            override fun onEditClick(view: View, position: Int) {
                val threshold: Int = resources.getInteger(R.integer.click_time)

                if (SystemClock.elapsedRealtime() - lastClickTime > threshold) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    val intent = Intent(getBaseContext(), EditTaxInvoiceActivity::class.java)

                    // Checks by id whether the tapped tax is already one of the invoice's taxes,
                    // and sends that to the edit screen as IsTaxSelected. Duplicate ids in
                    // InvoiceState still give just true.
                    val selectedTax: BaseFire = adapter.getTax(position)
                    // check whether the edited tax is one of the invoice's taxes
                    var isTaxSelected = false
                    for (selectedTaxId in InvoiceState.getTaxes()!!) {
                        if (selectedTaxId.getId() == selectedTax.getId()) {
                            if (!isTaxSelected) isTaxSelected = true
                        }
                    }

                    intent.putExtra("editTaxObject", selectedTax)
                    intent.putExtra("editTaxObjectPosition", position)
                    intent.putExtra("ActivityType", activityType)
                    intent.putExtra("IsTaxSelected", isTaxSelected)
                    startActivityForResult(intent, 6000)
                }
            }
        })

        adapter.setOnDeleteClickListener(EmptyTaxItemListener())
    }

    public override fun onResume() {
        super.onResume()
        AppUtils.hideKeyboard(this)
    }
}
