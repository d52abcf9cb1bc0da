/*
 * Shared dialog button listener that closes the dialog whose button was pressed.
 */
package app.bankdetail

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
