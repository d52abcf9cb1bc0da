/*
 * Shows the companies passed in under "CompaniesArray", lets the user add or edit them in
 * AddCompanyInvoiceActivity, and hands the chosen company back by calling initialize on
 * InvoiceState.company. onCreate builds both dialogs, the adapter and the click handlers.
 * onActivityResult merges results from the add screen (request code 100) or the edit screen
 * (request code 200) into the adapter. Every click handler shares lastClickTime as a debounce. The
 * result intent's boolean "clear" tells the caller whether invoice data should be reset: it is
 * true only when the user confirms switching away from a company already on the invoice.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.app.Activity
import android.content.DialogInterface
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
import app.common.AppUtils
import app.common.InvoiceState
import app.invoice.adapter.CompanyAdapter
import app.util.applyTint
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R

/**
 * The adapter is only assigned in onCreate, and onActivityResult reads it unconditionally, so any
 * path that delivers a result needs onCreate to have completed.
 */
class CompaniesInvoiceActivity : AppCompatActivity() {

    // region Constants, properties

    var lastClickTime: Long = 0

    // "ClassCompany" Objects Adapter
    lateinit var adapter: CompanyAdapter

    /**
     * Both builder/dialog pairs are lateinit, so createNoCompanyDialog and
     * createChangeCompanyDialog must run before any click handler calls show().
     */
    private lateinit var builderNoCompany: AlertDialog.Builder
    private lateinit var alertNoCompany: AlertDialog
    private lateinit var builderChangeCompany: AlertDialog.Builder
    private lateinit var alertNoChangeCompany: AlertDialog

    // endregion

    // region Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_companies_invoice)

        // log screen view event
        var mFirebaseEventName = getString(R.string.event_companies_invoice_actv_s_view)
        AppUtils.logFirebaseEvent(mFirebaseEventName, applicationContext)
        
        // region OnCreate

        // loader dialog
        val mLoaderDialog = LoaderDialog(this)

        // image view
        val backImage = findViewById<ImageView>(R.id.companiesInvoiceBackImage)
        backImage.applyTint()

        // array list for recycler view
        val dialogBuilder = AlertDialog.Builder(this)
        // This is an unchecked cast: the caller must put an ArrayList of ClassCompany under this
        // key, and a missing extra makes the non-null cast throw.
        val companies: ArrayList<ClassCompany> =
            intent.getSerializableExtra("CompaniesArray") as ArrayList<ClassCompany>

        // alerts
        createNoCompanyDialog()
        // The dialogs are created before any listener that shows them is registered.
        createChangeCompanyDialog()

        // if list is empty than open "AddCompanyInvoiceActivity" activity
        if (companies.isEmpty()) {
            // With an empty list the add screen opens at once with request code 100, and the rest
            // of onCreate still runs. This screen stays underneath and receives the new company in
            // onActivityResult.
            startAddCompanyActivity()
        }

        // if no current_invoice company selected, select default company
        if (InvoiceState.company == null) {
            // This guarantees that the non-null assertions on InvoiceState.company below, and in
            // the Done and confirm handlers, hold.
            InvoiceState.company = ClassCompany()
        }

        // The adapter is given the list and the current company, and getSelectedCompany later
        // reports the user's choice.
        adapter = CompanyAdapter(this, companies, InvoiceState.company!!)

