/*
 * Lets the signed-in user rename their profile. The stored name and email are loaded from Paper
 * into the form. A text watcher enables Done only while the typed name differs from the stored
 * one. Done trims the name, checks server reachability through ServerMessages, then posts a JSON
 * edit request through Retrofit, with the loader dialog shown from the tap until the check fails
 * or the request answers. On a pr_200 status the new name is written to AppUtils.currentUser and
 * Paper, RESULT_OK is set and the screen closes; every other outcome goes to
 * ServerMessages.reportError with a request code for the kind of failure.
 */
package com.garrorex.invoicemaker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.util.escapeSpecialChars
import app.util.isInputBlank
import app.util.setTextSafely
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
import kotlinx.android.synthetic.main.activity_edit_profile.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfile : AppCompatActivity() {

    /**
     * Created in onCreate; until then showLoader and hideLoader do nothing because of the safe
     * calls.
     */
    var loaderDialog: LoaderDialog? = null
    /**
     * Time of the last accepted tap in elapsedRealtime milliseconds, shared by the back and Done
     * buttons, so an accepted tap on either one blocks both for the click_time window.
     */
    var lastClickTime: Long = 0

    /**
     * Built once in onCreate and dereferenced with !! in startProfileUpdate, so a request can only
     * be sent after onCreate has run.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        edit_profile_et_name.setupInputField()
        AppUtils.logFirebaseEvent(getString(R.string.event_edit_profile_ectv_s_view), applicationContext)

        loaderDialog = LoaderDialog(this)

        edit_profile_iv_backImage.tintBackground()

        // Stretches the root layout to at least the full display height, so taps on blank space
        // below the form still land on this layout and hide the keyboard.
        editProfileRelativeLayout.minimumHeight = (AppUtils.getDisplaySize(this).y).toInt()
        editProfileRelativeLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AppUtils.hideKeyboard(this@EditProfile)
            }
        })
        // Init Retrofit
        apiService = NetworkModule.getRetroClient().create(ApiService::class.java)

        // Done starts disabled, and only the watcher below can enable it, once the text differs
        // from the stored name.
        edit_profile_layout_done.isEnabled = false
        edit_profile_et_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Compares the current text with the name saved under userNameKey: with Ann stored,
            // typing Anna enables Done and deleting back to Ann disables it again. It also runs on
            // programmatic setText calls, such as the trim in the Done handler.
            override fun afterTextChanged(editable: Editable?) {
                if (editable == null) {
                    edit_profile_layout_done.isEnabled = false
                } else {
                    var oldName = Paper.book().read<String>(AppUtils.userNameKey)
                    if (oldName != editable.toString()) {
                        edit_profile_layout_done.isEnabled = true
                    } else {
                        edit_profile_layout_done.isEnabled = false
                    }
                }
            }

        })
        // Must come before the Paper reads that follow.
        Paper.init(this)
        val userEmail = Paper.book().read<String>(AppUtils.userEmailKey)
        val userName = Paper.book().read<String>(AppUtils.userNameKey)
        edit_profile_tv_email.setTextSafely(userEmail)
        edit_profile_et_name.setTextSafely(userName)

        edit_profile_iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Debounce: a tap counts only if more than click_time milliseconds have passed
                // since the last accepted tap on either button.
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()

                    /**
                     * On Back Click
                     */
                    AppUtils.hideKeyboard(this@EditProfile)
                    finish()
                }
            }
        })

        edit_profile_layout_changepass.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var intentToEditPass = Intent(this@EditProfile, EditPassword::class.java)
                startActivity(intentToEditPass)
            }
        })
        edit_profile_layout_done.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()

                    AppUtils.hideKeyboard(this@EditProfile)

                    // Trim surrounding whitespace, then proceed only if the name is not blank
                    edit_profile_et_name.setText(edit_profile_et_name.text.toString().trim { it <= ' ' })
                    // The name is checked after trimming, so input made only of spaces sends
                    // nothing and leaves the loader hidden.
                    if (!edit_profile_et_name.isInputBlank()) {
                        showLoader()
                        // The loader goes up before the connectivity check and is hidden here if
                        // the server is unreachable; on success it stays up until the edit request
                        // answers.
                        ServerMessages.sharedInstance.checkConnectivity(this@EditProfile, getString(R.string.str_ping_user_edit_editprofile)) {
                            if (it == AppUtils.serverAvailableKey) {
                                // Name and email are read from the views at this moment; the email
                                // comes from the label filled from Paper in onCreate.
                                startProfileUpdate(edit_profile_et_name.text.toString(), edit_profile_tv_email.text.toString())
                            } else {
                                hideLoader()
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        AppUtils.hideKeyboard(this)
    }

    /**
     * Builds the edit request from the given name and email, the user id stored in Paper and the
     * MD5 hex of the in-memory password. The nested function is called once, right away, and its
     * callback handles the result.
     */
    private fun startProfileUpdate(userName: String, userEmail: String) {
        fun updateProfile(userName: String, userEmail: String) {
            var userPassR = AppUtils.currentUser.UserPass
            val userMD5 = AppUtils.md5Hex(userPassR)
            val userID = Paper.book().read<String>(AppUtils.userIdKey)
            // The JSON body is built by string interpolation. Only the name goes through
            // escapeSpecialChars, and client_app is inserted without quotes.
            var params = "{\"token\": \"${AppUtils.blankText}\", \"user_id\": \"${userID}\" ," +
                    " \"user_name\": \"${userName.escapeSpecialChars()}\" ," +
                    " \"user_email\": \"${userEmail}\"," +
                    " \"user_pass\": \"${userMD5}\",\"client_app\":${AppUtils.defaultKind}}"

            apiService!!.editUser(params).enqueue(object : Callback<RetroUser> {

                override fun onFailure(call: Call<RetroUser>, t: Throwable) {
                    hideLoader()
                    call.cancel()
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode1, this@EditProfile, getString(R.string.str_user_edit_editprofile), t.message)
                }

                override fun onResponse(call: Call<RetroUser>, response: Response<RetroUser>) {
                    if (response.isSuccessful) {
                        var responseData = response.body()
                        // Destructures the body's first two components into status and message.
                        val (status, message) = responseData!!

                        Log.d("myAPIResult", "$status, $message")
                        // pr_200 is the only status treated as success. The name is updated in
                        // memory and in Paper before closing, so later reads of userNameKey see
                        // the new value.
                        if (status == "pr_200") {
                            AppUtils.currentUser.UserName = userName
                            Paper.book().write(AppUtils.userNameKey, userName)
                            Toast.makeText(this@EditProfile, getString(R.string.str_user_updated), Toast.LENGTH_SHORT).show()
                            hideLoader()
                            // Signals success to a caller that started this screen for a result.
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            hideLoader()
                            // The server rejected the edit, so the status code itself is passed to
                            // reportError.
                            ServerMessages.sharedInstance.reportError(AppUtils.requestCode5, this@EditProfile, getString(R.string.str_user_edit_editprofile), status)
                        }
                    } else {
                        hideLoader()
                        // A non-2xx HTTP response is reported with requestCode4, while onFailure
                        // uses requestCode1 for transport failures.
                        ServerMessages.sharedInstance.reportError(AppUtils.requestCode4, this@EditProfile, getString(R.string.str_user_edit_editprofile))
                        Log.d("myAPIResult", response.errorBody().toString())
                    }
                }
            })
        }
        updateProfile(userName,userEmail)
    }
}
