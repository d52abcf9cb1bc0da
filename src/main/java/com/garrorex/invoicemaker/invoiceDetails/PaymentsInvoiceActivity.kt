/*
 * Shows the payments of the invoice held in InvoiceState, lets the user add, edit and delete them,
 * and keeps the total, paid and balance-due labels up to date. Adding opens AddPaymentActivity
 * with request code 10. Editing uses request code 20, and a bank-transfer payment first gets a
 * bank detail list, from the server in online mode or from the Room database offline. Results
 * return through onActivityResult, which updates both the adapter and
 * InvoiceState.payment.payments, recalculates the total and redraws the summary. The back, add and
 * item click handlers share lastClickTime as a debounce.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.invoice.maker.generator.R
import com.garrorex.invoicemaker.classes.ClassBankDetail
import com.garrorex.invoicemaker.classes.ClassPayments
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroBankDetailsList
import com.garrorex.invoicemaker.roomDatabase.RoomDB

import app.invoice.adapter.PaymentAdapter
import app.util.asDouble
import app.util.adjustBackIcon
import app.common.AppMode
import app.common.AppUtils as CommonClass
import app.common.InvoiceState
import app.common.ServerMessages
import app.network.APIInterface
import app.network.APIClient
import app.database.AppDatabaseProvider

import io.paperdb.Paper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each change to the payments is applied both to the adapter and to InvoiceState.payment.payments,
 * and then InvoiceState.recalculateTotal and updateSummaryViews run so the labels match the list.
 */
class PaymentsInvoiceActivity : AppCompatActivity() {

    private  lateinit var apiInterface: APIInterface
    private  lateinit var dbLocal: RoomDB
    lateinit var adapter: PaymentAdapter
    /**
     * Shared debounce stamp in elapsedRealtime milliseconds: a tap counts only if more than
     * R.integer.click_time ms have passed since the last tap that counted. With a click_time of
     * 1000 and a tap counted at 5000, a tap at 5600 is ignored and a tap at 6100 is handled.
     */
    var lastClickTime: Long = 0
    /**
     * Nullable and used only through safe calls, so showLoader and hideLoader do nothing until
     * onCreate assigns it.
     */
    private var loaderDialog:LoaderDialog? = null
    private lateinit var builderDeletePayment: AlertDialog.Builder
    lateinit var alertDeletePayment: AlertDialog
    /**
     * Adapter position picked for deletion; the delete listener sets it before the dialog is
     * shown, and the yes button reads it with !!.
     */
    var editPosition:Int? = null



