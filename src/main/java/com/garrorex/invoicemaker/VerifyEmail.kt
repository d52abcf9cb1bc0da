/*
 * Runs the e-mail verification screen: the user types a six-digit code that is posted to the
 * server, and a resend link asks the server for a new code for the stored e-mail. Once a code is
 * accepted, the screen does one of three things: it closes back to its caller, uploads every
 * locally stored company, client, tax, term, bank detail, item and invoice in one bulk request, or
 * signs the user in directly. The Back, Resend and Verify handlers share one lastClickTime for
 * debouncing. The shared loader is shown before each key or resend request and hidden in every
 * callback branch. onCreate must run before any handler, because it fills the lateinit
 * apiInterface and database fields and initialises Paper storage.
 */
package com.garrorex.invoicemaker

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.common.AppMode
import app.common.AppUtils as CommonClass
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.APIClient
import app.network.APIInterface
import app.util.EditTextUtils
import app.util.setupClickable
import app.util.toDateTimeString
import com.garrorex.invoicemaker.classes.ClassBankDetail
import com.garrorex.invoicemaker.classes.ClassShippingServer
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroBulk
import com.garrorex.invoicemaker.retrofitModel.RetroBulkExtraTax
import com.garrorex.invoicemaker.retrofitModel.RetroBulkInvoice
import com.garrorex.invoicemaker.retrofitModel.RetroBulkSignature
import com.garrorex.invoicemaker.retrofitModel.RetroClientData
import com.garrorex.invoicemaker.retrofitModel.RetroCompanyData
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceBulkItems
import com.garrorex.invoicemaker.retrofitModel.RetroInvoicePayments
import com.garrorex.invoicemaker.retrofitModel.RetroItemBulkData
import com.garrorex.invoicemaker.retrofitModel.RetroTaxData
import com.garrorex.invoicemaker.retrofitModel.RetroTermData
import com.garrorex.invoicemaker.retrofitModel.RetroUser
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.invoice.maker.generator.R
import io.paperdb.Paper
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerifyEmail : androidx.appcompat.app.AppCompatActivity() {
    /**
     * Elapsed-realtime timestamp of the last accepted click, shared by Back, Resend and Verify, so
     * a Verify click also restarts the 60-second Resend wait, and a Resend click also delays Back
     * and Verify by the click_time resource.
     */
    var lastClickTime: Long = 0

    /**
     * Both database fields are filled from AppDatabaseProvider.getDatabase in onCreate. dbLocal
     * serves hasLocalData and the final clearAllTables, and localDatabase serves the table reads
     * in uploadBulkData.
     */
    lateinit var dbLocal: RoomDB
    private lateinit var apiInterface: APIInterface
    private lateinit var localDatabase: RoomDB
    /**
     * Null until onCreate creates it; until then showLoader and hideLoader do nothing because of
     * the safe call.
     */
    private var loaderDialog: LoaderDialog? = null

    /**
     * Counts the device as holding local data only when at least one company row exists; no other
     * table is checked. Any exception from the query becomes a toast and a false result, so
     * checkVerificationKey then takes the direct sign-in path instead of the upload.
     */
    fun hasLocalData(): Boolean {
        return try {
            dbLocal.companyDao().getAll().isNotEmpty()
        } catch (e: Exception) {
            Toast.makeText(
                this@VerifyEmail,
                getString(com.invoice.maker.generator.R.string.str_something_went_wrong),
                Toast.LENGTH_SHORT
            ).show()
            false
        }
    }


    /**
     * Requests a new code for userEmail through the forgotPassword endpoint, with act set to
     * validateEmailKey and a blank token. Only result code pr_200 counts as success and shows the
     * server's message as a toast. A network failure, an HTTP error and any other result code are
     * reported through ServerMessages.reportError with requestCode1, requestCode4 and requestCode5
     * respectively.
     */
    private fun sendVerificationEmail(userEmail: String) {
        showLoader()
        // The e-mail is quoted so it cannot break out of its JSON string.
        val postData =
            "{\"token\": \"" + CommonClass.blankText + "\", \"user_email\": " + JSONObject.quote(userEmail) + ", \"act\": \"" + CommonClass.validateEmailKey + "\",\"client_app\":" + CommonClass.defaultKind + "}"


        apiInterface.forgotPassword(postData).enqueue(object:
            Callback<RetroUser?> {
            override fun onFailure(call: Call<RetroUser?>, t: Throwable) {
                call.cancel()
                hideLoader()
                ServerMessages.reportError(
                    CommonClass.requestCode1,
                    this@VerifyEmail,
                    getString(R.string.str_user_forgotpass_verifyemail),
                    t.message
                )
            }

            override fun onResponse(
                call: Call<RetroUser?>,
                response: Response<RetroUser?>
            ) {
                if (response.isSuccessful) {
                    // Expects a successful response to carry a body, since !! throws on null;
                    // destructuring takes RetroUser's first two components as result code and
                    // text.
                    val (udResultCode, udResultText) = response.body()!!
                    Log.d("myAPIResult", udResultCode + ", " + udResultText)
                    if (udResultCode == "pr_200") {
                        Toast.makeText(
                            applicationContext,
                            "" + ServerMessages.messageForCode(udResultCode),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        ServerMessages.reportError(
                            CommonClass.requestCode5,
                            this@VerifyEmail,
                            getString(R.string.str_user_forgotpass_verifyemail),
                            udResultCode
                        )
                    }
                } else {
                    ServerMessages.reportError(
                        CommonClass.requestCode4,
                        this@VerifyEmail,
                        getString(R.string.str_user_forgotpass_verifyemail)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
                // Runs after both the pr_200 branch and the error branches, so the loader comes
                // down after every response.
                hideLoader()
            }
        })
    }

    /**
     * Copies every row of the local company, client, tax, term, bank-detail, item and invoice
     * tables into server models, serialises them with Gson into one RetroBulk and posts it to
     * bulkUpdateGeneral. It is only called after the key is accepted and hasLocalData returned
     * true, so the company list is non-empty and its index 0 exists for the signature records.
     * mUserId fills bulkUserID, while each record's own user id is read again from Paper under
     * PaperDBUserID.
     */
    private fun uploadBulkData(mUserId: Int) {
        // A separate LoaderDialog driven by show and dismiss rather than the shared loaderDialog;
        // each callback branch below dismisses it before doing anything else.
        val bulkProgressLoaderDialog = LoaderDialog(this@VerifyEmail)
        bulkProgressLoaderDialog.show()
        val bulkCompanyList = ArrayList<RetroCompanyData>()
        val delCompanyRoom = localDatabase.companyDao().getAll()
        for (i in delCompanyRoom.indices) {
            val companyDelBulk = RetroCompanyData()
            companyDelBulk.companyId = delCompanyRoom[i].id
            companyDelBulk.uid = Paper.book().read(CommonClass.PaperDBUserID)
            companyDelBulk.cmTitle = delCompanyRoom[i].name
            companyDelBulk.cmLogo = delCompanyRoom[i].logo
            companyDelBulk.cmAddress = delCompanyRoom[i].buildingAddress
            companyDelBulk.cmTagline = delCompanyRoom[i].tagLine
            companyDelBulk.cmNumber = delCompanyRoom[i].phoneNum
            companyDelBulk.cmEmail = delCompanyRoom[i].email
            companyDelBulk.cmCountry = delCompanyRoom[i].country
            companyDelBulk.cmCity = delCompanyRoom[i].city
            companyDelBulk.cmZip = delCompanyRoom[i].postalCode
            companyDelBulk.nationalTaxName = delCompanyRoom[i].nationalTaxName
            companyDelBulk.nationalTaxNumber = delCompanyRoom[i].nationalTaxNumber
            companyDelBulk.cmRegDate = delCompanyRoom[i].date.toString()
            // Every uploaded company is sent as default and active, however many companies there
            // are.
            companyDelBulk.cmIsDefault = 1
            companyDelBulk.cmStatus = 1
            bulkCompanyList.add(companyDelBulk)
        }

        val bulkClientList = ArrayList<RetroClientData>()
        val delClientRoom = localDatabase.clientDao().getAll()
        for (i in delClientRoom.indices) {
            val clientDelBulk = RetroClientData()
            clientDelBulk.clientId = delClientRoom[i].id
            clientDelBulk.userId = Paper.book().read(CommonClass.PaperDBUserID)
            clientDelBulk.companyId = delClientRoom[i].companyId
            clientDelBulk.clientName = delClientRoom[i].name
            clientDelBulk.clientEmail = delClientRoom[i].email
            clientDelBulk.clientNo = delClientRoom[i].phoneNum
            clientDelBulk.clientAddress = delClientRoom[i].buildingAddress
            clientDelBulk.clientCountry = delClientRoom[i].country
            clientDelBulk.clientCity = delClientRoom[i].city
            clientDelBulk.clientPostalcode = delClientRoom[i].postalCode
            clientDelBulk.nationalTaxName = delClientRoom[i].nationalTaxName
            clientDelBulk.nationalTaxNumber = delClientRoom[i].nationalTaxNumber
            clientDelBulk.clientDate = delClientRoom[i].date.toString()
            clientDelBulk.clientStatus = 1
            bulkClientList.add(clientDelBulk)
        }

        val bulkTaxList = ArrayList<RetroTaxData>()
        val delTaxRoom = localDatabase.taxDao().getAll()
        for (i in delTaxRoom.indices) {
            val taxDelBulk = RetroTaxData()
            taxDelBulk.taxId = delTaxRoom[i].id
            taxDelBulk.userId = Paper.book().read(CommonClass.PaperDBUserID)
            taxDelBulk.companyId = delTaxRoom[i].companyId
            taxDelBulk.taxLabel = delTaxRoom[i].title
            // Taxes have no local tagline, so each one is sent with the same string resource.
            taxDelBulk.taxTagline = getString(R.string.tax_tagline)
            // The tax percentage must be non-null; a tax row without one throws here before any
            // request is sent.
            taxDelBulk.taxPercent = delTaxRoom[i].percentage!!
            taxDelBulk.taxDate = delTaxRoom[i].date.toString()
            taxDelBulk.taxStatus = 1
            bulkTaxList.add(taxDelBulk)
        }

        val bulkTermList = ArrayList<RetroTermData>()
        val delTermRoom = localDatabase.termDao().getAll()
        for (i in delTermRoom.indices) {
            val termDelBulk = RetroTermData()
            termDelBulk.termId = delTermRoom[i].id
            termDelBulk.userId = Paper.book().read(CommonClass.PaperDBUserID)
            termDelBulk.companyId = delTermRoom[i].companyId
            termDelBulk.termTagline = delTermRoom[i].title
            // Newlines in the description become spaces, e.g. "Net 30\nNo refunds" becomes "Net 30
            // No refunds". This also changes the loaded entity object, which nothing here writes
            // back.
            delTermRoom[i].description = delTermRoom[i].description!!.replace("\n".toRegex(), " ")
            termDelBulk.termDetails = delTermRoom[i].description
            termDelBulk.termStatus = 1
            termDelBulk.termDate = delTermRoom[i].date.toString()
            bulkTermList.add(termDelBulk)
        }

        val bulkBankInfoList = ArrayList<ClassBankDetail>()
        val delBankRoom = localDatabase.bankDetailDao().getAll()
        for (bankDetail in delBankRoom) {
            val classBankDetail = ClassBankDetail()
            classBankDetail.bankInfoId = bankDetail.id
            // The local id fills both bankInfoId and id on the server model.
            classBankDetail.id = bankDetail.id
            classBankDetail.bankName = bankDetail.bankName
            classBankDetail.accountTitle = bankDetail.accountTitle
            classBankDetail.accountNumber = bankDetail.accountNumber
            classBankDetail.swiftCode = bankDetail.swiftCode
            classBankDetail.bankStatus = bankDetail.bankStatus
            classBankDetail.companyId = bankDetail.companyId

            bulkBankInfoList.add(classBankDetail)
        }


        val bulkItemList = ArrayList<RetroItemBulkData>()
        val delItemRoom = localDatabase.itemDao().getAll()
        for (i in delItemRoom.indices) {
            val itemDelBulk =
                RetroItemBulkData()
            itemDelBulk.itemId = delItemRoom[i].id
            // Items read the user id as a String and convert it with toInt, which throws if it is
            // not numeric; companies, clients, taxes and terms take Paper's value as read.
            itemDelBulk.UserId = Paper.book().read<String>(CommonClass.PaperDBUserID).toInt()
            itemDelBulk.companyId = delItemRoom[i].companyId
            itemDelBulk.itemTitle = delItemRoom[i].name
            itemDelBulk.itemQuantity = delItemRoom[i].quantity
            itemDelBulk.itemDetails = delItemRoom[i].description
            itemDelBulk.itemStatus = delItemRoom[i].itemStatus
            itemDelBulk.itemPrice = delItemRoom[i].cost
            itemDelBulk.itemDiscount = delItemRoom[i].discount
            itemDelBulk.itemTaxPercent = delItemRoom[i].tax.percentage!!
            // Inclusive tax is sent as 1 and exclusive as 0; invoice lines below use the same
            // mapping.
            itemDelBulk.itemTaxType = if (delItemRoom[i].tax.inclusive) 1 else 0
            itemDelBulk.itemTaxLabel = delItemRoom[i].tax.title
            itemDelBulk.itemTaxStatus = 1
            itemDelBulk.itemDate = delItemRoom[i].date.toString()
            bulkItemList.add(itemDelBulk)
        }

        val bulkDataInvoices = ArrayList<RetroBulkInvoice>()
        val bulkSignatureList = ArrayList<RetroBulkSignature>()
        val invoiceList = localDatabase.invoiceDao().getAll()


        // Each invoice becomes one RetroBulkInvoice holding its lines, extra taxes and payments,
        // and it may add up to two entries to bulkSignatureList. Currency, number, format, pdf,
        // template, discount, paid, item and tax are dereferenced with !!, so an invoice missing
        // any of them throws before the request is built.
        for (i in invoiceList.indices) {
            val bulkInvoiceData = RetroBulkInvoice()
            bulkInvoiceData.userId = Paper.book().read<String>(CommonClass.PaperDBUserID).toInt()
            bulkInvoiceData.companyId = invoiceList[i].company
            // The currency's numericCode is parsed as an Int, so leading zeros are dropped: "008"
            // is sent as 8.
            bulkInvoiceData.currencyId = invoiceList[i].currency!!.numericCode.toInt()
            bulkInvoiceData.invoiceId = invoiceList[i].id
            bulkInvoiceData.invoiceNumber = invoiceList[i].number!!
            bulkInvoiceData.clientId = invoiceList[i].customer
            bulkInvoiceData.bankDetailsId = invoiceList[i].bankDetail
            bulkInvoiceData.currencyFormat = invoiceList[i].currencyformat!!
            // Invoice colours are not uploaded; the field is always sent empty.
            bulkInvoiceData.invoiceColors = ""
            bulkInvoiceData.invoicePdfUrl = invoiceList[i].pdf!!
            bulkInvoiceData.signatureUrl = invoiceList[i].signature
            // "0" stays as the signature id when the invoice has no signature URL; the signature
            // blocks below overwrite it with the generated id, and the client signature id works
            // the same way.
            bulkInvoiceData.signatureId = "0"
            bulkInvoiceData.clientSignatureUrl = invoiceList[i].clientSignature
            bulkInvoiceData.clientSignatureId = "0"
            bulkInvoiceData.termId = invoiceList[i].term
            bulkInvoiceData.templateId = invoiceList[i].templateid!!
            bulkInvoiceData.discount = invoiceList[i].discount!!.value
            bulkInvoiceData.discountType = invoiceList[i].discount!!.type.toString()
            // Payment status is fixed at 1 for every invoice, whatever its due amount.
            bulkInvoiceData.invoicePaymentStatus = 1
            // Invoice and payment dates go through toDateTimeString, while companies, clients,
            // taxes, terms and items above send their date's plain toString.
            bulkInvoiceData.invoiceDate = invoiceList[i].invoicedate.toDateTimeString()
            // Grand total, subtotal and due amount are copied from the invoice's paid summary, not
            // recomputed from the lines.
            bulkInvoiceData.invoiceTotalPrice =
                invoiceList[i].paid!!.grandTotal
            bulkInvoiceData.invoiceSubTotal =
                invoiceList[i].paid!!.total
            bulkInvoiceData.invoicePendingAmount =
                invoiceList[i].paid!!.due
            bulkInvoiceData.show_bank_details = invoiceList[i].show_bank_details
            bulkInvoiceData.show_previous_balance =
                invoiceList[i].show_previous_balance
            bulkInvoiceData.showNationalTaxNumber =
                invoiceList[i].showNationalTaxNumber
            bulkInvoiceData.invoiceStatus =
                invoiceList[i].estimateTypeOrInvoiceStatus
            bulkInvoiceData.invoiceType = invoiceList[i].invoiceType
            bulkInvoiceData.estimateId = invoiceList[i].estimateId
            bulkInvoiceData.greeting = invoiceList[i].greeting


            // Shipping details are sent only when isShipping() returns exactly 1; any other value
            // is sent as 0 and shipping is left unset.
            if (invoiceList[i].isShipping() == 1) {
                bulkInvoiceData.isShipping = invoiceList[i].isShipping()
                bulkInvoiceData.shipping = ClassShippingServer().apply {
                    shipping_status = invoiceList[i].shipping!!.shipping_status
                    shippingCost = invoiceList[i].shipping!!.shippingCost
                }
            } else {
                bulkInvoiceData.isShipping = 0
            }

            for (j in invoiceList[i].item!!.indices) {
                val invoiceItem = invoiceList[i].item!![j]
                val m = invoiceItem.count
                val itemPrice = invoiceItem.cost
                // The last argument is the line amount, count times unit cost before discount and
                // tax: a count of 3 at a cost of 12.5 gives 37.5.
                val invoiceItemDataBulk = RetroInvoiceBulkItems(
                    invoiceItem.id,
                    invoiceItem.description,
                    invoiceItem.name,
                    itemPrice,
                    invoiceItem.tax.percentage,
                    if (invoiceItem.tax.inclusive) 1 else 0,
                    1,
                    invoiceItem.discount,
                    m,
                    invoiceItem.tax.title,
                    m.toDouble() * itemPrice
                )

                bulkInvoiceData.item.add(invoiceItemDataBulk)
            }

            // Invoice-level taxes become extratax entries that carry only id, percentage and
            // title.
            for (j in invoiceList[i].tax!!.indices) {
                val invoiceTax = invoiceList[i].tax!![j]
                val extraTaxBulk = RetroBulkExtraTax(
                    invoiceTax.id,
                    invoiceTax.percentage,
                    invoiceTax.title
                )

                bulkInvoiceData.extratax.add(extraTaxBulk)
            }

            for (j in invoiceList[i].paid!!.payments.indices) {
                val payment = invoiceList[i].paid!!.payments[j]
                // Each payment keeps its amount, method, formatted date and the id of the bank
                // info it was paid through.
                val invoicePayData = RetroInvoicePayments(
                    payment.amount,
                    payment.method,
                    payment.date.toDateTimeString(),
                    payment.bank_info_id
                )


                bulkInvoiceData.allPayments.add(invoicePayData)
            }

            // Only a non-empty signature URL produces a signature record; its generated id is
            // written back into the invoice, so the invoice refers to a record in the same
            // request.
            if (bulkInvoiceData.signatureUrl != "") {
                val invoiceSignatureData = RetroBulkSignature()
                // Signature ids are built from the invoice's position in the list, not from any
                // stored id: odd for the owner's (index 0 gets 1, index 2 gets 5), even for the
                // client's below, so no two signatures share an id.
                invoiceSignatureData.signatureId = 2 * i + 1
                invoiceSignatureData.userId =
                    Paper.book().read<String>(CommonClass.PaperDBUserID).toInt()
                // Every signature takes the first local company's id, whichever company the
                // invoice belongs to.
                invoiceSignatureData.companyId = delCompanyRoom[0].id
                invoiceSignatureData.signatureUrl = bulkInvoiceData.signatureUrl!!
                bulkInvoiceData.signatureId = invoiceSignatureData.signatureId.toString()
                invoiceSignatureData.signatureStatus = 1
                // The signature date is the upload time from formatNow, not the invoice date.
                // typeOne goes with signatureUrl, and typeTwo below goes with clientSignatureUrl.
                invoiceSignatureData.signatureDate = CommonClass.formatNow()
                invoiceSignatureData.signatureType = CommonClass.typeOne


                bulkSignatureList.add(invoiceSignatureData)
            }

            if (bulkInvoiceData.clientSignatureUrl != "") {
                val invoiceClientSignatureData = RetroBulkSignature()
                // Client signature ids are the owner signature id plus one. Index 0 gives 2 and
                // index 4 gives 10.
                invoiceClientSignatureData.signatureId = 2 * i + 2
                invoiceClientSignatureData.userId =
                    Paper.book().read<String>(CommonClass.PaperDBUserID).toInt()
                invoiceClientSignatureData.companyId = delCompanyRoom[0].id
                invoiceClientSignatureData.signatureUrl = bulkInvoiceData.clientSignatureUrl!!
                bulkInvoiceData.clientSignatureId =
                    invoiceClientSignatureData.signatureId.toString()
                invoiceClientSignatureData.signatureStatus = 1
                invoiceClientSignatureData.signatureDate = CommonClass.formatNow()
                invoiceClientSignatureData.signatureType = CommonClass.typeTwo

                bulkSignatureList.add(invoiceClientSignatureData)
            }

            bulkDataInvoices.add(bulkInvoiceData)
        }


        val retroBulk = RetroBulk()
        retroBulk.token = CommonClass.blankText
        retroBulk.bulkUserID = mUserId
        retroBulk.bulkCompany = bulkCompanyList
        retroBulk.bulkClient = bulkClientList
        retroBulk.bulkSignature = bulkSignatureList
        retroBulk.bulkTax = bulkTaxList
        retroBulk.bulkTerm = bulkTermList
        retroBulk.bulkItem = bulkItemList
        retroBulk.bulkInvoice = bulkDataInvoices
        retroBulk.bulkBankDetails = bulkBankInfoList

        // With no invoices bulkAction is "partial"; with one or more it is "full bulk". The other
        // lists are sent either way, even when empty.
        if (bulkDataInvoices.size == 0)
            retroBulk.bulkAction = "partial"
        else
            retroBulk.bulkAction = "full bulk"


        // The whole payload is serialised into one JSON string, so the entire local history
        // travels in a single request.
        val jsonString: String = Gson().toJson(retroBulk)
        apiInterface.bulkUpdateGeneral(jsonString).enqueue(object:
            Callback<RetroUser?> {
            override fun onFailure(call: Call<RetroUser?>, t: Throwable) {
                call.cancel()
                bulkProgressLoaderDialog.dismiss()
                ServerMessages.reportError(
                    CommonClass.requestCode1,
                    this@VerifyEmail,
                    getString(R.string.str_general_bulk_verifyemail),
                    t.message
                )
                Log.d("myAPIResult13", t.message)
            }

            override fun onResponse(
                call: Call<RetroUser?>,
                response: Response<RetroUser?>
            ) {
                if (response.isSuccessful) {
                    val (xuResultCode, xuResultText) = response.body()!!
                    Log.d("myAPIResult11", xuResultCode + ", " + xuResultText)
                    // On ge_200 the user is switched to user mode, the login and first-run flags
                    // are saved, the default company id is reset to 0 and all local tables are
                    // cleared before MainScreen starts. After the clear, a later verification
                    // finds no company, so hasLocalData is false and no second upload happens.
                    if (xuResultCode == "ge_200") {
                        bulkProgressLoaderDialog.dismiss()
                        AppMode.setMode(AppMode.userMode())
                        Paper.book().write<Boolean>(CommonClass.loginStatusKey, AppMode.getMode())
                        Paper.book().write("isFirstTime", "false")
                        //default company
                        Paper.book().write(CommonClass.defaultCompanyIdKey, 0)
                        dbLocal.clearAllTables()
                        startActivity(Intent(this@VerifyEmail, MainScreen::class.java))
                    } else {
                        bulkProgressLoaderDialog.dismiss()
                        ServerMessages.reportError(
                            CommonClass.requestCode5,
                            this@VerifyEmail,
                            getString(R.string.str_general_bulk_verifyemail),
                            xuResultCode
                        )
                    }
                } else {
                    bulkProgressLoaderDialog.dismiss()
                    ServerMessages.reportError(
                        CommonClass.requestCode4,
                        this@VerifyEmail,
                        getString(R.string.str_general_bulk_verifyemail)
                    )
                    Log.d("myAPIResult12", response.errorBody().toString())
                }
            }
        })


    }

    /**
     * Both wrappers act on the shared loaderDialog; the bulk upload uses its own dialog instead.
     */
    fun showLoader() {
        loaderDialog?.showDialog()
    }

    fun hideLoader() {
        loaderDialog?.dismissDialog()
    }

    /**
     * Posts the typed key to verifyUserKey with the same token, act and client_app fields as the
     * resend request. It does not show the loader itself: the Verify handler has already shown it
     * before the connectivity check, and every branch here hides it. Only pr_200 counts as an
     * accepted key.
     */
    private fun checkVerificationKey(verificationKey: String) {
        // The key is quoted so it cannot break out of its JSON string.
        val postData: String =
            "{\"token\": \"" + CommonClass.blankText + "\", \"key\": " + JSONObject.quote(verificationKey) + ", \"act\": \"" + CommonClass.validateEmailKey + "\",\"client_app\":" + CommonClass.defaultKind + "}"
        apiInterface.verifyUserKey(postData).enqueue(object:
            Callback<RetroUser?> {
            override fun onFailure(call: Call<RetroUser?>, t: Throwable) {
                hideLoader()
                call.cancel()
                ServerMessages.reportError(
                    CommonClass.requestCode1,
                    this@VerifyEmail,
                    getString(R.string.str_user_verifykey_verifyemail),
                    t.message
                )
            }

            override fun onResponse(
                call: Call<RetroUser?>,
                response: Response<RetroUser?>
            ) {
                if (response.isSuccessful) {
                    val (udResultCode, udResultText) = response.body()!!
                    Log.d("myAPIResult", udResultCode + ", " + udResultText)
                    if (udResultCode == "pr_200") {
                        // The user id is read with an empty default; the upload branch converts it
                        // with toInt, which throws if no numeric id was stored.
                        val userId: String = Paper.book().read(CommonClass.PaperDBUserID, "")
                        hideLoader()
                        val firebaseAnalytics = FirebaseAnalytics.getInstance(this@VerifyEmail)
                        firebaseAnalytics.logEvent(
                            getString(R.string.event_verify_email_screen_verify_event),
                            Bundle()
                        )
                        // From SignIn only the e-mail is known: back to SignIn to sign in. With
                        // local data, navigation to MainScreen waits until the bulk upload
                        // succeeds. Without it, the login state is written and the user goes
                        // straight on.
                        if (intent.hasExtra(CommonClass.userEmailKey)) {
                            finish()
                        } else if (hasLocalData()) {
                            uploadBulkData(userId.toInt())
                        } else {
                            // These are the same sign-in writes as after a successful upload,
                            // except that the default company id is not reset and no tables are
                            // cleared.
                            AppMode.setMode(AppMode.userMode())
                            Paper.book().write<Boolean>(
                                CommonClass.loginStatusKey,
                                AppMode.getMode()
                            )
                            Paper.book().write("isFirstTime", "false")
                            startActivity(Intent(this@VerifyEmail, MainScreen::class.java))
                        }
                    } else {
                        hideLoader()
                        ServerMessages.reportError(
                            CommonClass.requestCode5,
                            this@VerifyEmail,
                            getString(R.string.str_user_verifykey_verifyemail),
                            udResultCode
                        )
                    }
                } else {
                    hideLoader()
                    ServerMessages.reportError(
                        CommonClass.requestCode4,
                        this@VerifyEmail,
                        getString(R.string.str_user_verifykey_verifyemail)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })
    }

    /**
     * The keyboard is hidden after the default back handling has run.
     */
    override fun onBackPressed() {
        super.onBackPressed()


        CommonClass.hideKeyboard(this@VerifyEmail)
    }

    /**
     * Sets up the layout and the OTP field, creates the loader, logs a screen-view event and fills
     * dbLocal, apiInterface and localDatabase. The click handlers registered here read those
     * fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_email)
        EditTextUtils.setup(findViewById<EditText>(R.id.EnteredOTP))
        loaderDialog = LoaderDialog(this)
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this@VerifyEmail)
        firebaseAnalytics.logEvent(getString(R.string.event_verify_email_screen_view), Bundle())

        findViewById<ImageView>(R.id.btnBack).setupClickable()
        dbLocal = AppDatabaseProvider.getDatabase(this@VerifyEmail)

        // ---------Dynamic size for some views------------
        val size = Point()
        val display = this@VerifyEmail.windowManager
        display.defaultDisplay.getSize(size)
        // The root layout's minimum height is 95% of the display height, e.g. a height of 2000 px
        // gives 1900.
        val height = size.y

        val relativeLayout =
            findViewById<RelativeLayout>(R.id.verifyEmailRelativeLayout)
        relativeLayout.minimumHeight = (height * 0.95f).toInt()
        // Tapping empty space in the root layout hides the keyboard.
        findViewById<RelativeLayout>(R.id.verifyEmailRelativeLayout).setOnClickListener {
            CommonClass.hideKeyboard(
                this@VerifyEmail
            )
        }
        val btnBack = findViewById<ImageView>(R.id.btnBack)
        btnBack.setOnClickListener {
            // A Back click counts only if more than click_time milliseconds of elapsed realtime
            // have passed since the last accepted click on any of the three buttons.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                CommonClass.hideKeyboard(this)
                finish()

            }
        }

        CommonClass.runIfAtLeastLollipop {
            // letterSpacing exists only from API 21, which is why it is set inside
            // runIfAtLeastLollipop.
            findViewById<TextView>(R.id.tv_forgotpass).letterSpacing = 0.2f
        }
        // Paper has to be initialised here, before the handlers read the stored e-mail and user
        // id.
        Paper.init(this@VerifyEmail)
        val apiClient = APIClient.getClient()
        apiInterface = apiClient.create(APIInterface::class.java)
        localDatabase = AppDatabaseProvider.getDatabase(this@VerifyEmail)

        findViewById<TextView>(R.id.ResendCode).setOnClickListener {
            // Resend is refused for 60000 ms after the last accepted click on any button; a Verify
            // click at 10 s blocks Resend until 70 s.
            if (SystemClock.elapsedRealtime() - lastClickTime < 60000) {
                Toast.makeText(
                    this@VerifyEmail,
                    getString(R.string.please_wait_for_30_seconds),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // The address comes from Paper under userEmailKey. If nothing is stored, the click
                // does nothing and the timer is not restarted.
                val getEmail: String = Paper.book().read(CommonClass.userEmailKey, "")
                if (getEmail != "") {
                    lastClickTime = SystemClock.elapsedRealtime()
                    sendVerificationEmail(getEmail)
                }
            }

        }

        //VerifyClick
        findViewById<Button>(R.id.BtnVerifyEmail).setOnClickListener {
            // Verify uses the same click_time debounce as Back and shares its timestamp.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()


                //close keyboard
                CommonClass.hideKeyboard(this@VerifyEmail)

                // Only a code of exactly six characters goes on to the server; any other length
                // shows the str_should_be_six error on the field and stops the handler.
                if (findViewById<EditText>(R.id.EnteredOTP).text.equals("") || findViewById<EditText>(
                        R.id.EnteredOTP
                    ).text.length != 6
                ) {
                    findViewById<EditText>(R.id.EnteredOTP).error =
                        this@VerifyEmail.getString(R.string.str_should_be_six)
                    return@setOnClickListener
                } else {
                    //check internet connection
                    showLoader()
                    // The loader goes up before the connectivity check. If the check returns
                    // anything other than serverAvailableKey the loader is hidden here; otherwise
                    // checkVerificationKey hides it.
                    val serverMessages = ServerMessages
                    serverMessages.checkConnectivity(
                        this@VerifyEmail,
                        getString(R.string.str_ping_user_verifykey_verifyemail)
                    ) { cuSuccessResult ->
                        if (cuSuccessResult == CommonClass.serverAvailableKey) {
                            // The key is read from the field inside the callback, so it is the
                            // field's text at the moment the check completes.
                            val verificationKey =
                                findViewById<EditText>(R.id.EnteredOTP).text.toString()
                            checkVerificationKey(
                                verificationKey
                            )
                        } else hideLoader()
                    }
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // The keyboard is hidden again each time the screen comes back to the foreground.
        CommonClass.hideKeyboard(this@VerifyEmail)
    }
}
