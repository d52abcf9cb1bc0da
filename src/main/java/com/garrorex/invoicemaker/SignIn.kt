/*
 * Checks the typed e-mail and password, confirms the server is reachable, then posts a hand-built
 * JSON login body whose reply SignInCallback handles. Every link and the login button share one
 * debounce mark, so a tap on any of them blocks the rest for click_time ms. onCreate must run
 * first: it initialises Paper and creates the loader and apiService, which the companion's
 * verification request also uses through the SignIn it is given.
 */
package com.garrorex.invoicemaker

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.common.AppUtils
import app.common.ServerMessages
import app.network.ApiService
import app.network.NetworkModule
import app.util.isValidEmail
import app.util.setupErrorClear
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroUser
import com.invoice.maker.generator.R
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_sign_in.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The login screen: e-mail and password against the server's user/login. SignInCallback handles
 * the answer (stores the user in Paper and switches to the signed-in mode, or shows the
 * "verify your e-mail" alert for an unverified account); on success completeFirstTimeSetup opens
 * MainScreen. Links lead to SignUp, ForgotPassword and the upgrade screen.
 */
class SignIn : AppCompatActivity() {

    private var loaderDialog: LoaderDialog? = null
    /**
     * Shared by every debounced tap on this screen. Starting at 0 lets the first tap through,
     * since elapsedRealtime counts milliseconds since boot.
     */
    var lastClickTime: Long = 0
    private var passwordVisible = false

    /**
     * Null until onCreate. The companion's request dereferences it with !!, so it needs an
     * activity that has already been created.
     */
    private var apiService: ApiService? = null

    fun showLoader() {
        loaderDialog?.showDialog()
    }

    fun hideLoader() {
        loaderDialog?.dismissDialog()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppUtils.hideKeyboard(this)
    }

