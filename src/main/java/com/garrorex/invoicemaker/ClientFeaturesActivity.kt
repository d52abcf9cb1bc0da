/*
 * Shows one client, passed in by intent, with actions to edit that client, open a per-currency
 * paid/unpaid report, or open an account statement. The report and statement each have two paths.
 * When AppMode.currentMode equals requiredMode, the code reads invoices from the local Room
 * database on the calling thread. Otherwise it first checks connectivity, then sends a JSON string
 * to the server through Retrofit and builds the same objects from the reply. Each path ends by
 * starting ClientReportActivity with a PieChartData list or ClientStatementActivity with a
 * ClientStatement. An edited client comes back through onActivityResult and is returned to the
 * caller when this screen closes.
 */
package com.garrorex.invoicemaker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.util.asDouble
import app.util.parseDateTime
import app.util.styleView
import app.common.AppMode
import app.common.AppUtils as CommonClass
import app.common.InvoiceState as StaticInvoice
import app.common.ServerMessages
import app.network.APIInterface
import app.network.APIClient
import app.database.AppDatabaseProvider
import com.garrorex.invoicemaker.classes.ClassClient
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.ClassCurrency
import com.garrorex.invoicemaker.classes.ClassPayments
import com.garrorex.invoicemaker.classes.ClientStatement
import com.garrorex.invoicemaker.classes.PieChartData
import com.garrorex.invoicemaker.classes.StatementPayment
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.editdata.EditClientActivity
import com.garrorex.invoicemaker.retrofitModel.RetroClientPaymentResponce
import com.garrorex.invoicemaker.retrofitModel.RetroStatementInvoiceData
import com.garrorex.invoicemaker.retrofitModel.RetroStatementPayment
import com.garrorex.invoicemaker.retrofitModel.RetroStatementResponce
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ClientFeaturesActivity : AppCompatActivity() {
    /**
     * Nullable, and reached only through safe calls in showLoader and hideLoader, so both do
     * nothing until onCreate assigns the dialog.
     */
    var loader: LoaderDialog? = null

    lateinit var dbLocal: RoomDB

    //For server
    lateinit var apiInterface: APIInterface
    /**
     * Holds the payments request while it is in flight; every callback branch in
     * fetchClientPayments sets it back to null.
     */
    var clientPaymentCall: Call<RetroClientPaymentResponce>? = null
    /**
     * Holds the statement request while it is in flight; every callback branch in
     * fetchClientStatement sets it back to null.
     */
    var statementCall: Call<RetroStatementResponce>? = null

    lateinit var clientObject: ClassClient
    lateinit var selectedCompany: ClassCompany
    /**
     * Stays -1 until onCreate reads the position extra; it is returned to the caller unchanged
     * unless an edit result replaces it.
     */
    var clientPosition:Int=-1

    /**
     * Returns the current client and position to the starting activity as RESULT_OK. Both values
     * may have been replaced by onActivityResult after an edit.
     */
    fun setResultAndFinish(){
        val resultIntent = Intent()
        resultIntent.putExtra("editClientObject", clientObject)
        resultIntent.putExtra("editClientObjectPosition",clientPosition)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }
    /**
     * Groups the client's local invoices by currency numeric code, summing paid amounts (grand
     * total minus due) and due amounts. Example: two invoices in one currency with totals 100 and
     * 50 and dues 30 and 0 give paid 120 and unpaid 30. Any exception, including a failed !! on a
     * null currency or paid field, hides the loader and shows a toast instead.
     */
    fun buildClientReport(companyId:Int, clientId:Int,clientName:String){
        showLoader()
        try {
            val invoices = dbLocal.invoiceDao().invoicesForClient(companyId, clientId)

            val reportMap = HashMap<String, PieChartData>()
            for (invoice in invoices) {
                // The cast to java.util.Map is only there to call containsKey; the key is the
                // currency numericCode.
                if ((reportMap as java.util.Map<String?,PieChartData?>?)!!.containsKey(invoice.currency!!.numericCode)) {
                    // The existing entry is changed in place, so the put below stores the same
                    // object again.
                    val data: PieChartData = reportMap[invoice.currency!!.numericCode]!!
                    data.paidValue = data.paidValue + (invoice.paid!!.grandTotal
                        .asDouble() - invoice.paid!!.due.asDouble())
                    data.unpaidValue = data.unpaidValue + invoice.paid!!.due.asDouble()
                    reportMap.put(invoice.currency!!.numericCode, data)
                } else {
                    // The first invoice in a currency creates the entry, using that invoice's
                    // currency object for the chart.
                    val data = PieChartData(
                        (invoice.paid!!.grandTotal.asDouble() - invoice.paid!!.due.asDouble()),
                        invoice.paid!!.due.asDouble(),
                        invoice.currency!!
                    )
                    reportMap.put(invoice.currency!!.numericCode, data)
                }
            }
            // HashMap values have no defined order, so the order of currencies handed to the
            // report is not fixed.
            val aList = ArrayList(reportMap.values)
            val intent = Intent(this@ClientFeaturesActivity, ClientReportActivity::class.java)
            intent.putExtra("PieChartData", aList)
            intent.putExtra("ClientName", clientName)
            startActivity(intent)
            hideLoader()
        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(this, ""+getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
            return
        }
    }
    /**
     * Called only after the connectivity check, which already showed the loader, so this method
     * does not show it again. The callbacks hide it in each of their branches.
     */
    fun fetchClientPayments(companyId:Int, clientId:Int,clientName:String){
        // The user id is stored in Paper as a String; toInt throws if it is missing or not
        // numeric.
        val userId = (Paper.book().read<Any>(CommonClass.PaperDBUserID) as String).toInt()
        // The JSON is built by concatenation; the ids are Ints, so they go in unquoted, and only
        // the token is quoted.
        val data =
            "{\"token\":\"" + CommonClass.blankText +
                    "\",\"user_id\":" + userId +
                    ",\"company_id\":" + companyId +
                    ",\"client_id\":" + clientId + "}"
        // The token is left out of the log
        Log.d("myAPIResult", "{\"user_id\":" + userId + ",\"company_id\":" + companyId + ",\"client_id\":" + clientId + "}")
        clientPaymentCall= apiInterface.getClientPayment(data)
        // enqueue runs the request in the background; Retrofit on Android delivers these callbacks
        // on the main thread, so the UI work below runs there.
        clientPaymentCall!!.enqueue(object : Callback<RetroClientPaymentResponce> {
            override fun onResponse(
                call: Call<RetroClientPaymentResponce>,
                response: Response<RetroClientPaymentResponce?>
            ) {
                // isSuccessful covers only HTTP 2xx; the body's resposeCode then chooses the
                // branch.
                if (response.isSuccessful) {
                    val responce = response.body()
                    Log.d(
                        "myAPIResult1",
                        responce!!.resposeCode + ", " + responce.responseMessage
                    )
                    when (responce.resposeCode) {
                        "inv_116" -> {
                            // inv_116 is handled as "no payments": the report still opens, with an
                            // empty list.
                            clientPaymentCall=null
                            val intent = Intent(this@ClientFeaturesActivity, ClientReportActivity::class.java)
                            intent.putExtra("PieChartData", ArrayList<PieChartData>())
                            intent.putExtra("ClientName", clientName)
                            hideLoader()
                            startActivity(intent)
                        }
                        "inv_200" -> {
                            // Uses the same per-currency grouping as buildClientReport, but
                            // amounts arrive from the server and the currency object comes from
                            // the global currencyHashMap. Nothing here catches a failure, so a bad
                            // value throws out of the callback before the loader is hidden.
                            val list = responce.responseData
                            val reportMap: HashMap<String, PieChartData> = HashMap<String, PieChartData>()
                            for (clientPayment in list) {
                                val unpaidAmount = clientPayment.dueAmmount!!.toDouble().asDouble()
                                if ((reportMap as java.util.Map<String?,PieChartData?>?)!!.containsKey(clientPayment.currencyNumericCode)) {
                                    val data: PieChartData = reportMap[clientPayment.currencyNumericCode]!!
                                    data.paidValue = data.paidValue +
                                            (clientPayment.totalAmount!!.toDouble().asDouble()
                                                    - unpaidAmount)
                                    data.unpaidValue = data.unpaidValue + unpaidAmount
                                    reportMap.put(
                                        clientPayment.currencyNumericCode!!,
                                        data
                                    )
                                } else {
                                    // The map key is the numeric code string, while the currency
                                    // lookup parses it to Int; a code missing from currencyHashMap
                                    // fails on the !!.
                                    val data = PieChartData(
                                        clientPayment.totalAmount!!.toDouble().asDouble() - unpaidAmount,
                                        unpaidAmount,
                                        StaticInvoice.currencyHashMap!![clientPayment.currencyNumericCode!!.toInt()]!!
                                    )
                                    reportMap.put(
                                        clientPayment.currencyNumericCode!!,
                                        data
                                    )
                                }
                            }
                            val aList = ArrayList(reportMap.values)
                            val intent = Intent(
                                this@ClientFeaturesActivity,
                                ClientReportActivity::class.java
                            )
                            intent.putExtra("PieChartData", aList)
                            intent.putExtra("ClientName", clientName)
                            hideLoader()
                            clientPaymentCall=null
                            startActivity(intent)
                        }
                        else -> {
                            // Any other response code is passed to reportError with requestCode5
                            // together with the code itself.
                            clientPaymentCall=null
                            hideLoader()
                            ServerMessages.sharedInstance?.reportError(CommonClass.requestCode5, this@ClientFeaturesActivity,getString(R.string.str_client_statement_clientfeatureactivity),responce.resposeCode)
                        }
                    }
                } else {
                    // A non-2xx HTTP status is reported with requestCode4 and no code, since the
                    // body is not read.
                    clientPaymentCall=null
                    hideLoader()
                    ServerMessages.sharedInstance?.reportError(CommonClass.requestCode4, this@ClientFeaturesActivity,getString(R.string.str_client_statement_clientfeatureactivity))
                }
            }

            override fun onFailure(call: Call<RetroClientPaymentResponce>, t: Throwable) {
                clientPaymentCall=null
                hideLoader()
                // A cancelled call still clears state and hides the loader but shows no error.
                if(!call.isCanceled) {
                    ServerMessages.sharedInstance?.reportError(CommonClass.requestCode1, this@ClientFeaturesActivity,getString(R.string.str_client_statement_clientfeatureactivity),t.message)
                }
            }
        })
    }
    /**
     * Builds a statement from local invoices. previousBalance sums grand totals, credits sums paid
     * parts, and totalDueBalance sums dues. Example: one invoice of 100 with due 40 and one
     * payment of 60 gives 100, 60 and 40, with a sale line of +100 and a payment line of -60.
     * Exceptions hide the loader and show a toast.
     */
    fun buildStatementLocal(companyId:Int, clientId:Int){
        showLoader()
        try {
            val invoices = dbLocal.invoiceDao().invoicesForClient(companyId, clientId)
            val statement = ClientStatement()
            statement.company = selectedCompany
            statement.client = clientObject
            // The currency starts blank and takes its name, code and symbol from the first invoice
            // only. Invoices in other currencies are still added into the same totals.
            statement.currency = ClassCurrency()
            var isFirst = true
            // The list is only created when there are invoices; with none, statementPayments keeps
            // whatever ClientStatement sets by default.
            if(!invoices.isEmpty()){
                statement.statementPayments= ArrayList()
            }
            for (invoice in invoices) {
                statement.previousBalance = statement.previousBalance + invoice.paid!!.grandTotal.asDouble()
                statement.credits = statement.credits + (invoice.paid!!.grandTotal.asDouble() - (invoice.paid!!.due.asDouble()))
                statement.totalDueBalance = statement.totalDueBalance + invoice.paid!!.due.asDouble()
                if (isFirst) {
                    isFirst = false
                    statement.currency.name = invoice.currency!!.name
                    statement.currency.code = invoice.currency!!.code
                    statement.currency.symbol = invoice.currency!!.symbol
                }
                // Each invoice adds one sale line whose charge and line total equal its grand
                // total.
                val statementPayment1 = StatementPayment()
                statementPayment1.paymentDate = invoice.invoicedate
                statementPayment1.invoiceNumber = invoice.number!!
                statementPayment1.description = getString(R.string.str_sale)
                statementPayment1.charges = invoice.paid!!.grandTotal.asDouble()
                statementPayment1.credits = 0.0
                statementPayment1.lineTotal = invoice.paid!!.grandTotal.asDouble()
                statement.statementPayments.add(statementPayment1)
                // A null payments list fails on !! and ends in the catch block, so no statement
                // opens.
                for (payment:ClassPayments in invoice.paid!!.payments!!) {
                    val statementPayment = StatementPayment()
                    statementPayment.paymentDate = payment.date
                    statementPayment.invoiceNumber = invoice.number!!
                    statementPayment.description = getString(R.string.str_payment_normal)
                    statementPayment.charges = 0.0
                    statementPayment.credits = payment.amount.asDouble()
                    // Payments carry a negative line total, so summing the line totals nets
                    // charges against payments.
                    statementPayment.lineTotal = payment.amount.asDouble().times(-1)
                    statement.statementPayments.add(statementPayment)
                }
            }
            val detailsIntent = Intent(this, ClientStatementActivity::class.java)
            detailsIntent.putExtra("ClientStatementObject", statement)
            hideLoader()
            startActivity(detailsIntent)
        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(this, ""+getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Unlike fetchClientPayments, this request sends no company id, only user and client. The
     * loader is shown by the caller.
     */
    fun fetchClientStatement(clientId:Int){
        // Same Paper user-id read as fetchClientPayments, with the same failure if the value is
        // not numeric.
        val userId = (Paper.book().read<Any>(CommonClass.PaperDBUserID) as String).toInt()
        var data =
            "{\"token\":\"" + CommonClass.blankText +
                    "\",\"user_id\":" + userId +
                    ",\"client_id\":" + clientId + "}"
        // The token is left out of the log
        Log.d("myAPIResult", "{\"user_id\":" + userId + ",\"client_id\":" + clientId + "}")
        statementCall= apiInterface.getInvoiceStatement(data)
        statementCall!!.enqueue(object : Callback<RetroStatementResponce> {
            override fun onResponse(
                call: Call<RetroStatementResponce>,
                response: Response<RetroStatementResponce?>
            ) {
                if (response.isSuccessful) {
                    val responce = response.body()
                    Log.d(
                        "myAPIResult1",
                        responce!!.resposeCode + ", " + responce.responseMessage
                    )
                    when (responce.resposeCode) {
                        "inv_116" -> {
                            statementCall=null
                            // inv_116 opens an empty statement: zero totals, a blank currency and
                            // no lines created here.
                            val statement = ClientStatement()
                            statement.company = selectedCompany
                            statement.client = clientObject
                            statement.currency = ClassCurrency()
                            val intent = Intent(
                                this@ClientFeaturesActivity,
                                ClientStatementActivity::class.java
                            )
                            intent.putExtra("ClientStatementObject", statement)
                            hideLoader()
                            startActivity(intent)
                        }
                        "inv_200" -> {
                            // Mirrors buildStatementLocal, but dates come as text to be parsed,
                            // and the currency comes from currencyHashMap by currencyId.
                            val list = responce.responseData
                            val statement = ClientStatement()
                            statement.company = selectedCompany
                            statement.client = clientObject
                            statement.currency = ClassCurrency()
                            var isFirst = true
                            if(!list.isEmpty()){
                                statement.statementPayments= ArrayList()
                            }
                            for (invoiceStatement:RetroStatementInvoiceData in list) {
                                // Total and due amounts are converted with asDouble each time they
                                // are used.
                                statement.previousBalance = statement.previousBalance + invoiceStatement.invoiceTotalAmount.asDouble()
                                statement.credits = statement.credits + (invoiceStatement.invoiceTotalAmount!!.asDouble() - invoiceStatement.invoiceDueAmount.asDouble())
                                statement.totalDueBalance = statement.totalDueBalance + invoiceStatement.invoiceDueAmount.asDouble()
                                if (isFirst) {
                                    isFirst = false
                                    // Only the first entry's currencyId sets the statement
                                    // currency; a missing map entry fails on the !! below.
                                    val currency=StaticInvoice.currencyHashMap!!.get(invoiceStatement.currencyId!!.toInt())
                                    statement.currency.name = currency!!.name
                                    statement.currency.code = currency.code
                                    statement.currency.symbol = currency.symbol
                                }
                                val statementPayment1 = StatementPayment()
                                // parseDateTime turns the server's date text into the value the
                                // statement lines store.
                                statementPayment1.paymentDate = invoiceStatement.invoiceDate.parseDateTime()
                                statementPayment1.invoiceNumber = invoiceStatement.invoiceNumber!!
                                statementPayment1.description = getString(R.string.str_sale)
                                statementPayment1.charges = invoiceStatement.invoiceTotalAmount.asDouble()
                                statementPayment1.credits = 0.0
                                statementPayment1.lineTotal = invoiceStatement.invoiceTotalAmount.asDouble()
                                statement.statementPayments.add(statementPayment1)
                                // Server entries may have no payments list; unlike the local path,
                                // that case is checked and simply adds no payment lines.
                                if(invoiceStatement.payments!=null){
                                    for (payment: RetroStatementPayment in invoiceStatement.payments!!) {
                                        val statementPayment = StatementPayment()
                                        statementPayment.paymentDate = payment.paymentDate.parseDateTime()
                                        statementPayment.invoiceNumber = invoiceStatement.invoiceNumber!!
                                        statementPayment.description = getString(R.string.str_payment_normal)
                                        statementPayment.charges = 0.0
                                        statementPayment.credits = payment.paidAmount.asDouble()
                                        statementPayment.lineTotal = payment.paidAmount.asDouble().times(-1)
                                        statement.statementPayments.add(statementPayment)
                                    }
                                }
                            }
                            // Cleared only after the whole list is processed, so an exception
                            // above leaves the field set and the loader showing.
                            statementCall=null
                            val intent = Intent(
                                this@ClientFeaturesActivity,
                                ClientStatementActivity::class.java
                            )
                            intent.putExtra("ClientStatementObject", statement)
                            hideLoader()
                            startActivity(intent)
                        }
                        else -> {
                            statementCall=null
                            hideLoader()
                            // Any other response code is reported with requestCode5 and the code
                            // itself.
                            ServerMessages.sharedInstance?.reportError(CommonClass.requestCode5, this@ClientFeaturesActivity,getString(R.string.str_client_statement_clientfeatureactivity),responce.resposeCode)
                        }
                    }
                } else {
                    // A non-2xx status is reported with requestCode4 without reading the body.
                    statementCall=null
                    hideLoader()
                    ServerMessages.sharedInstance?.reportError(CommonClass.requestCode4, this@ClientFeaturesActivity,getString(R.string.str_client_statement_clientfeatureactivity))
                }
            }

            override fun onFailure(call: Call<RetroStatementResponce>, t: Throwable) {
                statementCall=null
                hideLoader()
                // A cancelled call is cleaned up silently, without an error message.
                if(!call.isCanceled) {
                    ServerMessages.sharedInstance?.reportError(CommonClass.requestCode1, this@ClientFeaturesActivity,getString(R.string.str_client_statement_clientfeatureactivity),t.message)
                }
            }
        })
    }
    fun showLoader(){
        loader?.showDialog()
    }
    fun hideLoader(){
        loader?.dismissDialog()
    }
    /**
     * Only the edit screen's request code 10101 with RESULT_OK replaces the client and position; a
     * cancelled edit keeps the current values.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode== Activity.RESULT_OK && requestCode==10101){
            // A missing data intent or missing extra throws here, because of the !! and the
            // unchecked casts.
            clientObject= data!!.getSerializableExtra("editClientObject") as ClassClient
            clientPosition=data.getSerializableExtra("editClientObjectPosition") as Int
        }
    }

    /**
     * The result is set before the default back handling, so it is in place when the activity
     * finishes.
     */
    override fun onBackPressed() {
        setResultAndFinish()
        super.onBackPressed()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_features)
        CommonClass.logFirebaseEvent(getString(R.string.event_client_features_actv_s_view),applicationContext)
        findViewById<ImageView>(com.garrorex.invoicemaker.R.id.clientFeaturesBackImage).styleView()
        FirebaseAnalytics.getInstance(this).logEvent(getString(R.string.event_client_features_screen_view),Bundle())

        findViewById<ImageView>(com.garrorex.invoicemaker.R.id.clientFeaturesBackImage).styleView()
        // Must be created before any button can call showLoader, or the loader calls silently do
        // nothing.
        loader = LoaderDialog(this)

        // Paper is initialised here, before the fetch methods read the user id from it.
        Paper.init(this)
        // The Retrofit service and the Room database are set up once per activity and used by the
        // fetch and build methods.
        apiInterface= APIClient.getClient().create(APIInterface::class.java)
        dbLocal = AppDatabaseProvider.getDatabase(this)
        clientObject= intent.getSerializableExtra("ClientEditObject") as ClassClient
        clientPosition=intent.getSerializableExtra("ClientEditObjectPosition") as Int
        selectedCompany=intent.getSerializableExtra("SelectedCompany") as ClassCompany
        // The back control returns the same result as the system back press.
        findViewById<RelativeLayout>(com.garrorex.invoicemaker.R.id.clientFeaturesBack).setOnClickListener {
            setResultAndFinish()
        }
        findViewById<ImageView>(com.garrorex.invoicemaker.R.id.clientFeaturesEditInfo).setOnClickListener {
            val intent=Intent(this,EditClientActivity::class.java)
            intent.putExtra("ClientEditObject",clientObject)
            intent.putExtra("ClientEditObjectPosition",clientPosition)
            intent.putExtra("SelectedCompany",selectedCompany)
            // Request code 10101 must match the check in onActivityResult.
            startActivityForResult(intent,10101)
        }
        // Builds from the local database in the matching mode, else pings the server first
        findViewById<ImageView>(com.garrorex.invoicemaker.R.id.clientFeaturesReports).setOnClickListener {
            if(AppMode.currentMode==AppMode.requiredMode){
                buildClientReport(selectedCompany.id,clientObject.id,clientObject.name!!)
            }else {
                // The loader is shown before the ping. If the server is not available it is hidden
                // here; if it is available, it stays up until the fetch callback hides it.
                showLoader()
                ServerMessages.sharedInstance?.checkConnectivity(this,getString(R.string.ping_client_report_clientFeaturesActivity)) {
                    if (it == CommonClass.serverAvailableKey) {
                        fetchClientPayments(selectedCompany.id, clientObject.id, clientObject.name!!)
                    } else {
                        hideLoader()
                    }
                }
            }
        }
        // Follows the same mode and connectivity split as the report button, but builds a
        // statement instead.
        findViewById<ImageView>(com.garrorex.invoicemaker.R.id.clientFeaturesStatement).setOnClickListener {
            if(AppMode.currentMode==AppMode.requiredMode){
                // The local build takes the company and client ids; the server request below takes
                // only the client id.
                buildStatementLocal(selectedCompany.id,clientObject.id)
            }else {
                showLoader()
                ServerMessages.sharedInstance?.checkConnectivity(this,getString(R.string.ping_client_statement_clientFeaturesActivity)) {
                    if (it == CommonClass.serverAvailableKey) {
                        fetchClientStatement(clientObject.id)
                    } else {
                        hideLoader()
                    }
                }
            }
        }
    }
}
