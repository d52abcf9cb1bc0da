/*
 * Processes the reply to a sign-in request for a SignIn screen, and keeps the typed email and
 * password so a successful reply can be cached with them. The success status fills
 * AppUtils.currentUser, writes the account fields and login flags to the Paper book, sets the user
 * mode, logs an analytics event and hands control back through completeFirstTimeSetup. Other
 * statuses open a verification dialog, show a credentials toast or go to
 * ServerMessages.reportError, as do transport failures and non-2xx replies. Every path calls
 * signIn.hideLoader.
 */
package com.garrorex.invoicemaker

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import com.garrorex.invoicemaker.retrofitModel.RetroUser
import com.google.firebase.analytics.FirebaseAnalytics

import app.common.AppMode
import app.common.AppUtils
import app.common.ServerMessages

import com.invoice.maker.generator.R

import io.paperdb.Paper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignInCallback(val signIn: SignIn, val password: String, val email: String) : Callback<RetroUser> {
    override fun onFailure(call: Call<RetroUser>, t: Throwable) {
        signIn.hideLoader()
        call.cancel()
        ServerMessages.sharedInstance.reportError(AppUtils.requestCode1,
            signIn, signIn.getString(R.string.str_user_login_signin), t.message)
    }
    override fun onResponse(call: Call<RetroUser>, response: Response<RetroUser>) {
        if (response.isSuccessful) {
            // Destructuring needs RetroUser to supply three components, and the !! throws if a 2xx
            // reply has no body.
            val (status, message, data) = response.body()!!
            Log.d(
                "myAPIResult",
                status + ", " + message
            )
            if (status == "pr_200") {
                // Each !! throws if the server leaves out that field, before anything is written
                // to Paper.
                AppUtils.currentUser.UserID = data.userId!!
                AppUtils.currentUser.UserName = data.userName!!
                AppUtils.currentUser.UserEmail = data.userEmail!!
                AppUtils.currentUser.UserPass = password
                Paper.book().write(AppUtils.userIdKey, data.userId)
                // Paper gets the password through AppUtils.passwordRecord, while currentUser above
                // keeps the typed text.
                Paper.book().write(AppUtils.userPassKey, AppUtils.passwordRecord(password))
                Paper.book().write(AppUtils.userEmailKey, data.userEmail)
                Paper.book().write(AppUtils.userNameKey, data.userName)
                Paper.book().write(AppUtils.userLoginType, "User")
                // The flag is stored as the string "true", not a Boolean, so readers must compare
                // it as text.
                Paper.book().write(AppUtils.isAlreadyLoginKey, "true")
                Toast.makeText(
                    signIn,
                    "" + ServerMessages.messageForCode(status),
                    Toast.LENGTH_SHORT
                ).show()
                Log.d(
                    "MyData",
                    Paper.book().read<Any>(AppUtils.userIdKey).toString() + ", " + Paper.book()
                        .read<Any>(AppUtils.userNameKey) + ", " + Paper.book()
                        .read<Any>(AppUtils.userEmailKey)
                )
                //set Mode
                AppMode.setMode(AppMode.userMode())
                // setMode must run first because getMode is read back here and persisted.
                Paper.book().write(AppUtils.loginStatusKey, AppMode.getMode())
                signIn.hideLoader()
                FirebaseAnalytics.getInstance(signIn).logEvent(
                    signIn.getString(R.string.event_sign_in_screen_sign_in_event),
                    Bundle()
                )
                // Runs last, once state is saved and the loader is hidden.
                signIn.completeFirstTimeSetup()
            } else if (status.contains("121")) {
                signIn.hideLoader()
                // Only the success check uses equality; the later checks use contains, in order,
                // so a status holding both "121" and "116" gets this dialog. Both buttons receive
                // this callback, so they can reach signIn, email and password.
                AlertDialog.Builder(signIn)
                    .setTitle(signIn.resources.getString(R.string.EmailVerification))
                    .setMessage(signIn.resources.getString(R.string.EmailVerificationDialog))
                    .setPositiveButton(
                        signIn.resources.getString(R.string.sendEmail),
                        SignInVerifyEmailClick(this@SignInCallback)
                    )
                    .setNegativeButton(
                        signIn.resources.getString(R.string.str_cancel),
                        SignInCancelClick(this@SignInCallback)
                    ).setIcon(android.R.drawable.ic_dialog_alert)
                    .show()
            } else if (status.contains("116")) {
                signIn.hideLoader()
                Toast.makeText(
                    signIn, signIn.resources.getString(R.string.str_valid_credentials),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                signIn.hideLoader()
                // The raw status string is passed as the error detail.
                ServerMessages.sharedInstance.reportError(
                    AppUtils.requestCode5, signIn,
                    signIn.getString(R.string.str_user_login_signin), status
                )
            }
        } else {
            signIn.hideLoader()
            ServerMessages.sharedInstance.reportError(
                AppUtils.requestCode4, signIn,
                signIn.getString(R.string.str_user_login_signin)
            )
            Log.d("myAPIResult", response.errorBody().toString())
        }
    }
}