    //1. On Create method
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_payments_invoice)

        //initialize local database
        dbLocal= AppDatabaseProvider.getDatabase(this)

        // log screen view event
        val event = getString(R.string.event_payments_invoice_actv_s_view)
        CommonClass.logFirebaseEvent(event, applicationContext)

        apiInterface = APIClient.getClient().create(APIInterface::class.java)
        loaderDialog= LoaderDialog(this)


        // Built here so alertDeletePayment is initialised; the yes-button lambda reads adapter
        // only when pressed, by which time adapter has been assigned below.
        setupDeleteDialog()


        val imgBack = findViewById<ImageView>(com.garrorex.invoicemaker.R.id.paymentsInvoiceBackImage)
        imgBack.adjustBackIcon()
        // unused builder instance
        AlertDialog.Builder(this)



        // Needs InvoiceState.currency and InvoiceState.payment to be set before this screen opens,
        // because updateSummaryViews reads both with !!.
        updateSummaryViews()




        //create a Recycler view
        val recycler = findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.paymentsInvoiceRecyclerView)
        recycler.layoutManager = LinearLayoutManager(this)

        // The adapter gets InvoiceState's own payments list rather than a new list.
        val paymentList = InvoiceState.payment!!.payments
        adapter = PaymentAdapter(this, paymentList)

        recycler.adapter= adapter

        //on click listener for go back
        val linBack = findViewById<RelativeLayout>(com.garrorex.invoicemaker.R.id.paymentsInvoiceBack)
        linBack.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {

                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    // Good
                    // record the time of event occurrence
                    lastClickTime = SystemClock.elapsedRealtime()

                    CommonClass.hideKeyboard(this@PaymentsInvoiceActivity)
                    // Returns RESULT_OK whether or not any payment changed.
                    setResult(Activity.RESULT_OK)


                    finish()
                } else {
                    // Bad
                }
            }

        })

        //on click listener for go to add new payment screen
        val linAdd = findViewById<RelativeLayout>(com.garrorex.invoicemaker.R.id.paymentsInvoiceAdd)
        linAdd.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    // Good
                    // record the time of event occurrence
                    lastClickTime = SystemClock.elapsedRealtime()
                    val intent: Intent = Intent(this@PaymentsInvoiceActivity, AddPaymentActivity::class.java)
                    // Request code 10 and position -2, which is not a list index, mark this as the
                    // add flow; the edit flow sends a real position with request code 20.
                    intent.putExtra("EditPaymentObjectPosition", -2)
                    startActivityForResult(intent, 10)


                } else {
                    // Bad
                }
            }

        })

        //on click listener for recycler view containing payments
        adapter.setItemClickListener(object : PaymentAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    // Good
                    // record the time of event occurrence
                    lastClickTime = SystemClock.elapsedRealtime()


                    val payment = adapter.getPayment(position)
                    // The method is compared both to "3" and to the localized bank-transfer
                    // string, so either stored form matches; only these payments need bank
                    // details, and any other method opens the edit screen with a null list.
                    if(payment.method == "3" || payment.method == getString(R.string.str_payment_bank_transfer)){
                        // If the mode is neither online nor offline, a tap on a bank-transfer
                        // payment does nothing.
                        if(AppMode.current() == AppMode.online()){
                            showLoader()
                            // The loader is shown before the connectivity check; if the server is
                            // not available it is hidden and no screen opens, otherwise
                            // fetchBankDetails continues with the loader still up.
                            ServerMessages.sharedInstance.checkConnectivity(this@PaymentsInvoiceActivity, getString(R.string.str_ping_bankdetail_info_paymentsinvoiceactv)){ flag ->
                                if (flag == CommonClass.serverAvailableKey) {
                                    fetchBankDetails(payment, position)
                                } else {
                                    hideLoader()
                                }
                            }
                        }else if (AppMode.current() == AppMode.offline()) {
                            editPaymentLocally(payment, position)
                        }

                    }else{
                        openAddPaymentScreen(payment, position, null)
                    }

                } else {
                    // Bad
                }
            }

            override fun onItemLongClick(view: View, position: Int) {
            //nothing to do here...
            }

        })

        adapter.setItemDeleteListener(object : PaymentAdapter.ItemDeleteListener{
            override fun onDeleteClick(position: Int)
            {
                // The position goes into a field because the dialog's yes button reads it later,
                // not at the moment the listener fires.
                editPosition = position
                setupDeleteDialog()
                alertDeletePayment.show()
            }

        })




    }

    /**
     * Rebuilds the delete confirmation dialog. Yes removes the entry at editPosition from the
     * adapter, copies the adapter's remaining payments into InvoiceState so the total is computed
     * from them, then recalculates and redraws. The dialog is not cancelable, so only yes or no
     * closes it.
     */
    fun setupDeleteDialog() {
        builderDeletePayment= AlertDialog.Builder(this)
        builderDeletePayment.setTitle(getString(R.string.str_alert))
        builderDeletePayment.setMessage(getString(R.string.str_are_you_sure_to_delete_payment))
        builderDeletePayment.setCancelable(false)
        builderDeletePayment.setPositiveButton(getString(R.string.str_yes_normal)) { dialogInterface, i ->
            adapter.removePayment(editPosition!!)


            // Clearing and refilling copies the list after the removal, so InvoiceState holds
            // exactly what the adapter shows.
            InvoiceState.payment!!.payments.clear()
            InvoiceState.payment!!.payments.addAll(adapter.payments)

            InvoiceState.recalculateTotal()
            updateSummaryViews()
        }

        //dismiss the dialog on "no"
        builderDeletePayment.setNegativeButton(getString(R.string.str_no_normal)) { dialogInterface, i ->
            dialogInterface.dismiss()
        }

        alertDeletePayment = builderDeletePayment.create()
    }





    //executed on resume
    protected override fun onResume() {
        super.onResume()

        //hides keyboard
        CommonClass.hideKeyboard(this)
    }

    /**
     * Paid is derived as grand total minus due, and balance is the due amount. For a grand total
     * of 500 and due of 120, the labels read total 500, paid 380 and balance 120, each prefixed
     * with the currency symbol and formatted by ServerMessages.formatAmount.
     */
    private fun updateSummaryViews() {
        val symbol = InvoiceState.currency!!.symbol
        val total = InvoiceState.payment!!.grandTotal
        total.asDouble()
        findViewById<TextView>(com.garrorex.invoicemaker.R.id.paymentsInvoiceTotal)
            .text = "$symbol ${ServerMessages.formatAmount(total)}"
        val grandTotal = InvoiceState.payment!!.grandTotal
        grandTotal.asDouble()
        val due = InvoiceState.payment!!.due
        due.asDouble()
        val paid = (grandTotal - due)
        findViewById<TextView>(com.garrorex.invoicemaker.R.id.paymentsInvoicePaid)
            .text = "$symbol ${ServerMessages.formatAmount(paid)}"
        val balance = InvoiceState.payment!!.due
        balance.asDouble()
        findViewById<TextView>(com.garrorex.invoicemaker.R.id.paymentsInvoiceBalenceDue)
            .text = "$symbol ${ServerMessages.formatAmount(balance)}"
    }

    /**
     * Online path for editing a bank-transfer payment. Builds the JSON request body by string
     * concatenation from the stored user id and the current company id, then enqueues the call;
     * the callback either opens the edit screen with the active banks or hides the loader and
     * reports an error.
     */
    private fun fetchBankDetails(
        payment: ClassPayments,
        position: Int
    ) {
        showLoader()
        val userId =  Paper.book().read<String>(CommonClass.PaperDBUserID)
        // Integer.parseInt throws NumberFormatException if the stored id is null or not numeric,
        // and nothing here catches it.
        val finalUserId: Int =  Integer.parseInt(userId)

        //SET PARAMETERS AS STRING...
        val myApiString =
            ("{\"token\":\"" + CommonClass.blankText + "\","
                    + "\"user_id\":" + finalUserId + ","
                    + "\"company_id\":" + InvoiceState.company!!.id + "}")

        // the token is masked in the log
        Log.d("myAPIResult", myApiString.replace("\"token\":\"" + CommonClass.blankText + "\"", "\"token\":\"***\""))
        apiInterface.listBankDetails(myApiString).enqueue(object :
            Callback<RetroBankDetailsList?> {
            override fun onResponse(
                call: Call<RetroBankDetailsList?>,
                response: Response<RetroBankDetailsList?>
            ) {
                if (response.isSuccessful()) {
                    val mainListResponse: RetroBankDetailsList? = response.body()
                    Log.d(
                        "myAPIResult",
                        mainListResponse!!.resposeCode + ", " + mainListResponse.responseMessage
                    )

                    // Both 200 and 116 are handled as a usable list; any other code is reported
                    // with requestCode5 and the received code.
                    if (mainListResponse.resposeCode
                            .equals("200") || mainListResponse.resposeCode.equals("116")
                    ) {
                        val bankDetails = mainListResponse.responseData

                        val filteredBankDetails = ArrayList<ClassBankDetail>()

                        // A null responseData still opens the edit screen, just with an empty bank
                        // list.
                        if (bankDetails != null) {
                            for (bank in bankDetails) {
                                //check if active
                                if (bank.bankStatus == 1) {
                                    bank.setIdVariable()
                                    filteredBankDetails.add(bank)
                                }
                            }
                        }

                        openAddPaymentScreen(payment, position, filteredBankDetails)
                        hideLoader()
                    } else {
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            CommonClass.requestCode5,
                            this@PaymentsInvoiceActivity,
                            getString(R.string.str_bankdetail_list_addpaymentactv),
                            mainListResponse.resposeCode
                        )
                    }
                } else {
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode4,
                        this@PaymentsInvoiceActivity,
                        getString(R.string.str_bankdetail_list_addpaymentactv)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(
                call: Call<RetroBankDetailsList?>,
                t: Throwable
            ) {
                hideLoader()
                // A cancelled call only hides the loader, while any other failure is reported with
                // requestCode1 and the exception message.
                if (call.isCanceled()) {
                } else {
                    ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode1,
                        this@PaymentsInvoiceActivity,
                        getString(R.string.str_bankdetail_list_addpaymentactv),
                        t.message
                    )
                }
            }
        })
    }

    /**
     * Offline path for editing a bank-transfer payment: loads every bank detail stored for the
     * current company, without the bankStatus filter used online, and opens the edit screen with
     * them. On an exception a toast is shown and the edit screen does not open.
     */
    fun editPaymentLocally(
        payment: ClassPayments,
        position: Int
    ) {
        showLoader()
        try {
            val bankDetails: ArrayList<ClassBankDetail> = ArrayList(
                dbLocal.bankDetailDao()
                    .getByCompany(InvoiceState.company!!.id)
            )
            openAddPaymentScreen(payment, position, bankDetails)
            hideLoader()
        } catch (e: Exception) {
            Toast.makeText(applicationContext,"" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    fun showLoader() {
        loaderDialog?.showDialog()
    }

    fun hideLoader() {
        loaderDialog?.dismissDialog()
    }

    /**
     * Starts the edit screen with request code 20, passing the payment, its list position and the
     * bank list, which is null for payments that are not bank transfers. The position is expected
     * back in the result so the same entry can be replaced.
     */
    fun openAddPaymentScreen(
        payment: ClassPayments,
        position: Int,
        bankDetails: ArrayList<ClassBankDetail>?
    ) {
        val intent: Intent = Intent(this, AddPaymentActivity::class.java)
        intent.putExtra(CommonClass.bankDetailArrayKey, bankDetails)
        intent.putExtra("EditPaymentObject", payment)
        intent.putExtra("EditPaymentObjectPosition", position)
        startActivityForResult(intent, 20)
    }



    /**
     * Applies a returned payment only in online or offline mode. "add" appends to both the adapter
     * and InvoiceState, and "edit" replaces the entry at position in both, so position must be
     * non-null for edits. Any other action string changes no entry but still recalculates and
     * redraws.
     */
    private fun applyPaymentResult(action: String, payment: ClassPayments, position: Int?) {
        if (AppMode.current() ==  AppMode.offline() || AppMode.current() == AppMode.online()) {
            when (action) {
                "add" -> {
                    adapter.addPayment(payment)
                    InvoiceState.payment!!.payments.add(payment)
                }
                "edit" -> {
                    adapter.updatePayment(position!!, payment)
                    InvoiceState.payment!!.payments[position] = payment
                }
            }

            InvoiceState.recalculateTotal()
            updateSummaryViews()
        }
    }

    /**
     * Only RESULT_OK results are handled, and the returned intent must not be null. Request code
     * 10 adds the returned payment, and request code 20 replaces the entry at the position sent
     * back as PaymentObjectPosition.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                val payment = intent!!.getSerializableExtra("PaymentObject") as ClassPayments
                applyPaymentResult("add", payment, null)
            } else if (requestCode == 20) {
                val payment = intent!!.getSerializableExtra("PaymentObject") as ClassPayments
                val position = intent.getSerializableExtra("PaymentObjectPosition") as Int
                applyPaymentResult("edit", payment, position)
            }
        }
    }

    /**
     * Same result as the back button, but with no debounce check.
     */
    override fun onBackPressed() {
        CommonClass.hideKeyboard(this)
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }



}