    // Taps closer together than click_time are ignored, so a double tap opens one screen or sends
    // one request.
    private fun acceptClick(): Boolean {
        // elapsedRealtime is monotonic, so clock changes do not matter. Because of "<=", a tap
        // exactly click_time ms after the last accepted one is still ignored.
        if (SystemClock.elapsedRealtime() - lastClickTime <= resources.getInteger(R.integer.click_time)) {
            return false
        }
        // Only accepted taps move the mark, so a burst of ignored taps does not keep extending the
        // block.
        lastClickTime = SystemClock.elapsedRealtime()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        AppUtils.logFirebaseEvent(getString(R.string.event_sign_in_screen_view), applicationContext)
        loaderDialog = LoaderDialog(this)
        // Paper must be initialised before the first Paper.book() call, which comes with the
        // e-mail prefill below and again in onResume.
        Paper.init(this)
        apiService = NetworkModule.getApiClient().create(ApiService::class.java)

        et_email.setupErrorClear()
        et_pass.setupErrorClear()
        et_pass.transformationMethod = PasswordTransformationMethod()
        // The last e-mail this device used (sign-up, login or verification) is offered again.
        et_email.setText(Paper.book().read(AppUtils.userEmailKey, ""))

        // The minimum height is 95 % of the display height, e.g. 1900 px on a 2000 px tall screen.
        signInLinearLayout.minimumHeight = (0.95f * AppUtils.getDisplaySize(this).y).toInt()
        signInLinearLayout.setOnClickListener { AppUtils.hideKeyboard(this@SignIn) }

        signInEyeLayout.setOnClickListener {
            passwordVisible = !passwordVisible
            // A null transformation shows the password as plain text.
            et_pass.transformationMethod = if (passwordVisible) null else PasswordTransformationMethod()
            // Changing the transformation method moves the cursor to the start, so it is put back
            // at the end of the text.
            et_pass.setSelection(et_pass.text.length)
        }

        img_forgotpass.setOnClickListener {
            if (acceptClick()) {
                AppUtils.hideKeyboard(this)
                startActivity(Intent(this, ForgotPassword::class.java))
            }
        }

        signInSignUp.setOnClickListener {
            if (acceptClick()) {
                AppUtils.hideKeyboard(this)
                startActivity(Intent(this, SignUp::class.java))
            }
        }

        signInUpgradeToPro.setOnClickListener {
            if (acceptClick()) {
                AppUtils.startUpgradeToPro(this)
            }
        }

        btn_signin.setOnClickListener {
            if (acceptClick()) {
                AppUtils.hideKeyboard(this)
                submitLogin()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.hideKeyboard(this)
        // A subscriber has nothing to upgrade to.
        signInUpgradeToPro.isEnabled = !Paper.book().read(AppUtils.isSubscribedKey, false)!!
    }

    private fun submitLogin() {
        // Trim surrounding whitespace from the email
        et_email.setText(et_email.text.toString().trim { it <= ' ' })
        // The trimmed text is written back before it is read, so the field shows what is sent.
        // trim { it <= ' ' } drops spaces and control characters at both ends; the password is not
        // trimmed.
        val email = et_email.text.toString()
        val password = et_pass.text.toString()
        // Only the first failing check sets an error, so the password is checked only once the
        // e-mail passes.
        if (email.isEmpty()) {
            et_email.error = resources.getString(R.string.requiredEmail)
        } else if (!et_email.isValidEmail()) {
            et_email.error = resources.getString(R.string.invalidEmail)
        } else if (password.isEmpty()) {
            et_pass.error = resources.getString(R.string.str_password_required)
        } else {
            // Shown before the connectivity check. Only the unreachable branch hides it here; on
            // the reachable branch it stays up through loginUser.
            showLoader()
            ServerMessages.sharedInstance.checkConnectivity(this, getString(R.string.str_ping_user_login_signin)) {
                if (it == AppUtils.serverAvailableKey) {
                    loginUser(email, password)
                } else {
                    hideLoader()
                }
            }
        }
    }

    private fun loginUser(email: String, password: String) {
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // The server receives the md5Hex digest of the password, not the typed text.
        val md5Pass = AppUtils.md5Hex(password)
        // Only the e-mail goes through JSONObject.quote, which adds the quotes and escapes it.
        // client_app is written as a bare, unquoted JSON value.
        val jsonData = "{\"token\": \"" + AppUtils.blankText + "\", \"device_id\": \"" + androidId +
                "\", \"client_app\":" + AppUtils.defaultKind + ", \"user_email\": " + JSONObject.quote(email) +
                ", \"user_pass\": \"" + md5Pass + "\"}"
        // the password hash is masked before logging
        Log.e("myAPIResult", jsonData.replace(md5Pass, "***"))
        apiService!!.loginUser(jsonData).enqueue(SignInCallback(this, password, email))
    }

    /**
     * Called by SignInCallback after a successful login, once the user and the signed-in mode are
     * stored: the first-launch flow is over, and MainScreen becomes the only screen.
     */
    fun completeFirstTimeSetup() {
        // Stored as the string "false", so anything reading isFirstTime must read a String.
        Paper.book().write("isFirstTime", "false")
        val intent = Intent(this, MainScreen::class.java)
        // CLEAR_TASK with NEW_TASK empties the back stack, so Back in MainScreen does not return
        // to this screen; finish() ends this instance too.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    companion object {
        /**
         * From the "verify your e-mail" alert: asks the server to send a new verification code
         * (user/forgotpass with act validate_email) and opens VerifyEmail, which reads the e-mail
         * from Paper, to enter it; once verified, VerifyEmail returns here to sign in.
         */
        fun callForgotPassword(signIn: SignIn, email: String) {
            signIn.showLoader()
            // Written before the request, so the e-mail is kept even if the request fails, and the
            // next SignIn prefills it.
            Paper.book().write(AppUtils.userEmailKey, email)
            val params = "{\"token\": \"" + AppUtils.blankText + "\", \"user_email\": " + JSONObject.quote(email) +
                    ", \"act\": \"" + AppUtils.validateEmailKey + "\", \"client_app\":" + AppUtils.defaultKind + "}"
            Log.e("myAPIResult", params)
            signIn.apiService!!.forgotPassword(params).enqueue(object : Callback<RetroUser> {
                override fun onFailure(call: Call<RetroUser>, t: Throwable) {
                    signIn.hideLoader()
                    call.cancel()
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode1, signIn,
                        signIn.getString(R.string.str_user_forgotpass_verifyemail), t.message)
                }

                override fun onResponse(call: Call<RetroUser>, response: Response<RetroUser>) {
                    signIn.hideLoader()
                    if (response.isSuccessful) {
                        val (status, message) = response.body()!!
                        Log.d("myAPIResult", "$status, $message")
                        // Only "pr_200" counts as success. Each error path passes its own request
                        // code to reportError: requestCode5 for another status, requestCode4 for
                        // an HTTP error and requestCode1 for a network failure.
                        if (status == "pr_200") {
                            Toast.makeText(signIn, "" + ServerMessages.messageForCode(status), Toast.LENGTH_SHORT).show()
                            signIn.startActivity(Intent(signIn, VerifyEmail::class.java).putExtra(AppUtils.userEmailKey, email))
                        } else {
                            ServerMessages.sharedInstance.reportError(AppUtils.requestCode5, signIn,
                                signIn.getString(R.string.str_user_forgotpass_verifyemail), status)
                        }
                    } else {
                        ServerMessages.sharedInstance.reportError(AppUtils.requestCode4, signIn,
                            signIn.getString(R.string.str_user_forgotpass_verifyemail))
                        Log.d("myAPIResult", response.errorBody().toString())
                    }
                }
            })
        }
    }
}
