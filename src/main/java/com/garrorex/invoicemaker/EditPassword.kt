/*
 * Lets a signed-in user change their password by typing the current one and a new one, checking
 * both on the device before anything is sent. An accepted update first passes a connectivity
 * check, then goes to the server's edit-user call as a hand-built JSON body. Name, id and email
 * for that body are read from Paper storage. On a success code, the new password replaces both the
 * in-memory user's password and the stored password record. The loader dialog is shown before the
 * connectivity check, and every later path dismisses it.
 */
package com.garrorex.invoicemaker

import android.os.Bundle
import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroUser
import app.common.AppUtils
import app.common.ServerMessages
import app.network.ApiService
import app.network.NetworkModule
import app.util.EditTextUtils
import app.util.escapeSpecialChars
import app.util.setupBackImage
import com.invoice.maker.generator.R
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditPassword : AppCompatActivity() {
    private var loaderDialog: LoaderDialog? = null
    private var apiService: ApiService? = null
    /**
     * Shared by the update and back buttons, so one accepted tap also blocks a quick tap on the
     * other button.
     */
    var lastClickTime: Long = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.invoice.maker.generator.R.layout.activity_edit_password)

        AppUtils.logFirebaseEvent(getString(com.invoice.maker.generator.R.string.event_edit_password_actv_s_view), applicationContext)

        val oldEt = findViewById<EditText>(R.id.edit_password_et_oldpass)
        EditTextUtils.setupField(oldEt)
        val newEt = findViewById<EditText>(R.id.edit_password_et_newpass)
        EditTextUtils.setupField(newEt)
        loaderDialog = LoaderDialog(this)

        val back = findViewById<ImageView>(R.id.edit_password_iv_backImage)
        back.setupBackImage()

        val linear = findViewById<LinearLayout>(R.id.editPasswordLinearLayout)
        // Stretches the form to at least the full display height, so the tap-to-hide-keyboard area
        // below covers the whole screen.
        linear.minimumHeight = AppUtils.getDisplaySize(this).y

        findViewById<LinearLayout>(R.id.editPasswordLinearLayout).setOnClickListener {
            AppUtils.hideKeyboard(this)
        }

        apiService = NetworkModule.getInstance().create(ApiService::class.java)


        val oldet = findViewById<EditText>(R.id.edit_password_et_oldpass)
        // Both fields start masked, matching the visibility flags being set to true below.
        oldet.transformationMethod = PasswordTransformationMethod()
        val newet = findViewById<EditText>(R.id.edit_password_et_newpass)
        newet.transformationMethod = PasswordTransformationMethod()


        // Here true means the next eye tap will unmask the field. These flags must be set before
        // the listeners below can run, because those listeners unwrap them with !!.
        oldPassVisible = true
        newPassVisible = true

        findViewById<RelativeLayout>(R.id.showPass1).setOnClickListener {
            // An empty field ignores the tap and keeps its flag, so masking and flag stay in step.
            if (EditTextUtils.hasText(findViewById<EditText>(R.id.edit_password_et_oldpass))) {
                if (oldPassVisible!!) {
                    findViewById<EditText>(R.id.edit_password_et_oldpass).transformationMethod = null

                } else {
                    findViewById<EditText>(R.id.edit_password_et_oldpass).transformationMethod = PasswordTransformationMethod()
                }
                oldPassVisible = !oldPassVisible!!
            }
        }

        findViewById<RelativeLayout>(R.id.showPass2).setOnClickListener {
            if (EditTextUtils.hasText(findViewById<EditText>(R.id.edit_password_et_newpass))) {
                if (newPassVisible!!) {
                    findViewById<EditText>(R.id.edit_password_et_newpass).transformationMethod = null

                } else {
                    findViewById<EditText>(R.id.edit_password_et_newpass).transformationMethod = PasswordTransformationMethod()

                }
                newPassVisible = !newPassVisible!!
            }
        }


        findViewById<Button>(R.id.edit_password_layout_updatepass).setOnClickListener {
            // A tap counts only if more than the click_time resource has passed since the last
            // accepted tap. For example, with click_time 1000 and a last tap at 5000 ms, a tap at
            // 5800 ms is dropped.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(com.invoice.maker.generator.R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this)
                // If either field is empty, the tap does nothing and shows no error.
                if (!EditTextUtils.isEmpty(findViewById<EditText>(R.id.edit_password_et_oldpass)) && !EditTextUtils.isEmpty(findViewById<EditText>(R.id.edit_password_et_newpass))) {
                    // The typed current password is compared, through AppUtils.passwordMatches,
                    // with the record stored under userPassKey.
                    if (AppUtils.passwordMatches(findViewById<EditText>(R.id.edit_password_et_oldpass).text.toString(), Paper.book().read<Any>(AppUtils.userPassKey))) {
                        // A new password of 7 characters, such as "abc1234", fails this check and
                        // gets the error. A password of 8 or more characters goes on.
                        if (EditTextUtils.isBlank(findViewById<EditText>(R.id.edit_password_et_newpass)) || findViewById<EditText>(R.id.edit_password_et_newpass).text.length < 8) {
                            findViewById<EditText>(R.id.edit_password_et_newpass).error = getString(com.invoice.maker.generator.R.string.str_password_should_be_at_least_8_characters);
                        } else {
                            showLoader()
                            // The update is sent only when the callback string equals
                            // serverAvailableKey. Any other reply just dismisses the loader shown
                            // above.
                            ServerMessages.sharedInstance.checkConnectivity(this, getString(com.invoice.maker.generator.R.string.str_ping_user_edit_editpassword)) { s: String -> if (s.equals(AppUtils.serverAvailableKey)) sendPasswordUpdate(findViewById<EditText>(R.id.edit_password_et_newpass).text.toString()) else hideLoader() }
                        }
                    } else {
                        findViewById<EditText>(R.id.edit_password_et_oldpass).error = resources.getString(com.invoice.maker.generator.R.string.str_user_103)
                    }
                }
            }
        }
        findViewById<RelativeLayout>(R.id.edit_password_iv_back).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(com.invoice.maker.generator.R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this)
                finish()
            }
        }


    }

    /**
     * The server receives md5Hex of the new password, not the typed text. Of the string fields,
     * only the user name goes through escapeSpecialChars. client_app is added without quotes, so
     * defaultKind must already be valid JSON.
     */
    private fun sendPasswordUpdate(password: String) {
        val passwordhash = AppUtils.md5Hex(password)
        val name = Paper.book().read<String>(AppUtils.userNameKey)
        val st = "{\"token\": \"" + AppUtils.blankText + "\", \"user_id\": \"" + Paper.book().read<String>(AppUtils.userIdKey) + "\" , \"user_name\": \"" + escapeSpecialChars(name) + "\" , \"user_email\": \"" + Paper.book().read<String>(AppUtils.userEmailKey) + "\", \"user_pass\": \"" + (passwordhash) + "\",\"client_app\":" + AppUtils.defaultKind + "}"
        val dataq = apiService!!.editUser(st)

        dataq.enqueue(object : Callback<RetroUser> {
            // Covers transport failures, where no HTTP response arrived. These are reported with
            // requestCode1 and the throwable's message.
            override fun onFailure(call: Call<RetroUser>, t: Throwable) {
                hideLoader()
                call.cancel()
                ServerMessages.sharedInstance.reportError(AppUtils.requestCode1, this@EditPassword, getString(com.invoice.maker.generator.R.string.str_user_edit_editpassword), t.message)
            }

            override fun onResponse(call: Call<RetroUser>, response: Response<RetroUser>) {
                if (response.isSuccessful) {
                    // Splits the RetroUser body into result and message. A successful response
                    // must carry a body, because !! throws on null.
                    val (result, message) = response.body()!!
                    Log.d("myAPIResult", result + ", " + message)
                    // Only the result "pr_200" counts as success. Any other result is reported
                    // with requestCode5.
                    if (result == "pr_200") {
                        AppUtils.currentUser.UserPass = password
                        // The record is built from the plain new password, so the next
                        // old-password check in onCreate compares against it.
                        Paper.book().write(AppUtils.userPassKey, AppUtils.passwordRecord(password))
                        Toast.makeText(this@EditPassword, "" + getString(com.invoice.maker.generator.R.string.str_password_updated), Toast.LENGTH_SHORT).show()
                        hideLoader()
                    } else {
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(AppUtils.requestCode5, this@EditPassword, getString(com.invoice.maker.generator.R.string.str_user_edit_editpassword), result)
                    }
                } else {
                    // Covers non-2xx HTTP responses, reported with requestCode4 and no server
                    // result.
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode4, this@EditPassword, getString(com.invoice.maker.generator.R.string.str_user_edit_editpassword))
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })


    }


    fun showLoader() {
        // Both helpers tolerate a missing dialog. loaderDialog is set in onCreate, before any
        // button can call them.
        if (loaderDialog != null)
            loaderDialog?.showDialog()
    }

    fun hideLoader() {
        if (loaderDialog != null)
            loaderDialog?.dismissDialog()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super.onBackPressed, which may already have begun finishing the
        // activity.
        AppUtils.hideKeyboard(this)
    }

    override fun onResume() {
        super.onResume()
        // Hides the keyboard each time the screen comes back to the foreground, not only on first
        // launch.
        AppUtils.hideKeyboard(this)
    }

    /**
     * Nullable only until onCreate assigns them. Each is flipped by one eye button.
     */
    private var oldPassVisible: Boolean? = null
    private var newPassVisible: Boolean? = null

}