        // recycler view
        val recyclerView = findViewById<RecyclerView>(R.id.companiesRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // finish activity when relative layout clicked back relative layout
        val companiesInvoiceBack =
            findViewById<RelativeLayout>(R.id.companiesInvoiceBack)
        companiesInvoiceBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A click is accepted only if more than click_time ms have passed since the last
                // accepted click on any control here. For example, if click_time were 500, a
                // second tap 300 ms later would be ignored.
                if ((SystemClock.elapsedRealtime() - lastClickTime) > resources.getInteger(R.integer.click_time)
                ) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    AppUtils.hideKeyboard(this@CompaniesInvoiceActivity)
                    finish()
                } else
                    return
            }
        })

        // relative layout to add new company: sub-mode, launch "AddCompanyInvoiceActivity"
        val companiesInvoiceAdd =
            findViewById<RelativeLayout>(R.id.companiesInvoiceAdd)
        companiesInvoiceAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) > resources.getInteger(R.integer.click_time)
                ) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    // if the company limit is reached and sub mode is not active, show user to upgrade to pro
                    if (!InvoiceState.isReadOnly && adapter.itemCount >= resources.getInteger(R.integer.number_of_max_companies)) {
                        // The limit applies only when not read-only and the adapter already holds
                        // at least number_of_max_companies entries. With an active subscription,
                        // the add still goes ahead.
                        if (!AppUtils.isSubModeActive()) {
                            // log analytics firebase event
                            FirebaseAnalytics.getInstance(this@CompaniesInvoiceActivity)
                                .setUserProperty(
                                    getString(R.string.str_in_app_from_firebase_analytics),
                                    getString(R.string.str_from_companies_inv_actv_add_button)
                                )
                            // Without a subscription, the upgrade screen opens instead and return
                            // skips the add screen. The user property records which button led
                            // there.
                            AppUtils.startUpgradeToPro(this@CompaniesInvoiceActivity)
                            return
                        }
                    }
                    startAddCompanyActivity()
                } else
                    return
            }
        })

        // relative layout to select company
        val companiesInvoiceDone =
            findViewById<RelativeLayout>(R.id.companiesInvoiceDone)
        companiesInvoiceDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) > resources.getInteger(R.integer.click_time)
                ) {

                    lastClickTime = SystemClock.elapsedRealtime()

                    // hide keyboard
                    AppUtils.hideKeyboard(this@CompaniesInvoiceActivity)

                    // if no company selected
                    if (adapter.getSelectedCompany()!!.id == 0) {
                        // A selected id of 0 counts as no company chosen. The dialog's only button
                        // does nothing beyond closing it, so the user stays here.
                        alertNoCompany.show()

                        // if object created, and we change company
                    } else if (InvoiceState.company!!.id != 0 && adapter.getSelectedCompany()!!.id != InvoiceState.company!!.id) {
                        // Replacing a company already on the invoice (non-zero id) with a
                        // different one needs confirmation, because that path returns "clear" as
                        // true.
                        alertNoChangeCompany.show()

                        // if object not created, than persist no editable properties, and set new company
                    } else {
                        // initialize is called on the existing InvoiceState.company object, so its
                        // reference stays the same. "clear" false tells the caller to keep the
                        // invoice data.
                        InvoiceState.company!!.initialize(adapter.getSelectedCompany()!!)
                        val resultIntent = Intent()
                        resultIntent.putExtra("clear", false)
                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    }
                } else
                    return
            }
        })

        // adapter listener to edit each company
        adapter.setOnItemClickListener(object : CompanyAdapter.OnCompanyClickListener {
            // on item click start "AddCompanyInvoiceActivity" activity
            override fun onItemClick(view: View?, position: Int) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) > resources.getInteger(R.integer.click_time)
                ) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    // The company and its position are both sent so the edited copy can be put
                    // back at the same index when request code 200 returns.
                    val mResultIntent = Intent(
                        baseContext,
                        AddCompanyInvoiceActivity::class.java
                    )
                    mResultIntent.putExtra("ActivityType", "edit")
                    mResultIntent.putExtra(
                        "EditCompanyObject",
                        adapter.getCompany(position)
                    )
                    mResultIntent.putExtra(
                        "EditCompanyObjectPosition",
                        position
                    )
                    startActivityForResult(mResultIntent, 200)
                } else
                    return
            }
        })

        // endregion
    }
    /**
     * Request code 100 routes the returned company to adapter.addCompany in onActivityResult.
     */
    private fun startAddCompanyActivity() {
        val mResultIntent = Intent(
            baseContext,
            AddCompanyInvoiceActivity::class.java
        )
        mResultIntent.putExtra("ActivityType", "add")
        startActivityForResult(mResultIntent, 100)
    }

    /**
     * The dialog is not cancelable, so the user must choose OK or Cancel. Cancel only dismisses it
     * through DismissDialogListener and leaves the selection unchanged.
     */
    private fun createChangeCompanyDialog() {
        builderChangeCompany =
            AlertDialog.Builder(this)
        builderChangeCompany.setTitle(getString(R.string.str_alert))
        builderChangeCompany.setMessage(
            getString(R.string.str_change_company_new)
                    + "\n" + getString(R.string.str_are_you_sure_to_proceed)
        )
        builderChangeCompany.setCancelable(false)
        builderChangeCompany.setPositiveButton(
            getString(R.string.str_ok),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    // The OK path does the same initialize as the Done button, but it reports
                    // "clear" as true so the caller resets the invoice.
                    val mResultIntent = Intent()
                    // clear invoice object
                    mResultIntent.putExtra("clear", true)

                    // persist no editable properties from new company
                    InvoiceState.company!!.initialize(adapter.getSelectedCompany()!!)

                    setResult(Activity.RESULT_OK, mResultIntent)
                    dialogInterface.dismiss()
                    finish()
                }
            })
        builderChangeCompany.setNegativeButton(
            getString(R.string.str_cancel),
            DismissDialogListener
        )
        alertNoChangeCompany = builderChangeCompany.create()
    }

    /**
     * It is built once and reused each time Done is pressed with nothing selected.
     */
    fun createNoCompanyDialog() {
        builderNoCompany =
            AlertDialog.Builder(this)
        builderNoCompany.setTitle(getString(R.string.str_no_company_selected))
        builderNoCompany.setMessage(getString(R.string.str_at_least_one_company))
        builderNoCompany.setCancelable(false)
        builderNoCompany.setPositiveButton(
            getString(R.string.str_ok),
            NoOpDialogListener
        )
        alertNoCompany = builderNoCompany.create()
    }

    override fun onResume() {
        super.onResume()
        AppUtils.hideKeyboard(this)
    }

    /**
     * On RESULT_OK, code 200 expects "EditCompanyObject" and "EditCompanyObjectPosition", while
     * code 100 expects only "EditCompanyObject". data!! assumes every OK result carries an intent,
     * and results that are not OK leave the list untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // if this is an edit request, update the company in the list
            if (requestCode == 200) {
                val companyEdit = data!!.getSerializableExtra("EditCompanyObject") as ClassCompany
                val companyEditPosition = data!!.getSerializableExtra("EditCompanyObjectPosition") as Int
                adapter.updateCompany(companyEditPosition, companyEdit)
            } else if (requestCode == 100) {
                val mAddNewCompany = data!!.getSerializableExtra("EditCompanyObject") as ClassCompany
                adapter.addCompany(mAddNewCompany)
            }
        }
        // if user delete all companies, finish() current activity
        if (adapter.itemCount == 0) {
            // This check runs for every result, including cancellations. For example, with an
            // empty list the add screen opens from onCreate; if the user cancels, the count stays
            // 0 and this screen closes too.
            finish()
        }
    }

    // endregion

    // region OnBackPressed

    override fun onBackPressed() {
        // super.onBackPressed finishes the activity, and the keyboard is hidden afterwards.
        super.onBackPressed()
        // hide keyboard
        AppUtils.hideKeyboard(this)
    }

    // endregion
}
