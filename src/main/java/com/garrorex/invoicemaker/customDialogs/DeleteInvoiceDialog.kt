/*
 * Asks the user to confirm deleting one invoice, then deletes it from the local Room database or
 * through the remote API, depending on the current AppMode. A plain delete removes the invoice and
 * then reports the removed row through the listener held in the companion object. The
 * adjust-and-delete button deletes nothing itself: it gathers the invoice's items, sets each
 * quantity to -5, and hands them to the listener's deleteInvoiceAndAdjustStock. The public
 * adjustStockAndDelete later writes the stock levels it is given and deletes the invoice only
 * after those writes succeed. startLoader shows a loader and makes the dialog non-cancelable while
 * a step runs, and stopLoader undoes both.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.garrorex.invoicemaker.classes.ClassInvoice
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceInfo
import com.garrorex.invoicemaker.retrofitModel.RetroResponce
import com.garrorex.invoicemaker.retrofitModel.RetroStock
import com.garrorex.invoicemaker.retrofitModel.RetroStockUpdate
import com.garrorex.invoicemaker.retrofitModel.RetroUser
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.google.gson.Gson
import com.invoice.maker.generator.R
import app.network.APIInterface
import app.network.APIClient
import app.database.AppDatabaseProvider
import app.common.AppMode
import app.common.AppUtils as CommonClass
import app.common.ServerMessages
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * invoiceId must parse as a number, because the local delete calls toLong on it and the server
 * lookup calls toInt. adapterPosition is never read here; it is only passed back unchanged to the
 * listener. invoiceLocalObject is used only by the local-mode adjust path.
 */
