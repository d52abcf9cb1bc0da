/*
 * Activity that registers a new account. onCreate sets up the fields, loader, analytics, Paper and
 * the API client. The register button runs local checks: fields filled, email valid, password 8 to
 * 20 characters, terms ticked. It then shows the loader and asks ServerMessages about
 * connectivity, calling registerUser only when the server is reported available. registerUser
 * builds the JSON body by hand and enqueues addUser. On "pr_200" it fills currentUser, saves the
 * account to Paper and opens VerifyEmail; other results go to ServerMessages.reportError. One
 * lastClickTime is shared by three handlers, so a tap on any of them blocks the others for the
 * click_time interval.
 */
package com.garrorex.invoicemaker

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroUser
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R

import app.common.AppUtils
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.ApiService
import app.network.NetworkModule
import app.util.applyDefaultTint
import app.util.escapeSpecialChars
import app.util.hasText
import app.util.isEmpty
import app.util.isValidEmail
import app.util.setupErrorClear

import io.paperdb.Paper

import retrofit2.Call
import retrofit2.Response

import kotlinx.android.synthetic.main.activity_sign_up.*

class SignUp : AppCompatActivity() {
    // Set in onCreate; the !! in registerUser depends on that having run.
    private var apiService: ApiService? = null
    // Shared by the terms link, back button and register button.
    var lastClickTime: Long = 0
    // True means the next tap on showPass reveals the text; it starts true because onCreate masks
    // the field.
    private var passwordVisible = true
    // Created in onCreate; showLoader and hideLoader throw if called before then.
    private var loaderDialog: LoaderDialog? = null

    fun showLoader() {
        loaderDialog!!.show()
    }

    fun hideLoader() {
        loaderDialog!!.dismiss()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppUtils.hideKeyboard(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        et_name.setupErrorClear()
        et_mail.setupErrorClear()
        et_passin.setupErrorClear()

        loaderDialog = LoaderDialog(this)
        FirebaseAnalytics.getInstance(this).logEvent(
            getString(R.string.event_sign_up_screen_view),
            Bundle()
        )
        img_backImage.applyDefaultTint()
        // The form is at least 95 percent of the display height; on a 2000 pixel display that is
        // 1900.
        signUpLinearLayout.minimumHeight = (0.95f * AppUtils.getDisplaySize(this).y).toInt()
        signUpLinearLayout.setOnClickListener { AppUtils.hideKeyboard(this@SignUp) }
        et_passin.transformationMethod = PasswordTransformationMethod()
        AppDatabaseProvider.getDatabase(this)
        // Must precede any Paper.book() call, including those in registerUser's callback.
        Paper.init(this)
        apiService = NetworkModule.getApiClient().create(ApiService::class.java)

        // Terms and Conditions
        LinkTermsAndConditions.setOnClickListener {
            // Debounce: if click_time were 1000 and the last accepted tap was at 5000 ms, a tap at
            // 5600 is ignored and one at 6100 is accepted and becomes the new reference.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                // mis-clicking prevention
                lastClickTime = SystemClock.elapsedRealtime()
                // Opens the fixed policy address with ACTION_VIEW in whichever app handles it.
                val i = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://publisher.example/privacy-policy.php")
                )
                startActivity(i)
            }
        }

        // show Pass
        showPass.setOnClickListener {
            // Toggling is skipped on an empty field; after each switch the caret is put back at
            // the end of the text.
            if (et_passin.hasText()) {
                if (passwordVisible) {
                    et_passin.transformationMethod = null
                    et_passin.setSelection(et_passin.text.length)
                } else {
                    et_passin.transformationMethod = PasswordTransformationMethod()
                    et_passin.setSelection(et_passin.text.length)
                }
                passwordVisible = !passwordVisible
            }
        }

