/*
 * Shows a list of companies and, when one is tapped, that company's terms in a dialog. In offline
 * mode both lists are read from the Room database. In online mode a connectivity ping runs first,
 * and only a successful ping leads to a Retrofit request to the API. The adapter, the loader
 * dialog and the pending company request are fields shared by these flows: each flow shows the
 * loader before its work and hides it when a result or error arrives. The company request is kept
 * in companyCall so that the back button and a back press can cancel it before the activity
 * closes.
 */
package com.garrorex.invoicemaker

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.app.AppCompatActivity

import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.ClassTerm
import com.garrorex.invoicemaker.customDialogs.DefaultTermsDialog
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroCompanyList
import com.garrorex.invoicemaker.retrofitModel.RetroTermList
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R

import app.invoice.adapter.DefaultCompanyAdapter
import app.common.AppMode
import app.common.AppUtils
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.ApiService
import app.network.NetworkModule
import app.util.applyBackIconStyle

import io.paperdb.Paper

import retrofit2.Response

class DefaultCompanyActivity : AppCompatActivity() {
    private lateinit var apiInterface: ApiService
    /**
     * Holds the company-list request while it is in flight; the response and failure branches of
     * fetchCompanies set it back to null, so a non-null value means there is a request that
     * cancelling can stop.
     */
    var companyCall: retrofit2.Call<RetroCompanyList>? = null
    /**
     * Starts with an empty list; updateCompanies replaces its contents once the database or API
     * returns.
     */
    var adapter: DefaultCompanyAdapter? = null
    private var loaderDialog: LoaderDialog? = null
    private lateinit var roomDb: RoomDB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default_company)

        AppUtils.logFirebaseEvent(getString(R.string.event_default_company_actv_s_view), this)

        val backButton: RelativeLayout = findViewById(com.garrorex.invoicemaker.R.id.defaultCompanyBack)
        backButton.setOnClickListener {
            // Cancelling makes Retrofit deliver onFailure with isCanceled true, which
            // fetchCompanies checks so that no error is reported for a request the user left.
            companyCall?.cancel()
            finish()
        }

        // Paper must be initialised before fetchCompanies or fetchTermsFromApi reads the user id
        // from it, and roomDb must be set before either offline loader runs.
        roomDb = AppDatabaseProvider.getDatabase(this)
        Paper.init(this)

        apiInterface = NetworkModule.client.create(ApiService::class.java)
        loaderDialog = LoaderDialog(this)

        val backButtonImage: ImageView = findViewById(com.garrorex.invoicemaker.R.id.defaultCompanyBackImage)
        backButtonImage.applyBackIconStyle()

        adapter = DefaultCompanyAdapter(this, ArrayList())
        // Selecting a company follows the same mode split as the initial load: offline mode reads
        // terms from Room, and online mode pings first and calls the API only on success.
        adapter?.setOnCompanySelectedListener(object : DefaultCompanyAdapter.OnCompanySelectedListener {
            override fun onCompanySelected(companyId: Int) {
                showLoader()
                if (AppMode.mode == AppMode.offline) {
                    loadTermsFromDb(companyId)
                } else {
                    ServerMessages.sharedInstance.checkConnectivity(
                        this@DefaultCompanyActivity,
                        getString(R.string.ping_term_list_default_company)
                    ) { isConnected ->
                        if (isConnected == AppUtils.pingSuccess) {
                            fetchTermsFromApi(companyId)
                        } else {
                            // A failed ping only hides the loader; no terms request is made.
                            hideLoader()
                        }
                    }
                }
            }
        })

        val recyclerView = findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.defaultCompanyRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // If the mode is neither offline nor online, neither branch runs and the list stays empty.
        if (AppMode.mode == AppMode.offline) {
            loadCompaniesFromDb()
        } else if (AppMode.mode == AppMode.online) {
            showLoader()
            ServerMessages.sharedInstance.checkConnectivity(this, getString(R.string.ping_company_list_default_company)) { isConnected ->
                if (isConnected == AppUtils.pingSuccess) {
                    fetchCompanies()
                } else {
                    hideLoader()
                }
            }
        }
    }

    private fun fetchCompanies() {
        // The stored id is read as a string and converted with toInt, so a non-numeric value
        // throws NumberFormatException here.
        val userId = Paper.book().read<String>(AppUtils.userIdKey).toInt()
        // The request body is hand-built JSON; for user id 42 it reads {"token":"…","user_id":42},
        // with user_id written as an unquoted number.
        val keys = "{\"token\":\"${AppUtils.blankText}\",\"user_id\":$userId}"

        companyCall = apiInterface.listCompanies(keys)
        companyCall!!.enqueue(object : retrofit2.Callback<RetroCompanyList> {
            override fun onResponse(call: retrofit2.Call<RetroCompanyList>, response: Response<RetroCompanyList>) {
                if (response.isSuccessful) {
                    val myUserData = response.body()!!
                    Log.d("myAPIResult", "${myUserData.resposeCode}, ${myUserData.responseMessage}")
                    // Both codes are treated as success; a null responseData gives an empty list,
                    // which clears the adapter rather than raising an error.
                    if (myUserData.resposeCode == "co_200" || myUserData.resposeCode == "co_116") {
                        val companies = myUserData.responseData
                        val companyList = ArrayList<ClassCompany>()
                        if (companies != null) {
                            for (i in companies.indices) {
                                // Only companies whose cmStatus is 1 are shown; for example,
                                // statuses [1, 0, 1] give two rows.
                                if (companies[i].cmStatus == 1) {
                                    companyList.add(ClassCompany(companies[i]))
                                }
                            }
                        }
                        adapter?.updateCompanies(companyList)
                        // Clearing companyCall marks the request as finished, so a later back
                        // press has nothing to cancel.
                        companyCall = null
                        hideLoader()
                    } else {
                        // Any other response code is passed to reportError with requestCode5,
                        // together with the code itself.
                        companyCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            AppUtils.requestCode5,
                            this@DefaultCompanyActivity,
                            getString(R.string.str_company_list_default_company),
                            myUserData.resposeCode
                        )
                    }
                } else {
                    // A non-2xx HTTP status is reported with requestCode4 and no server code,
                    // since no body was parsed.
                    companyCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(
                        AppUtils.requestCode4,
                        this@DefaultCompanyActivity,
                        getString(R.string.str_company_list_default_company)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(call: retrofit2.Call<RetroCompanyList>, t: Throwable) {
                companyCall = null
                hideLoader()
                // Cancellation from the back button also ends here; the isCanceled check keeps
                // that case silent, while the loader is still hidden.
                if (!call.isCanceled) {
                    ServerMessages.sharedInstance.reportError(
                        AppUtils.requestCode1,
                        this@DefaultCompanyActivity,
                        getString(R.string.str_company_list_default_company),
                        t.message
                    )
                }
            }
        })
    }

    /**
     * Reads every company row from Room synchronously; any exception thrown by the DAO or the
     * adapter update shows a generic toast.
     */
    fun loadCompaniesFromDb() {
        showLoader()
        try {
            val companies = roomDb.companyDao().getAll()
            // Unlike the API path, no cmStatus filter is applied; the adapter gets every row the
            // DAO returns.
            adapter?.updateCompanies(companies)
            hideLoader()
        } catch (e: Exception) {
            Toast.makeText(this, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Called after onCompanySelected has already shown the loader; an empty result shows the same
     * "no terms" toast as the API's si_116 case instead of opening an empty dialog.
     */
    fun loadTermsFromDb(companyId: Int) {
        showLoader()
        try {
            val terms = roomDb.termDao().getTermsByCompany(companyId)
            if (terms.isEmpty()) {
                Toast.makeText(this, "${getString(R.string.str_no_terms_pl)}${getString(R.string.str_terms_please)}", Toast.LENGTH_SHORT).show()
            } else {
                showTermsDialog(ArrayList(terms))
            }
            hideLoader()
        } catch (e: Exception) {
            Toast.makeText(this, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    private fun fetchTermsFromApi(companyId: Int) {
        showLoader()
        val userId = Paper.book().read<String>(AppUtils.userIdKey).toInt()
        // Same hand-built JSON as the company request, with company_id added as a number, for
        // example {"token":"…","user_id":42,"company_id":7}.
        val keys = "{\"token\":\"${AppUtils.blankText}\",\"user_id\":$userId,\"company_id\":$companyId}"

        Log.e("myAPIResult", "{\"user_id\":$userId,\"company_id\":$companyId}")
        val call = apiInterface.listTerms(keys)
        call.enqueue(object : retrofit2.Callback<RetroTermList> {
            override fun onResponse(call: retrofit2.Call<RetroTermList>, response: Response<RetroTermList>) {
                // The activity may have been closed while the request ran; returning early stops
                // dialogs and toasts from being shown on it.
                if (isFinishing || isDestroyed) return
                if (response.isSuccessful) {
                    val myUserData = response.body()!!
                    Log.d("myAPIResult", "${myUserData.resposeCode}, ${myUserData.responseMessage}")
                    // si_200 opens the dialog with the active terms, si_116 is treated as no terms
                    // and shows a toast, and any other code goes to reportError with requestCode5.
                    when (myUserData.resposeCode) {
                        "si_200" -> {
                            val termList = myUserData.responseData
                            val tList = ArrayList<ClassTerm>()
                            if (termList != null) {
                                for (i in termList.indices) {
                                    // As with companies, only entries with termStatus 1 are kept;
                                    // the dialog still opens if this leaves the list empty.
                                    if (termList[i].termStatus == 1) {
                                        tList.add(ClassTerm(termList[i]))
                                        Log.d("myAPIResult", "${termList[i].termId}")
                                    }
                                }
                            }
                            showTermsDialog(tList)
                            hideLoader()
                        }
                        "si_116" -> {
                            hideLoader()
                            Toast.makeText(this@DefaultCompanyActivity, "${getString(R.string.str_no_terms_pl)}${getString(R.string.str_terms_please)}", Toast.LENGTH_SHORT).show()
                        }
                        else -> {
                            hideLoader()
                            ServerMessages.sharedInstance.reportError(AppUtils.requestCode5, this@DefaultCompanyActivity, getString(R.string.str_term_list_default_company), myUserData.resposeCode)
                        }
                    }
                } else {
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode4, this@DefaultCompanyActivity, getString(R.string.str_term_list_default_company))
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(call: retrofit2.Call<RetroTermList>, t: Throwable) {
                if (isFinishing || isDestroyed) return
                hideLoader()
                // A request cancelled by the call itself is not reported.
                if (!call.isCanceled) {
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode1, this@DefaultCompanyActivity, getString(R.string.str_term_list_default_company), t.message)
                }
            }
        })
    }

    /**
     * Each call creates and shows a new dialog; earlier ones are not tracked or dismissed here.
     */
    fun showTermsDialog(terms: ArrayList<ClassTerm>) {
        val dialog = DefaultTermsDialog(this, terms)
        dialog.show()
    }

    /**
     * The safe call makes this do nothing if loaderDialog has not been assigned yet.
     */
    fun showLoader() {
        loaderDialog?.showDialog()
    }

    fun hideLoader() {
        loaderDialog?.dismissDialog()
    }

    /**
     * Mirrors the on-screen back button: the pending company request is cancelled before the
     * default back handling closes the activity.
     */
    override fun onBackPressed() {
        companyCall?.cancel()
        super.onBackPressed()
    }
}
