/*
 * Lets the user pick which bank detail goes on the invoice being edited, from a list the caller
 * passes in, and add or edit entries along the way. onCreate builds a BankDetailAdapter2 over that
 * list, seeded with the current InvoiceState.bankDetails, and wires the add, item-edit and back
 * controls. Add and edit launch AddEditBankDetailActivity with request codes 200 and 100.
 * onActivityResult puts the returned object into the adapter, and after an edit also into
 * InvoiceState when the ids match. Leaving through either back path copies the adapter's selection
 * into InvoiceState.bankDetails and returns RESULT_OK.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppUtils
import app.common.InvoiceState
import app.invoice.adapter.BankDetailAdapter2
import app.util.setupBackButton
import com.garrorex.invoicemaker.R.id as ViewId
import com.garrorex.invoicemaker.adddata.AddEditBankDetailActivity
import com.garrorex.invoicemaker.classes.ClassBankDetail
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.invoice.maker.generator.R
import io.paperdb.Paper

class BankDetailListInvoiceActivity : AppCompatActivity() {

    lateinit var adapterDetail: BankDetailAdapter2
    /**
     * Elapsed-realtime time of the last accepted tap, shared by the back, add and item handlers,
     * so a tap on one blocks the others until R.integer.click_time milliseconds have passed.
     */
    var lastClickTime: Long = 0

    /**
     * InvoiceState.company must be non-null or the !! throws; request code 200 routes the new
     * entry to addItemAtTop in onActivityResult.
     */
    private fun openAddEditBankDetail() {
        val intent = Intent(baseContext, AddEditBankDetailActivity::class.java)
        intent.putExtra(AppUtils.activityTypeKey, AppUtils.addInvoiceValue)
        intent.putExtra(AppUtils.selectedCompanyIdKey, InvoiceState.company!!.id)
        intent.putExtra(AppUtils.selectedCompanyNameKey, InvoiceState.company!!.name)
        startActivityForResult(intent, 200)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {

                // On RESULT_OK, data is assumed non-null and to carry the edited object and the
                // position it was launched with; the position comes back as a boxed Integer, which
                // the serializable getter can read.
                val editedObject = data!!.getSerializableExtra(AppUtils.editBankDetailKey) as ClassBankDetail
                val position = data.getSerializableExtra(AppUtils.editBankDetailPositionKey) as Int

                adapterDetail.updateBankDetail(position, editedObject)

                Log.e("BankDetailEdit1","C")

                // If the invoice's current bank detail has the same id as the edited one, its
                // fields are refreshed in place, so the invoice does not keep the old values.
                InvoiceState.bankDetails?.let {
                    Log.e("BankDetailEdit1","A")
                    if (it.id == editedObject.id) {
                        Log.e("BankDetailEdit1","B")

                        Log.e("BankDetailEdit1", "" + editedObject.accountTitle)
                        Log.e("BankDetailEdit1", "id ${editedObject.id}")
                        InvoiceState.bankDetails?.initialize(editedObject)

                    }
                }
            } else if (requestCode == 200) {
                val newObject = data!!.getSerializableExtra(AppUtils.newBankDetailKey) as ClassBankDetail
                adapterDetail.addItemAtTop(newObject)
            }
        }
        // Runs for every result, cancelled ones included: if the list opened empty and the user
        // backs out of the add screen, there are zero items and this screen closes too.
        if (adapterDetail.itemCount == 0)
            finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppUtils.hideKeyboard(this)

        // A fresh object is created when none exists, so the safe-call initialize below has
        // something to copy the selection into.
        if (InvoiceState.bankDetails == null) {
            InvoiceState.bankDetails = ClassBankDetail()
        }
        Log.e("BankDetailEdit1", "" + adapterDetail.getSelectedBankDetail().accountTitle)
        Log.e("BankDetailEdit1", "id ${adapterDetail.getSelectedBankDetail().id}")
        InvoiceState.bankDetails?.initialize(adapterDetail.getSelectedBankDetail())


        setResult(RESULT_OK)
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_detail_list_invoice)

        AppUtils.logFirebaseEvent(getString(R.string.event_bankdetails_invoice_actv_s_view), applicationContext)

        LoaderDialog(this@BankDetailListInvoiceActivity)

        setupBackButton(findViewById<ImageView>(ViewId.bankDetailListInvoiceBackImage))

        Paper.init(applicationContext)


        // The cast throws if the caller left this extra out or passed another type.
        val bankDetails = intent.getSerializableExtra(AppUtils.bankDetailArrayKey) as ArrayList<ClassBankDetail>


        if (bankDetails.isEmpty())
            // adapterDetail is not yet assigned here, but the launched screen's result is
            // delivered only after onCreate returns, by which point it is.
            openAddEditBankDetail()


        findViewById<RelativeLayout>(ViewId.bankDetailListInvoiceBack).setOnClickListener {
            // Debounce: with a threshold of 500 ms, taps at 0 ms and 300 ms run the handler once.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this)

                if (InvoiceState.bankDetails == null) {
                    InvoiceState.bankDetails = ClassBankDetail()
                }

                Log.e("BankDetailEdit1", "id ${adapterDetail.getSelectedBankDetail().id}")
                Log.e("BankDetailEdit1", "" + adapterDetail.getSelectedBankDetail().accountTitle)
                InvoiceState.bankDetails?.initialize(adapterDetail.getSelectedBankDetail())

                setResult(RESULT_OK)
                finish()
            }
        }

        // The invoice's current bank detail is passed as is and may still be null here.
        adapterDetail = BankDetailAdapter2(this@BankDetailListInvoiceActivity, bankDetails, InvoiceState.bankDetails)
        findViewById<RecyclerView>(ViewId.bankDetailListInvoiceRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewId.bankDetailListInvoiceRecyclerView).adapter = adapterDetail


        findViewById<RelativeLayout>(ViewId.bankDetailListInvoiceAdd).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                openAddEditBankDetail()
            }
        }

        adapterDetail.setClickListener(object : BankDetailAdapter2.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {

                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()

                    // The position sent here is read back in onActivityResult to replace that same
                    // row.
                    val intent = Intent(baseContext, AddEditBankDetailActivity::class.java)
                    intent.putExtra(AppUtils.activityTypeKey, AppUtils.editInvoiceValue)
                    intent.putExtra(AppUtils.editBankDetailKey, adapterDetail.getBankDetailAt(position))
                    intent.putExtra(AppUtils.editBankDetailPositionKey, position)
                    intent.putExtra(AppUtils.selectedCompanyIdKey, InvoiceState.company!!.id)
                    intent.putExtra(AppUtils.selectedCompanyNameKey, InvoiceState.company!!.name)
                    startActivityForResult(intent, 100)
                }
            }

        })


    }

    override fun onResume() {
        super.onResume()
        AppUtils.hideKeyboard(this)
    }
}