        // Back button
        img_back.setOnClickListener {
            // Uses the same shared debounce timestamp as the other buttons.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                // mis-clicking prevention
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this)
                finish()
            }
        }

        // Register Button
        btn_signup.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                // mis-clicking prevention
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this)

                // Trim surrounding whitespace from the email
                et_mail.setText(et_mail.text.toString().trim { it <= ' ' })
                if (!et_name.isEmpty() && !et_mail.isEmpty() && !et_passin.isEmpty()) {
                    if (et_mail.isValidEmail) {
                        //check for password length
                        if (et_passin.text.length in 8..20) {
                            if (TermsCheck.isChecked) {
                                // The loader stays up through the connectivity check. If the
                                // server is unavailable the lambda hides it; otherwise
                                // registerUser's callbacks do.
                                showLoader()
                                // Connect SDK
                                ServerMessages.sharedInstance.checkConnectivity(
                                    this,
                                    getString(R.string.str_ping_user_add_signup)
                                ) {
                                    if (it == AppUtils.serverAvailableKey)
                                        registerUser(
                                            et_name.text.toString(),
                                            et_mail.text.toString(),
                                            et_passin.text.toString()
                                        )
                                    else
                                        hideLoader()
                                }
                                // Runs as soon as checkConnectivity returns, whether or not its
                                // lambda has run yet.
                                AppUtils.hideKeyboard(this)
                            } else
                                Toast.makeText(
                                    this,
                                    getString(R.string.str_accept_terms_and_conditions),
                                    Toast.LENGTH_SHORT
                                ).show()
                        } else {
                            et_passin.error = resources.getString(R.string.requiredPass)
                        }
                    } else
                        et_mail.error = resources.getString(R.string.invalidEmail)
                } else {
                    // These are separate ifs, so every empty field gets its own error at once.
                    if (et_name.isEmpty())
                        et_name.error = resources.getString(R.string.requiredName)
                    if (et_mail.isEmpty())
                        et_mail.error = resources.getString(R.string.requiredEmail)
                    if (et_passin.isEmpty())
                        et_passin.error =
                            resources.getString(R.string.str_password_required)
                }
            }
        }
    }

    private fun registerUser(name: String, email: String, pass: String) {
        // The device's ANDROID_ID is sent as device_id.
        val androidId = Settings.Secure.getString(
            this.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // The request carries this hash, not the typed password.
        val md5Pass = AppUtils.md5Hex(pass)
        // The body is joined as a string. Only the name goes through escapeSpecialChars; the email
        // is inserted as it stands after the format check. client_app is unquoted, so defaultKind
        // becomes a raw JSON value.
        val jsonData =
            "{\"token\": \"" + AppUtils.blankText + "\",    \"device_id\": \"" + androidId + "\",  \"client_app\":" + AppUtils.defaultKind + ",  \"user_name\": \"" + name.escapeSpecialChars() + "\",   \"user_email\": \"" + email + "\",    \"user_pass\": \"" + md5Pass + "\"}"
        // the password hash is masked before logging
        Log.e("myAPIResult", jsonData.replace(md5Pass, "***"))
        // The request is asynchronous, and the loader shown in onCreate is hidden in whichever
        // callback fires.
        apiService!!.addUser(jsonData).enqueue(object : retrofit2.Callback<RetroUser> {
            override fun onFailure(call: Call<RetroUser>, t: Throwable) {
                hideLoader()
                call.cancel()
                ServerMessages.sharedInstance.reportError(AppUtils.requestCode1,
                    this@SignUp, getString(R.string.str_user_add_signup), t.message)
            }

            override fun onResponse(call: Call<RetroUser>, response: Response<RetroUser>) {
                if (response.isSuccessful) {
                    // The !! throws if a 2xx reply has no body.
                    val (status, message, data) = response.body()!!
                    Log.d(
                        "myAPIResult",
                        status + ", " + message
                    )
                    if (status == "pr_200") {
                        // Each !! throws if that field is missing from the reply.
                        AppUtils.currentUser.UserID = data.userId!!
                        AppUtils.currentUser.UserName = data.userName!!
                        AppUtils.currentUser.UserEmail = data.userEmail!!
                        AppUtils.currentUser.UserPass = pass

                        Paper.book().write(AppUtils.userIdKey, data.userId)
                        Paper.book().write(AppUtils.userNameKey, data.userName)
                        Paper.book().write(AppUtils.userEmailKey, data.userEmail)
                        // Paper gets passwordRecord of the password, while currentUser keeps the
                        // plain text.
                        Paper.book().write(AppUtils.userPassKey, AppUtils.passwordRecord(pass))
                        // Unlike SignInCallback, this path writes no isAlreadyLoginKey or
                        // loginStatusKey entry and sets no mode.
                        Paper.book().write(AppUtils.userLoginType, "User")
                        hideLoader()
                        FirebaseAnalytics.getInstance(this@SignUp).logEvent(
                            getString(R.string.event_sign_up_screen_sign_up_event),
                            Bundle()
                        )
                        Toast.makeText(
                            this@SignUp,
                            ServerMessages.messageForCode(status),
                            Toast.LENGTH_SHORT
                        ).show()
                        // SignUp is not finished here, so going back from VerifyEmail returns to
                        // this filled form.
                        startActivity(
                            Intent(
                                this@SignUp,
                                VerifyEmail::class.java
                            )
                        )

                    } else {
                        // Unlike sign-in, every status other than success is reported the same
                        // way, with the raw status as detail.
                        ServerMessages.sharedInstance.reportError(
                            AppUtils.requestCode5, this@SignUp,
                            getString(R.string.str_user_add_signup), status
                        )
                        hideLoader()
                    }

                } else {
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(
                        AppUtils.requestCode4, this@SignUp,
                        getString(R.string.str_user_add_signup)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Hides the keyboard each time the screen comes back to the foreground.
        AppUtils.hideKeyboard(this)
    }
}
