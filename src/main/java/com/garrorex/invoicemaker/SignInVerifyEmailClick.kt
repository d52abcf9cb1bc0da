/*
 * Positive button of the sign-in email-verification dialog: it closes the dialog, hides the loader
 * and passes the callback's email to SignIn.callForgotPassword.
 */
package com.garrorex.invoicemaker

import android.content.DialogInterface

class SignInVerifyEmailClick(private val callback: SignInCallback) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        callback.signIn.hideLoader()
        SignIn.callForgotPassword(callback.signIn, callback.email)
    }
}
