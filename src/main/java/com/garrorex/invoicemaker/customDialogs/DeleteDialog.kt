/*
 * Asks the user to confirm deleting one invoice item and shows the given heading and description.
 * On delete it checks AppMode: in local mode it removes the row through the Room itemDao,
 * otherwise it sends a deleteItem request through Retrofit. Either path, when it succeeds, reports
 * the item id and adapterPosition to the static listener in the companion object and then
 * dismisses. startLoader shows the loader and makes the dialog non-cancelable before either path
 * starts, and each outcome of each path calls stopLoader to undo that. On an error the dialog
 * stays open, so the user can try again or cancel.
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
import app.common.AppMode
import app.common.AppUtils
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.ApiService
import app.network.NetworkModule
import com.garrorex.invoicemaker.R.id as Id
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.retrofitModel.RetroUser
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeleteDialog(
        var heading: String,
        var descriptionText: String,
        var itemObject: ClassInvoiceItem,
        var adapterPosition: Int,
        c: Activity
) : Dialog(c), View.OnClickListener {
    /**
     * One listener is shared by every DeleteDialog, and the last assignment wins. If it is null,
     * the deletion still happens but nothing is notified.
     */
    companion object {
        var deleteAndReloadAPIInterface: DeleteAndReloadAdapterInterface? = null
    }

    lateinit var apiInterface: ApiService
    lateinit var dbLocal: RoomDB
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.delete_dialog_4layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Both lateinit fields are set here. A delete click before onCreate would throw when
        // deleteItemLocal or deleteItemServer reads them.
        apiInterface = NetworkModule.getClient().create(ApiService::class.java)
        dbLocal = AppDatabaseProvider.getDatabase(context)
        // initializing views
        val headingTextView = findViewById<TextView>(Id.deleteItemHeading)
        headingTextView.text = heading
        val headingDescription = findViewById<TextView>(Id.deleteItemSubHeading)
        headingDescription.text = descriptionText
        val deleteDialogClose = findViewById<RelativeLayout>(Id.deleteItemClose)
        // This dialog is the listener for all three views, and onClick tells them apart by view
        // id.
        deleteDialogClose.setOnClickListener(this@DeleteDialog)
        val deleteDialogCancel = findViewById<TextView>(Id.deleteItemCancel)
        deleteDialogCancel.setOnClickListener(this@DeleteDialog)
        val deleteDialogDelete = findViewById<TextView>(Id.deleteItemDelete)
        deleteDialogDelete.setOnClickListener(this@DeleteDialog)
    }

    private fun deleteItemServer() {
        // The JSON is built by concatenation. The Int id goes in unquoted, so id 42 gives
        // …,"item_id":42}.
        val jsonObjectForServer = "{\"token\":\"" + AppUtils.blankText + "\",\"item_id\":" + itemObject.id.toString() + "}"
        // the token is left out of the log
        Log.e("myAPIResult", "{\"item_id\":" + itemObject.id.toString() + "}")
        val getIsLoggedInCall = apiInterface.deleteItem(jsonObjectForServer)
        getIsLoggedInCall.enqueue(object : Callback<RetroUser?> {
            override fun onResponse(call: Call<RetroUser?>, response: Response<RetroUser?>) {
                // isSuccessful only means an HTTP 2xx status. The app-level result is then checked
                // as the string "200" in resposeCode, and the body is asserted non-null.
                if (response.isSuccessful) {
                    val responseFromAPI = response.body()
                    Log.d("myAPIResult", "" + responseFromAPI!!.resposeCode + ", " + responseFromAPI.responseMessage)
                    if (responseFromAPI.resposeCode.equals("200")) {
                        // The listener is called before dismiss, so the caller can remove the row
                        // at adapterPosition while the dialog is still up.
                        deleteAndReloadAPIInterface?.deleteAndReloadAdapter(itemObject.id, adapterPosition)
                        stopLoader()
                        dismiss()
                    } else {
                        stopLoader()
                        // Any code other than "200" is turned into a message by ServerMessages,
                        // and the dialog is left open.
                        Toast.makeText(context, "" + ServerMessages.messageForCode(responseFromAPI.resposeCode), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    stopLoader()
                    Toast.makeText(context, "" + context.getString(R.string.str_server_request_unsuccessful), Toast.LENGTH_SHORT).show()
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(call: Call<RetroUser?>, t: Throwable) {
                stopLoader()
                // Retrofit calls onFailure for network or conversion errors. The loader is cleared
                // and the dialog stays open for a retry.
                call.cancel()
                Toast.makeText(context, "" + context.getString(R.string.str_server_request_failed), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun deleteItemLocal() {
        try {
            // Any exception here, including one from the DAO, is caught and shown as a toast. In
            // that case the listener is not called.
            dbLocal.itemDao().deleteById(itemObject.id)
            deleteAndReloadAPIInterface?.deleteAndReloadAdapter(itemObject.id, adapterPosition)
            stopLoader()
            dismiss()
        } catch (ex: Exception) {
            stopLoader()
            Toast.makeText(context, "Error: " + ex.message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                // Close and Cancel both dismiss without deleting anything.
                R.id.deleteItemClose, R.id.deleteItemCancel -> dismiss()
                R.id.deleteItemDelete -> if (AppMode.currentMode() == AppMode.localMode()) {
                    startLoader()
                    deleteItemLocal()
                } else {
                    startLoader()
                    deleteItemServer()
                }
            }
        }
    }

    /**
     * The caller implements this interface. The id and adapterPosition it receives are the
     * constructor values for itemObject and adapterPosition.
     */
    interface DeleteAndReloadAdapterInterface {
        fun deleteAndReloadAdapter(id: Int, adapterPosition: Int)
    }

    fun startLoader() {
        // Turning off cancelable blocks back-press and outside-tap dismissal while a deletion is
        // pending. stopLoader turns it back on.
        setCancelable(false)
        val getLoader = findViewById<RelativeLayout>(Id.deleteInvoiceLoader)
        getLoader.visibility = View.VISIBLE
    }

    fun stopLoader() {
        val getLoader = findViewById<RelativeLayout>(Id.deleteInvoiceLoader)
        getLoader.visibility = View.GONE
        setCancelable(true)
    }
}