class DeleteInvoiceDialog(
    var invoiceId: String,
    var companyName: String,
    private var invoiceLocalObject: ClassInvoice?,
    var invoiceNumber: String,
    var adapterPosition: Int,
    c: Activity
) : Dialog(c), View.OnClickListener {

    /**
     * Both are set in onCreate, so calling any request or database method before the dialog is
     * created throws UninitializedPropertyAccessException.
     */
    lateinit var apiInterface: APIInterface
    lateinit var dbLocal: RoomDB

    /**
     * The host implements this interface. The first callback reports an invoice that has already
     * been deleted. The second passes over the invoice's items for a stock adjustment, and the
     * dialog has not deleted anything at that point.
     */
    interface DeleteInvoiceAndReloadAdapterInterface {
        fun deleteInvoiceAndReloadAdapter(invoiceId: String, adapterPosition: Int)

        fun deleteInvoiceAndAdjustStock(
            invoiceId: String,
            companyId: Int,
            companyName: String,
            adapterPosition: Int,
            invoiceItems: ArrayList<ClassInvoiceItem>
        )
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.delete_invoice_dialog_layout)

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        apiInterface = APIClient.getClient().create(APIInterface::class.java)
        dbLocal = AppDatabaseProvider.getDatabase(context)
        // For example, invoiceNumber "INV-7" produces the confirmation string followed by
        // "(INV-7)?".
        val subHeading =
            context.getString(R.string.str_are_you_sure_delete_invoice) + "(" + invoiceNumber + ")?"

        val subHeadingTv =
            findViewById<TextView>(com.garrorex.invoicemaker.R.id.deleteInvoiceSubHeading)
        subHeadingTv.text = subHeading

        findViewById<RelativeLayout>(com.garrorex.invoicemaker.R.id.deleteInvoiceClose).setOnClickListener(this)
        findViewById<TextView>(com.garrorex.invoicemaker.R.id.deleteInvoiceAdjustAndDelete).setOnClickListener(this)
        findViewById<TextView>(com.garrorex.invoicemaker.R.id.deleteInvoiceDelete).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // When v is null no branch matches, so nothing happens.
        when (v?.id) {
            R.id.deleteInvoiceClose -> {
                dismiss()
            }

            R.id.deleteInvoiceAdjustAndDelete -> {
                // In local mode invoiceLocalObject, its company, the company name and the item
                // list must all be non-null, or the !! operators throw. The quantities are
                // overwritten in place on the caller's own objects. The dialog closes at once,
                // without showing the loader.
                if (AppMode.getCurrentMode() == AppMode.getLocalMode()) {
                    invoiceLocalObject!!.item?.forEach {
                        it.quantity = -5
                    }
                    deleteInvoiceAndReloadAPIInterface?.deleteInvoiceAndAdjustStock(
                        invoiceLocalObject!!.id.toString(),
                        invoiceLocalObject!!.company!!.id,
                        invoiceLocalObject!!.company!!.name!!,
                        adapterPosition,
                        invoiceLocalObject!!.item!!
                    )
                    dismiss()
                } else {
                    startLoader()
                    getInvoiceDetailsFromServer()
                }
            }
            // Both branches show the loader before the delete starts. Each delete path hides it
            // again on failure.
            R.id.deleteInvoiceDelete -> {
                if (AppMode.getCurrentMode() == AppMode.getLocalMode()) {
                    startLoader()
                    deleteInvoiceLocal()
                } else {
                    startLoader()
                    deleteInvoiceServer()
                }
            }
        }
    }

    private fun getInvoiceDetailsFromServer() {
        // A stored user id must exist in Paper and be numeric, or this line throws.
        val userId = Paper.book().read<String>(CommonClass.PaperDBUserID)!!.toInt()
        val invId = invoiceId.toInt()
        // The JSON is built by string concatenation, with estimate_id fixed at 0. For user 12 and
        // invoice 34 the body is {"token":"…","user_id":12,"invoice_id":34,"estimate_id":0}.
        val myJson =
            "{\"token\":\"" + CommonClass.blankText + "\",\"user_id\":" + userId + ",\"invoice_id\":" + invId + ",\"estimate_id\":" + 0 + "}"
        Log.d("myAPIResult", myJson)
        apiInterface.getInvoiceInfo(myJson).enqueue(object : Callback<RetroInvoiceInfo> {
            // On a network failure the loader is hidden and the dialog stays open, so the user can
            // press a button again.
            override fun onFailure(call: Call<RetroInvoiceInfo>, t: Throwable) {
                stopLoader()
                call.cancel()
                Toast.makeText(
                    context,
                    "" + context.getString(R.string.str_server_request_failed),
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<RetroInvoiceInfo>,
                response: Response<RetroInvoiceInfo>
            ) {
                if (response.isSuccessful) {
                    val commentsResponse = response.body()!!

                    Log.d(
                        "myAPIResult",
                        commentsResponse.resposeCode + ", " + commentsResponse.responseMessage
                    )

                    // Only "inv_200" counts as success. Any other code is mapped to a message by
                    // ServerMessages.
                    if (commentsResponse.resposeCode == "inv_200") {
                        val invoiceObject = commentsResponse.responseData

                        val invoiceItems = ArrayList<ClassInvoiceItem>()
                        // Each server item is rebuilt as a ClassInvoiceItem with quantity -5. The
                        // company name comes from the constructor, not from the server response.
                        invoiceObject.item.forEach {
                            val tempItem = ClassInvoiceItem()
                            tempItem.initialize(it)
                            tempItem.quantity = -5
                            invoiceItems.add(tempItem)
                        }

                        deleteInvoiceAndReloadAPIInterface?.deleteInvoiceAndAdjustStock(
                            invoiceObject.invoiceId.toString(),
                            invoiceObject.companyId,
                            companyName,
                            adapterPosition,
                            invoiceItems
                        )

                        // The dialog is dismissed here without calling stopLoader, so the loader
                        // closes along with the dialog.
                        dismiss()
                    } else {
                        stopLoader()
                        Toast.makeText(
                            context,
                            "" + ServerMessages.messageForCode(commentsResponse.resposeCode),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    stopLoader()
                    Toast.makeText(
                        context,
                        "" + context.getString(R.string.str_server_request_unsuccessful),
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })
    }

    private fun deleteInvoiceLocal() {
        try {
            // A non-numeric invoiceId throws NumberFormatException here. The catch block reports
            // it as a toast, and the listener is not notified.
            dbLocal.invoiceDao().deleteById(invoiceId.toLong())

            deleteInvoiceAndReloadAPIInterface?.deleteInvoiceAndReloadAdapter(
                invoiceId,
                adapterPosition
            )

            stopLoader()
            dismiss()
        } catch (e: Exception) {
            stopLoader()
            Toast.makeText(context, "Error: " + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /** After AdjustStockActivity: writes the returned stock, then deletes the invoice. */
    fun adjustStockAndDelete(itemStocks: ArrayList<RetroStock>) {
        startLoader()
        // The mode is checked again at this point, so stock goes to the same store the delete will
        // use.
        if (AppMode.getCurrentMode() == AppMode.getLocalMode()) updateStockToLocal(itemStocks) else updateStockToServer(itemStocks)
    }

    private fun updateStockToLocal(itemStocks: ArrayList<RetroStock>) {
        try {
            // Each entry writes itemQuantity for its itemID. If an exception occurs partway, the
            // updates already written stay, and the invoice is not deleted.
            itemStocks.forEach {
                dbLocal.itemDao().updateItemStock(
                    it.itemQuantity,
                    it.itemID
                )
            }

            // The invoice is deleted only after every stock write has succeeded.
            // deleteInvoiceLocal catches and reports its own errors.
            deleteInvoiceLocal()
        } catch (e: Exception) {
            Log.e("MyLocalDbResult", "" + e.message)
            stopLoader()
            Toast.makeText(
                context,
                "" + context.getString(R.string.str_something_went_wrong),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun updateStockToServer(itemStocks: ArrayList<RetroStock>) {
        startLoader()

        // The stock list is sent as Gson-serialized JSON together with the token.
        val retroStockUpdate = RetroStockUpdate()
        retroStockUpdate.token = CommonClass.blankText
        retroStockUpdate.itemStock = itemStocks
        val gson = Gson()
        val jasonString = gson.toJson(retroStockUpdate)
        Log.d("myAPIResult", jasonString)

        apiInterface.getItemStock(jasonString).enqueue(object : Callback<RetroResponce> {
            override fun onFailure(call: Call<RetroResponce>, t: Throwable) {
                stopLoader()
                call.cancel()
                Toast.makeText(
                    context,
                    "" + context.getString(R.string.str_server_request_failed),
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(call: Call<RetroResponce>, response: Response<RetroResponce>) {
                if (response.isSuccessful) {
                    val commentsResponse = response.body()!!
                    Log.d(
                        "myAPIResult",
                        commentsResponse.resposeCode + ", " + commentsResponse.responseMessage
                    )

                    // The stock endpoint reports success as "it_200". On success the code chains
                    // straight into the server delete and keeps the loader showing, so the invoice
                    // is removed only after the stock update is accepted.
                    if (commentsResponse.resposeCode == "it_200") {
                        deleteInvoiceServer()
                    } else {
                        stopLoader()
                        Toast.makeText(
                            context,
                            "" + ServerMessages.messageForCode(commentsResponse.resposeCode),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    stopLoader()
                    Toast.makeText(
                        context,
                        "" + context.getString(R.string.str_server_request_unsuccessful),
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })
    }

    /**
     * Public, so the adjust flow and the plain delete both use it. invoiceId is inserted unchanged
     * into a one-element JSON array, for example "34" becomes "invoice_id":[34].
     */
    fun deleteInvoiceServer() {
        val myJson =
            "{\"token\":\"" + CommonClass.blankText + "\",\"invoice_id\":[" + invoiceId + "]}"
        Log.e("myAPIResult", myJson)
        apiInterface.deleteInvoice(myJson).enqueue(object : Callback<RetroUser> {
            override fun onFailure(call: Call<RetroUser>, t: Throwable) {
                stopLoader()
                call.cancel()
                Toast.makeText(
                    context,
                    "" + context.getString(R.string.str_server_request_failed),
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(call: Call<RetroUser>, response: Response<RetroUser>) {
                if (response.isSuccessful) {
                    val commentsResponse = response.body()!!
                    Log.d(
                        "myAPIResult",
                        commentsResponse.resposeCode + ", " + commentsResponse.responseMessage
                    )

                    // The listener is notified before the dialog closes, and only when the server
                    // confirms the delete with "inv_200".
                    if (commentsResponse.resposeCode == "inv_200") {
                        deleteInvoiceAndReloadAPIInterface?.deleteInvoiceAndReloadAdapter(
                            invoiceId,
                            adapterPosition
                        )
                        stopLoader()
                        dismiss()
                    } else {
                        stopLoader()
                        Toast.makeText(
                            context,
                            "" + ServerMessages.messageForCode(commentsResponse.resposeCode),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    stopLoader()
                    Toast.makeText(
                        context,
                        "" + context.getString(R.string.str_server_request_unsuccessful),
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })
    }

    fun startLoader() {
        // Turning off cancel stops the back key and outside touches from closing the dialog while
        // a request is in flight. findViewById needs the content view, so this works only after
        // onCreate.
        setCancelable(false)
        findViewById<RelativeLayout>(com.garrorex.invoicemaker.R.id.deleteInvoiceLoader).visibility = View.VISIBLE
    }

    fun stopLoader() {
        // Cancel is turned back on so the user can close the dialog after a failure.
        findViewById<RelativeLayout>(com.garrorex.invoicemaker.R.id.deleteInvoiceLoader).visibility = View.GONE
        setCancelable(true)
    }

    companion object {
        /**
         * This listener is static, so every instance shares it and it keeps whatever was assigned
         * last. If it is null, the ?. calls are skipped: the deletion still happens, but nothing
         * is notified.
         */
        var deleteInvoiceAndReloadAPIInterface: DeleteInvoiceAndReloadAdapterInterface? =
            null
    }
}
