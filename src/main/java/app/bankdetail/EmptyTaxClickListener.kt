/*
 * Supplies a delete listener for tax rows that ignores every delete tap.
 */
package app.bankdetail

import android.view.View
import app.invoice.adapter.TaxAdapter

class EmptyTaxClickListener : TaxAdapter.OnItemDeleteListener {

    override fun onItemDelete(view: View, position: Int) {}

}
