/*
 * Starts a password reset. submitEmail trims and validates the typed email and checks server
 * reachability, then requestPasswordReset posts a JSON request through Retrofit carrying
 * forgotPasswordAction. A loader dialog is shown before the connectivity check and hidden on every
 * outcome. On a pr_200 status the screen shows the server message for that code and opens
 * AddNewPassword with the email as an extra, staying on the back stack itself; other outcomes go
 * to ServerMessages.reportError with a request code for the kind of failure.
 */
package com.garrorex.invoicemaker

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.util.isInputEmpty
import app.util.isValidEmail
import app.util.setupInputField
import app.util.tintBackground
import app.network.ApiService
import app.network.NetworkModule
import app.common.AppUtils
import app.common.ServerMessages
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroUser
import com.invoice.maker.generator.R
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_forgot_pasword.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPassword : AppCompatActivity() {

    private var loaderDialog: LoaderDialog? = null
    /**
     * Elapsed-realtime time of the last accepted tap, shared by the back and submit buttons, so an
     * accepted tap on either blocks both for click_time milliseconds.
     */
    var lastClickTime: Long = 0

    /**
     * Created in onCreate and dereferenced with !! in requestPasswordReset.
     */
    private var apiService: ApiService? = null

    fun showLoader() {
        loaderDialog?.show()
    }

    fun hideLoader() {
        loaderDialog?.dismiss()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppUtils.hideKeyboard(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_pasword)

        et_enteremail.setupInputField()
        AppUtils.logFirebaseEvent(getString(R.string.event_forgot_password_actv_s_view), applicationContext)

        loaderDialog = LoaderDialog(this)

        btn_backImage.tintBackground()
        // Minimum height is 95 percent of the display height, e.g. 1900 px on a 2000 px display,
        // so taps on blank space under the form reach the keyboard-hiding listener.
        forgotPasswordLinearLayout.minimumHeight = (0.95f * AppUtils.getDisplaySize(this).y).toInt()
        forgotPasswordLinearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AppUtils.hideKeyboard(this@ForgotPassword)
            }
        })

        Paper.init(this)

        // Init Retrofit
        apiService = NetworkModule.getRetroClient().create(ApiService::class.java)

        btn_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Debounce: taps within click_time milliseconds of the last accepted tap are
                // ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()

                    /**
                     * Back Button OnClick
                     */
                    AppUtils.hideKeyboard(this@ForgotPassword)
                    finish()
                }
            }
        })
        btn_enter_email.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()

                    /**
                     * Enter Email OnClick
                     */
                    AppUtils.hideKeyboard(this@ForgotPassword)
                    submitEmail()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        AppUtils.hideKeyboard(this)
    }

    /**
     * Validation errors are shown on the field itself and send no request; only input that passes
     * both checks reaches the connectivity check and the loader.
     */
    private fun submitEmail() {
        // Trim surrounding whitespace before validating
        et_enteremail.setText(et_enteremail.text.toString().trim { it <= ' ' })
        if (!et_enteremail.isValidEmail()) {
            et_enteremail.error = resources.getString(R.string.invalidEmail)
        } else if (et_enteremail.isInputEmpty()) {
            et_enteremail.error = resources.getString(R.string.requiredEmail)
        } else {
            /**
             * When validation done send forgot password request
             */
            showLoader()
            // If the server is unavailable, only the loader is hidden here.
            ServerMessages.sharedInstance.checkConnectivity(this@ForgotPassword, getString(R.string.str_ping_user_forgotpass_forgotpassword)) {
                if (it == AppUtils.serverAvailableKey) {
                   // The email is read from the field again when the check answers rather than
                   // captured before it.
                   requestPasswordReset(et_enteremail.text.toString() as String, AppUtils.forgotPasswordAction)
                }else{
                    hideLoader()
                }
            }
        }
    }

    /**
     * Sends the reset request. act selects the server operation, and submitEmail passes
     * AppUtils.forgotPasswordAction. The JSON is built by interpolation with the email inserted as
     * typed and client_app unquoted.
     */
    private fun requestPasswordReset(userEmail: String, act: String) {
        var params = "{\"token\": \"${AppUtils.blankText}\", " +
                "\"user_email\": \"${userEmail}\", " +
                "\"act\": \"${act}\"," +
                "\"client_app\":${AppUtils.defaultKind}}"
        Log.e("myAPIResult", params)

        apiService!!.forgotPassword(params).enqueue(object : Callback<RetroUser> {

            override fun onFailure(call: Call<RetroUser>, t: Throwable) {
                hideLoader()
                call.cancel()
                ServerMessages.sharedInstance.reportError(AppUtils.requestCode1, this@ForgotPassword, getString(R.string.str_user_forgotpass_forgotpass), t.message)
            }

            override fun onResponse(call: Call<RetroUser>, response: Response<RetroUser>) {
                if (response.isSuccessful) {
                    var responseData = response.body()
                    val (status, message) = responseData!!

                    Log.d("myAPIResult", "$status, $message")
                    // On success the text mapped from the status is shown and the flow moves on to
                    // entering a new password. This activity is not finished, so Back returns
                    // here.
                    if (status == "pr_200") {
                        Toast.makeText(this@ForgotPassword, "" + ServerMessages.messageForCode(status), Toast.LENGTH_SHORT).show()
                        hideLoader()
                        var intentToAddnewPassword = Intent(this@ForgotPassword, AddNewPassword::class.java)
                        // The email extra is read from the field when the response arrives and is
                        // stored under userEmailKey.
                        intentToAddnewPassword.putExtra(AppUtils.userEmailKey, et_enteremail.text.toString())
                        startActivity(intentToAddnewPassword)
                    } else {
                        hideLoader()
                        // The server rejected the request, so the status code is passed to
                        // reportError with requestCode5.
                        ServerMessages.sharedInstance.reportError(AppUtils.requestCode5, this@ForgotPassword, getString(R.string.str_user_forgotpass_forgotpass), status)
                    }
                } else {
                    hideLoader()
                    // A non-2xx HTTP response is reported with requestCode4, and transport
                    // failures in onFailure use requestCode1.
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode4, this@ForgotPassword, getString(R.string.str_user_forgotpass_forgotpass))
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })
    }
}
