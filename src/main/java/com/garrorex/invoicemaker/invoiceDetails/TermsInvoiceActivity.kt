/*
 * Lets the user choose the invoice's terms from a list passed in the launching intent, adding or
 * editing terms along the way. onCreate builds a TermAdapter2 over that list and the current term
 * from InvoiceState, opening the add screen first if the list is empty. The add and edit screens
 * report back through onActivityResult under the two request codes in the companion object. Done
 * copies the adapter's selected term into InvoiceState's term, while the back button and system
 * back do not apply the selection.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.invoice.adapter.TermAdapter2
import app.common.AppUtils
import app.common.InvoiceState
import app.util.tintView
import com.garrorex.invoicemaker.R.id
import com.garrorex.invoicemaker.classes.ClassTerm
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.invoice.maker.generator.R

class TermsInvoiceActivity : AppCompatActivity() {
    /**
     * Shared debounce timestamp, in elapsedRealtime milliseconds, for the back, add, done and row
     * taps.
     */
    var lastClickTime: kotlin.Long = 0
    lateinit var adapter: TermAdapter2

    /**
     * Opens the term screen in add mode; the new term comes back under REQUEST_ADD_TERM_INTENT.
     */
    fun launchAddTerm() {
        val intent = Intent(getBaseContext(), AddTermInvoiceActivity::class.java)
        intent.putExtra("ActivityType", "add")
        startActivityForResult(intent, REQUEST_ADD_TERM_INTENT)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // After an edit, the row at the returned position is replaced. If that row has the
            // same id as the invoice's current term, its title and description are copied into
            // that term, so the invoice shows the edit even without Done.
            if (requestCode == REQUEST_EDIT_TERM_INTENT) {
                val editedTerm = data!!.getSerializableExtra("editTermObject") as ClassTerm
                val position = data.getSerializableExtra("editTermObjectPosition") as Int
                adapter.updateTerm(position, editedTerm)

                val term: ClassTerm = adapter.getTerm(position)!!
                if (term.getId() == InvoiceState.getTerm()!!.getId()) {
                    InvoiceState.getTerm()!!.title = term.title
                    InvoiceState.getTerm()!!.description = term.description
                }
            } else if (requestCode == REQUEST_ADD_TERM_INTENT) {
                val classTerm = data!!.getSerializableExtra("addTermObject") as ClassTerm
                adapter.addTerm(classTerm)
            }
        }
        // Checked after every result, cancelled or not, so backing out of an add screen opened for
        // an empty list closes this screen as well.
        if (adapter.itemCount == 0) {
            finish()
        }
    }

    /**
     * Unlike the back button, this sets no result, so the caller gets the default cancelled
     * result.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AppUtils.hideKeyboard(this)
    }

   

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_invoice)
        AppUtils.logFirebaseEvent(getString(R.string.event_terms_invoice_actv_s_view), applicationContext)
        LoaderDialog(this)

        //tint the View
        val imageView = findViewById<ImageView>(id.termsInvoiceBackImage)
        tintView(imageView)

        run {
            AlertDialog.Builder(this)
        }

        //get terms array from the intent
        val termArray = getIntent().getSerializableExtra("TermsArray") as ArrayList<ClassTerm>
        // An empty list opens the add screen immediately. The adapter is still built below, so the
        // added term can be appended when the result arrives.
        if (termArray.isEmpty()) {
            launchAddTerm()
        }
        // InvoiceState must already hold a term at this point; the adapter receives it together
        // with the list.
        adapter = TermAdapter2(this, termArray, InvoiceState.getTerm()!!)

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(id.termsInvoiceRecyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(id.termsInvoiceRecyclerView).adapter = adapter


        //back button of the top bar
        findViewById<RelativeLayout>(id.termsInvoiceBack).setOnClickListener(View.OnClickListener {
            val threshold: Int = resources.getInteger(R.integer.click_time)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            if (elapsedRealtime - lastClickTime > threshold) {
                lastClickTime = SystemClock.elapsedRealtime()
                setResult(RESULT_OK)
                AppUtils.hideKeyboard(this@TermsInvoiceActivity)
                finish()
            }
        })

        //add new Term button
        findViewById<RelativeLayout>(id.termsInvoiceAdd).setOnClickListener(View.OnClickListener {
            val threshold: Int = resources.getInteger(R.integer.click_time)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            if (elapsedRealtime - lastClickTime > threshold) {
                lastClickTime = SystemClock.elapsedRealtime()
                launchAddTerm()
            }
        })

        //done button of the top bar
        findViewById<RelativeLayout>(id.termsInvoiceDone).setOnClickListener(View.OnClickListener {
            val threshold: Int = resources.getInteger(R.integer.click_time)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            if (elapsedRealtime - lastClickTime > threshold) {
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this@TermsInvoiceActivity)
                // The selected term is applied through initialize on the existing InvoiceState
                // term object instead of replacing that object.
                InvoiceState.getTerm()!!.initialize(adapter.getSelectedTerm())
                setResult(RESULT_OK)
                finish()
            }
        })

        // Tapping a row opens the term screen in edit mode with the term and its position; the
        // result returns under REQUEST_EDIT_TERM_INTENT.
        adapter.setItemClickListener(object : TermAdapter2.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val threshold: Int = resources.getInteger(R.integer.click_time)

                if (SystemClock.elapsedRealtime() - lastClickTime > threshold) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    val intent = Intent(getBaseContext(), AddTermInvoiceActivity::class.java)


                    intent.putExtra("EditTermObject", adapter.getTerm(position))
                    intent.putExtra("EditTermObjectPosition", position)
                    intent.putExtra("ActivityType", "edit")


                    startActivityForResult(intent, REQUEST_EDIT_TERM_INTENT)
                }
            }
        })
    }

    public override fun onResume() {
        super.onResume()
        AppUtils.hideKeyboard(this)
    }

    /**
     * Request codes that let onActivityResult tell add results from edit results.
     */
    companion object {
        private const val REQUEST_ADD_TERM_INTENT: Int = 200

        private const val REQUEST_EDIT_TERM_INTENT: Int = 100
    }
}
