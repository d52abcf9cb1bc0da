/*
 * Lets a user set a new password with a one-time code sent to their email. The Update button
 * checks the two password fields and a six-character code, asks ServerMessages.checkConnectivity
 * whether the server is reachable, and then posts the MD5 hex of the new password together with
 * the code through verifyUserKey. The Resend link calls requestOtp to ask the server to send the
 * code again to the email passed in the launching Intent. Both requests build their JSON by string
 * templates and report non-success codes through ServerMessages. The back, resend and update
 * clicks share one lastClickTime throttle, and views are looked up through findViewCached.
 */
package com.garrorex.invoicemaker

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.invoice.maker.generator.R
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroUser
import app.common.AppUtils
import app.common.ServerMessages
import app.network.APIClient
import app.network.APIInterface
import app.util.EditTextUtils
import app.util.setupIcon
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class AddNewPassword : AppCompatActivity() {

    /**
     * Created in onCreate; until then it is null, so showLoader and hideLoader do nothing through
     * the safe calls.
     */
    var loaderDialog: LoaderDialog? = null
    /**
     * Assigned in onCreate; calling requestOtp or changePassword before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var apiInterface: APIInterface
    /**
     * Elapsed-realtime milliseconds of the last accepted click, written by the back, resend and
     * update handlers alike, so an accepted click on one also delays the others.
     */
    private var lastClickTime: Long = 0

    /**
     * Returns the digest as lowercase hex, two characters per byte, so 16 bytes give 32
     * characters; if MD5 is unavailable it shows a toast and returns an empty string, which
     * changePassword would then send as the password.
     */
    fun md5(input: String): String {
        try {
            val bytes = MessageDigest
                .getInstance("MD5").digest(input.toByteArray())
            val result = StringBuilder(bytes.size * 2)
            bytes.forEach {
                // A byte such as -1 widens to the Int -1, so the mask below turns it into 255 and
                // yields "ff" rather than a sign-extended "ffffffff".
                val i = it.toInt()
                var hexString = Integer.toHexString(i and 0xFF)

                // Pads single-digit values, e.g. byte 10 gives "a" and becomes "0a", so every byte
                // takes exactly two characters.
                while (hexString.length < 2) {
                    hexString = "0$hexString"
                }
                result.append(hexString)
            }

            return result.toString()
        } catch (ex: NoSuchAlgorithmException) {
            Toast.makeText(applicationContext, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
        return ""
    }

    /**
     * Shows the loader, then sends the forgot-password action with the given email; the loader is
     * hidden in both callbacks.
     */
    fun requestOtp(email: String?) {
        showLoader()
        // client_app is written without quotes, so defaultKind ends up in the JSON as a bare
        // value, while the other fields are quoted strings.
        val myCustomJson =
            "{\"token\": \"${AppUtils.BLANK_TEXT}\", \"user_email\": \"$email\", \"act\": \"${AppUtils.forgotPasswordKey}\",\"client_app\":${AppUtils.defaultKind}}"
        // enqueue runs the request asynchronously, and Retrofit on Android delivers these
        // callbacks on the main thread, so they can touch views and dialogs directly.
        apiInterface.forgotPassword(myCustomJson).enqueue(object : Callback<RetroUser> {
            override fun onFailure(call: Call<RetroUser>, t: Throwable) {
                call.cancel()
                hideLoader()
                // requestCode1 marks a transport failure such as no connection, and the
                // throwable's message is passed along.
                ServerMessages.sharedInstance.reportError(
                    AppUtils.requestCode1,
                    this@AddNewPassword,
                    getString(R.string.str_user_forgotpass_addnewpassword),
                    t.message
                )
            }

            override fun onResponse(
                call: Call<RetroUser>,
                response: Response<RetroUser>
            ) {
                response.let {
                    when {
                        it.isSuccessful -> {

                            // The body is destructured into its first two components, used as the
                            // server code and data.
                            it.body()!!.let { (code, data) ->
                                Log.d("myAPIResult", "$code, $data")
                                // Only the exact string "pr_200" counts as success; any other code
                                // is passed to reportError with requestCode5.
                                when (code) {

                                    "pr_200" -> {
                                        Toast.makeText(
                                            applicationContext,
                                            ServerMessages.messageForCode(code),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                    else -> {
                                        ServerMessages.sharedInstance.reportError(
                                            AppUtils.requestCode5,
                                            this@AddNewPassword,
                                            getString(R.string.str_user_forgotpass_addnewpassword),
                                            code
                                        )
                                    }
                                }
                            }
                        }

                        else -> {
                            // requestCode4 marks a non-2xx HTTP status, as opposed to a 2xx reply
                            // whose code is not "pr_200".
                            ServerMessages.sharedInstance.reportError(
                                AppUtils.requestCode4,
                                this@AddNewPassword,
                                getString(R.string.str_user_forgotpass_addnewpassword)
                            )
                            Log.d("myAPIResult", it.errorBody().toString())
                        }
                    }
                }
                // Runs after every response branch, so the loader is dismissed whether the code
                // was success or not.
                hideLoader()
            }
        })
    }

    /**
     * Sends the entered code as key and the MD5 hex of pass as new_password; the caller has
     * already shown the loader, so each callback branch hides it.
     */
    fun changePassword(pass: String, key: String) {
        val hashedPass = md5(pass)

        val myCustomJson =
            "{\"token\": \"${AppUtils.BLANK_TEXT}\", \"key\": \"$key\", \"act\": \"${AppUtils.forgotPasswordKey}\", \"new_password\": \"$hashedPass\",\"client_app\":${AppUtils.defaultKind}}"

        Log.d("myAPIResult", myCustomJson)

        apiInterface.verifyUserKey(myCustomJson).enqueue(object : Callback<RetroUser> {
            override fun onFailure(call: Call<RetroUser>, t: Throwable) {
                hideLoader()
                call.cancel()
                ServerMessages.sharedInstance.reportError(
                    AppUtils.requestCode1,
                    this@AddNewPassword,
                    getString(R.string.str_user_verifykey_addnewpassword),
                    t.message
                )
            }

            override fun onResponse(
                call: Call<RetroUser>,
                response: Response<RetroUser>
            ) {
                response.let {
                    when {
                        it.isSuccessful -> {

                            // Same parsing as requestOtp: the first component is the server code,
                            // and "pr_200" is the only success value.
                            it.body()!!.let { (code, data) ->
                                Log.d("myAPIResult", "$code, $data")
                                when (code) {

                                    "pr_200" -> {
                                        hideLoader()
                                        // Paper must have been initialised in onCreate before this
                                        // write; the stored value comes from
                                        // AppUtils.passwordRecord applied to the plain pass.
                                        Paper.book().write(AppUtils.userPassKey, AppUtils.passwordRecord(pass))
                                        // This activity is not finished here, so going back from
                                        // SignIn returns to this screen.
                                        startActivity(
                                            Intent(
                                                this@AddNewPassword,
                                                SignIn::class.java
                                            )
                                        )
                                    }

                                    else -> {
                                        hideLoader()
                                        ServerMessages.sharedInstance.reportError(
                                            AppUtils.requestCode5,
                                            this@AddNewPassword,
                                            getString(R.string.str_user_verifykey_addnewpassword),
                                            code
                                        )
                                    }
                                }
                            }
                        }
                        else -> {
                            hideLoader()
                            ServerMessages.sharedInstance.reportError(
                                AppUtils.requestCode4,
                                this@AddNewPassword,
                                getString(R.string.str_user_verifykey_addnewpassword)
                            )
                            Log.d("myAPIResult", it.errorBody().toString())
                        }
                    }
                }
            }
        })

    }

    /**
     * The keyboard is hidden after the default back handling has run.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        // hiding keyboard if open
        AppUtils.hideKeyboard(this)
    }

    /**
     * Order matters: Paper.init and apiInterface must be set before any click handler can reach
     * changePassword or requestOtp.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_password)

        //init UI
        EditTextUtils.applyStyle(findViewCached(R.id.NewPass) as EditText)
        EditTextUtils.applyStyle(findViewCached(R.id.ConfirmNewPass) as EditText)
        EditTextUtils.applyStyle(findViewCached(R.id.EnteredOTP) as EditText)

        AppUtils.logFirebaseEvent(getString(R.string.event_add_new_password_actv_s_view), applicationContext)

        loaderDialog = LoaderDialog(this@AddNewPassword)

        (findViewCached(R.id.btnBack) as ImageView).setupIcon()
        (findViewCached(R.id.NewPass) as EditText).setTransformationMethod(PasswordTransformationMethod())
        (findViewCached(R.id.ConfirmNewPass) as EditText).setTransformationMethod(PasswordTransformationMethod())

        // object for saving or reading data
        Paper.init(this);

        //setting up retrofit
        apiInterface = APIClient.getClient().create(APIInterface::class.java)

        (findViewCached(R.id.btnBack) as ImageView).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // To prevent multiple click
                    if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(com.invoice.maker.generator.R.integer.click_time)) {
                        lastClickTime = SystemClock.elapsedRealtime()
                        AppUtils.hideKeyboard(this@AddNewPassword)
                        finish()
                    }
                }
            }
        )

        // keeping the layout at least 95% of the screen height
        val resolution = Point()
        // The layout is then given a minimum of 95% of the display height, e.g. 2000 px gives 1900
        // px.
        windowManager.defaultDisplay.getSize(resolution)
        (findViewCached(R.id.addNewPasswordLinearLayout) as RelativeLayout).minimumHeight =
            (resolution.y * 0.95f).toInt()

        (findViewCached(R.id.addNewPasswordLinearLayout) as RelativeLayout).setOnClickListener(
            object : View.OnClickListener {
                // Tapping empty space in the layout dismisses the keyboard.
                override fun onClick(view: View) {
                    AppUtils.hideKeyboard(this@AddNewPassword)
                }
            }
        )

        (findViewCached(R.id.ResendCode) as TextView).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    AppUtils.hideKeyboard(this@AddNewPassword)
                    // Resend is refused within 60000 ms of the last accepted click on any button;
                    // pressing Update at 10 000 ms and Resend at 40 000 ms shows the wait toast,
                    // while Resend at 71 000 ms goes through.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 60000) {
                        Toast.makeText(this@AddNewPassword, getString(com.invoice.maker.generator.R.string.str_please_wait_for_60_seconds_before_resending_OTP), Toast.LENGTH_SHORT).show()
                    } else {
                        lastClickTime = SystemClock.elapsedRealtime()
                        // The email comes from the Intent extra under userEmailKey, and it may be
                        // null if the caller did not set it.
                        val email = intent.getStringExtra(AppUtils.userEmailKey)
                        requestOtp(email)
                    }

                }
            }
        )

        (findViewCached(R.id.UpdatePassword) as Button).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // To prevent multiple click
                    if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                        lastClickTime = SystemClock.elapsedRealtime()
                        AppUtils.hideKeyboard(this@AddNewPassword)
                        // checking passwords etc
                        if ((findViewCached(R.id.NewPass) as EditText).text.toString() == "" || (findViewCached(R.id.NewPass) as EditText).text.length < 8) {
                            (findViewCached(R.id.NewPass) as EditText).error = getString(R.string.str_password_should_be_at_least_8_characters)
                        } else if ((findViewCached(R.id.ConfirmNewPass) as EditText).text.toString() == "" || (findViewCached(R.id.ConfirmNewPass) as EditText).text.length < 8) {
                            (findViewCached(R.id.ConfirmNewPass) as EditText).error =
                                getString(R.string.str_password_sh)
                        } else if ((findViewCached(R.id.EnteredOTP) as EditText).text.toString() == "" || (findViewCached(R.id.EnteredOTP) as EditText).text.length != 6 ) {
                            (findViewCached(R.id.EnteredOTP) as EditText).error = getString(R.string.OTP_should_be_f_6_characters)
                        } else if ((findViewCached(R.id.NewPass) as EditText).text.toString() != (findViewCached(R.id.ConfirmNewPass) as EditText).text.toString()) {
                            Toast.makeText(applicationContext,getString(com.invoice.maker.generator.R.string.str_password_didnatch), Toast.LENGTH_SHORT).show()
                        } else {
                            // The loader stays visible across the connectivity check; it is hidden
                            // here when the server is unavailable, and otherwise by
                            // changePassword's callbacks.
                            showLoader()
                            // checking server status
                            ServerMessages.checkConnectivity(this@AddNewPassword, getString(com.invoice.maker.generator.R.string.str_ping1_addnewpassword)) {
                                if (it == AppUtils.serverAvailableKey) {
                                    changePassword((findViewCached(R.id.NewPass) as EditText).text.toString(), (findViewCached(R.id.EnteredOTP) as EditText).text.toString())
                                } else {
                                    hideLoader()
                                }
                            }
                        }
                    }
                }
            }
        )

        // True while the new-password field is masked; each tap flips it and keeps the cursor
        // after the last character.
        var new = true

        (findViewCached(R.id.showPass1) as RelativeLayout).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (new) {
                        (findViewCached(R.id.NewPass) as EditText).transformationMethod = null
                        (findViewCached(R.id.NewPass) as EditText).setSelection((findViewCached(R.id.NewPass) as EditText).text.length)
                        new = !new
                    } else {
                        (findViewCached(R.id.NewPass) as EditText).transformationMethod = PasswordTransformationMethod()
                        (findViewCached(R.id.NewPass) as EditText).setSelection((findViewCached(R.id.NewPass) as EditText).text.length)
                        new = !new
                    }
                }
            }
        )

        // Same toggle as above, but for the confirm field, with its own flag so the two fields
        // switch independently.
        var conf = true

        (findViewCached(R.id.showPass2) as RelativeLayout).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (conf) {
                        (findViewCached(R.id.ConfirmNewPass) as EditText).transformationMethod = null
                        (findViewCached(R.id.ConfirmNewPass) as EditText).setSelection((findViewCached(R.id.ConfirmNewPass) as EditText).text.length)
                        conf = !conf
                    } else {
                        (findViewCached(R.id.ConfirmNewPass) as EditText).transformationMethod = PasswordTransformationMethod()
                        (findViewCached(R.id.ConfirmNewPass) as EditText).setSelection((findViewCached(R.id.ConfirmNewPass) as EditText).text.length)
                        conf = !conf
                    }
                }
            }
        )
    }

    /**
     * The keyboard is hidden again whenever the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()

        // hiding keyboard if open
        AppUtils.hideKeyboard(this)
    }

    /**
     * Created on first use; it maps view ids to the views found for them.
     */
    private var viewCache: HashMap<Int?, View?>? = null


    /**
     * Lookup into [viewCache] hashMaps for if we previously already got this view if so
     * we'll return the just the view itself else we'll call findViewById() once and put it and
     * return the view
     */
    fun findViewCached(viewId: Int): View? {
        // apply sets the field on this activity and returns it, so the fresh map is both stored
        // and used.
        val viewHashMap: HashMap<Int?, View?> =
            viewCache ?: apply { viewCache = HashMap() }.viewCache!!

        var view = viewHashMap[viewId]

        // A null entry counts as a miss, so an id that found nothing is looked up again on the
        // next call.
        return if (view != null) {
            view
        } else {
            view = findViewById(viewId)
            viewHashMap[viewId] = view
            view
        }
    }

    /**
     * Exposes the shared throttle timestamp used by the click handlers.
     */
    fun getLastClickTime(): Long {
        return lastClickTime
    }

    fun setLastClickTime(lastClickTime: Long) {
        this.lastClickTime = lastClickTime
    }

    /**
     * Both helpers do nothing if loaderDialog has not been created yet.
     */
    fun showLoader() {
        loaderDialog?.showDialog()
    }

    fun hideLoader() {
        loaderDialog?.dismissDialog()
    }
}
