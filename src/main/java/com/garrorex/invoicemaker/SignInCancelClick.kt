/*
 * Negative button of the sign-in email-verification dialog: it closes the dialog and hides the
 * sign-in loader.
 */
package com.garrorex.invoicemaker

import android.content.DialogInterface

class SignInCancelClick(private val callback: SignInCallback) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        callback.signIn.hideLoader()
    }
}
