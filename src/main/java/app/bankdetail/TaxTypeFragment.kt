/*
 * Shows a company spinner and, below it, the taxes of the chosen company, which can be opened for
 * editing. onCreateView builds the database handle, API client, both adapters and the host
 * MainScreen reference, then calls setupViews. setupViews wires the spinner, the edit and delete
 * listeners and the first company load. The mode reported by AppMode decides the source of data:
 * local mode reads Room synchronously, while online mode pings the server and then enqueues
 * Retrofit calls. The two in-flight calls are kept in fields, so cancelRequests can stop them and
 * callbacks can tell stale calls apart. Edits go to TaxAddEditActivity under request code 11 and
 * come back through onActivityResult, which updates the changed row.
 */
package app.bankdetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppMode
import app.common.AppUtils as CommonClass
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.invoice.adapter.CompanySpinnerAdapter
import app.invoice.adapter.TaxAdapter
import app.network.APIClient
import app.network.APIInterface
import com.garrorex.invoicemaker.MainScreen
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.ClassTax
import com.garrorex.invoicemaker.invoiceDetails.TaxAddEditActivity
import com.garrorex.invoicemaker.retrofitModel.RetroCompanyList
import com.garrorex.invoicemaker.retrofitModel.RetroTaxList
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TaxTypeFragment : Fragment() {

    /**
     * Assigned in onCreateView; every findViewById in setupViews goes through it, so setupViews
     * must not run before inflation.
     */
    lateinit var fragmentView: View
    lateinit var taxAdapter: TaxAdapter
    /**
     * The host activity cast in onCreateView; it drives the loader and receives the selected
     * company.
     */
    lateinit var mainScreen: MainScreen
    private lateinit var dbLocal: RoomDB
    private lateinit var apiInterface: APIInterface
    var companyAdapter: CompanySpinnerAdapter? = null

    /**
     * Zero means no company has been picked yet; onTaxChanged compares incoming taxes against this
     * value.
     */
    var selectedCompanyId = 0
    /**
     * lateinit and set only when a real company is selected, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectedCompanyName: String
    /**
     * The elapsedRealtime of the last accepted edit tap, used to drop rapid repeat taps.
     */
    var lastClickTime: Long = 0
    /**
     * Holds the in-flight company request, or null when none is running; each callback path resets
     * it to null.
     */
    var companyListCall: Call<RetroCompanyList>? = null
    /**
     * Holds the latest tax request; fetchTaxesFromApi cancels any earlier one before replacing it.
     */
    var taxListCall: Call<RetroTaxList>? = null

    companion object {
        fun create(): TaxTypeFragment = TaxTypeFragment()
    }

    /**
     * Adds a tax only when it belongs to the company currently shown. For example, with
     * selectedCompanyId 3, a tax with companyId 5 is ignored.
     */
    fun onTaxChanged(value: ClassTax) {
        if (value.companyId == selectedCompanyId) {
            taxAdapter.addTax(value)
        }
    }

    /**
     * Cancelling makes Retrofit call onFailure with isCanceled true, and both onFailure handlers
     * skip the error report in that case.
     */
    fun cancelRequests() {
        companyListCall?.cancel()
        taxListCall?.cancel()
    }

    /**
     * The !! throws NullPointerException when companyAdapter is still null, that is, before
     * onCreateView, or when the adapter returns null.
     */
    val companyList: ArrayList<ClassCompany>
        get() = companyAdapter?.getCompaniesWithoutHeader()!!

    /**
     * Runs the Room query on the calling thread; any exception shows a toast instead of crashing.
     */
    fun loadCompaniesFromDb() {
        try {
            companyAdapter?.replaceCompanies(dbLocal.companyDao().getAll())
        } catch (e: Exception) {
            Toast.makeText(context, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    private fun fetchCompanies() {
        mainScreen.showLoader()
        // Throws if the Paper user id is missing or not numeric, because of !! and toInt.
        val userId = Paper.book().read<String>(CommonClass.PaperDBUserID)!!.toInt()
        // Builds the JSON by string interpolation. For example, user id 42 gives a body with
        // user_id 42 and the token taken from CommonClass.blankText.
        val requestBody = "{\"token\":\"${CommonClass.blankText}\",\"user_id\":$userId}"

        companyListCall = apiInterface.listCompanies(requestBody)
        companyListCall!!.enqueue(object : Callback<RetroCompanyList> {
            override fun onResponse(call: Call<RetroCompanyList>, response: Response<RetroCompanyList>) {
                if (response.isSuccessful) {
                    val retroCompanyList = response.body()!!
                    Log.d("myAPIResult", retroCompanyList.resposeCode + ", " + retroCompanyList.responseMessage)

                    // Both codes are treated as a successful list; any other code is passed to
                    // reportError.
                    if (retroCompanyList.resposeCode == "co_200" || retroCompanyList.resposeCode == "co_116") {
                        val companyArrayList = ArrayList<ClassCompany>()
                        var index: Int

                        val tempCompanies = retroCompanyList.responseData
                        // A null responseData still reaches replaceCompanies, as an empty list.
                        if (tempCompanies != null) {
                            index = 0
                            while (index < tempCompanies.size) {
                                // Only active companies are listed
                                if (tempCompanies[index].cmStatus == 1) {
                                    companyArrayList.add(ClassCompany(tempCompanies[index]))
                                }
                                index++
                            }
                        }

                        companyAdapter?.replaceCompanies(companyArrayList)
                        // Clearing the field marks that no company request is in flight any more.
                        companyListCall = null
                        mainScreen.hideLoader()
                    } else {
                        companyListCall = null
                        mainScreen.hideLoader()
                        // The fragment may have been detached before the response arrived;
                        // reportError needs a live activity.
                        if (activity != null) {
                            ServerMessages.reportError(CommonClass.requestCode5, activity, getString(R.string.str_company_list_taxtypefragment), retroCompanyList.resposeCode)
                        }
                    }
                } else {
                    companyListCall = null
                    mainScreen.hideLoader()
                    if (activity != null) {
                        ServerMessages.reportError(CommonClass.requestCode4, activity, getString(R.string.str_company_list_taxtypefragment))
                    }
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(call: Call<RetroCompanyList>, t: Throwable) {
                companyListCall = null
                mainScreen.hideLoader()
                // A call cancelled through cancelRequests still hides the loader but shows no
                // error.
                if (!call.isCanceled && activity != null) {
                    ServerMessages.reportError(CommonClass.requestCode1, activity, getString(R.string.str_company_list_taxtypefragment), t.message)
                }
            }
        })
    }

    /**
     * Shows and hides the loader around a synchronous Room read, on both the success path and the
     * exception path.
     */
    private fun loadLocalTaxes(companyId: Int) {
        mainScreen.showLoader()
        try {
            val localTaxes = dbLocal.taxDao().getTaxesByCompanyId(companyId)
            taxAdapter.replaceTaxes(localTaxes)
            mainScreen.hideLoader()
        } catch (e: Exception) {
            mainScreen.hideLoader()
            Toast.makeText(context, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    private fun fetchTaxesFromApi(companyId: Int) {
        mainScreen.showLoader()
        val userId = Paper.book().read<String>(CommonClass.PaperDBUserID)!!.toInt()
        val requestBody = "{\"token\":\"${CommonClass.blankText}\",\"user_id\":$userId,\"company_id\":$companyId}"
        // Logs the request fields without the token.
        Log.e("myAPIResult", "{\"user_id\":$userId,\"company_id\":$companyId}")

        // Cancelling the previous request means that switching companies quickly keeps only the
        // latest one running.
        taxListCall?.cancel()
        taxListCall = apiInterface.listTaxes(requestBody)
        taxListCall!!.enqueue(object : Callback<RetroTaxList> {
            override fun onResponse(call: Call<RetroTaxList>, response: Response<RetroTaxList>) {
                if (response.isSuccessful) {
                    val responseBody = response.body()!!
                    Log.d("myAPIResult", responseBody.resposeCode + ", " + responseBody.responseMessage)

                    // Same success rule as the company list, using the tax codes.
                    if (responseBody.resposeCode == "si_200" || responseBody.resposeCode == "si_116") {
                        val tempArrayList = responseBody.responseData
                        val taxArrayList = ArrayList<ClassTax>()

                        if (tempArrayList != null) {
                            for (k in tempArrayList.indices) {
                                // Only active taxes are listed
                                if (tempArrayList[k].taxStatus == 1) {
                                    taxArrayList.add(ClassTax(tempArrayList[k]))
                                    Log.d("myAPIResult", "" + tempArrayList[k].taxId)
                                }
                            }
                        }

                        // Replaces the whole list, so taxes of the previously selected company
                        // disappear.
                        taxAdapter.replaceTaxes(taxArrayList)
                        taxListCall = null
                        mainScreen.hideLoader()
                    } else {
                        taxListCall = null
                        mainScreen.hideLoader()
                        if (activity != null) {
                            ServerMessages.reportError(CommonClass.requestCode5, activity, getString(R.string.str_tax_list_taxtypefragment), responseBody.resposeCode)
                        }
                    }
                } else {
                    taxListCall = null
                    mainScreen.hideLoader()
                    if (activity != null) {
                        ServerMessages.reportError(CommonClass.requestCode4, activity, getString(R.string.str_tax_list_taxtypefragment))
                    }
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(call: Call<RetroTaxList>, t: Throwable) {
                // A cancelled older call can fail after a newer one has been assigned. Returning
                // here keeps it from clearing the newer call or hiding the loader that the newer
                // call is using.
                if (call !== taxListCall) return
                taxListCall = null
                mainScreen.hideLoader()
                if (!call.isCanceled && activity != null) {
                    ServerMessages.reportError(CommonClass.requestCode1, activity, getString(R.string.str_tax_list_taxtypefragment), t.message)
                }
            }
        })
    }

    fun setupViews() {
        fragmentView.findViewById<Spinner>(com.garrorex.invoicemaker.R.id.taxesTypeCompanySpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Position 0 only resets the header label and MainScreen's selection;
            // selectedCompanyId and the current tax list stay as they are.
            override fun onItemSelected(parentView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Position 0 is the "select your company" entry
                if (position != 0) {
                    // Throws if the adapter has no company at this position or the company has a
                    // null name.
                    val company = companyAdapter?.getCompanyAt(position)!!
                    selectedCompanyId = company.id
                    selectedCompanyName = company.name!!
                    mainScreen.setSelectedCompany(selectedCompanyId, selectedCompanyName)

                    // Any mode other than local or online loads no taxes.
                    if (AppMode.currentMode() == AppMode.localMode()) {
                        loadLocalTaxes(selectedCompanyId)
                    } else if (AppMode.currentMode() == AppMode.onlineMode()) {
                        // The loader is shown before the connectivity ping. If the server is not
                        // available it is hidden at once; otherwise fetchTaxesFromApi hides it
                        // when its call completes.
                        mainScreen.showLoader()
                        ServerMessages.checkConnectivity(
                            context!!,
                            getString(R.string.str_ping_tax_list_taxttypefragment)
                        ) {
                            if (it == CommonClass.serverAvailableKey) {
                                fetchTaxesFromApi(selectedCompanyId)
                            } else {
                                mainScreen.hideLoader()
                            }
                        }
                    }

                    // The label changes immediately, before the taxes have finished loading.
                    fragmentView.findViewById<TextView>(com.garrorex.invoicemaker.R.id.taxesTypeCompany).text = company.name
                } else {
                    mainScreen.setSelectedCompany(0, "")
                    fragmentView.findViewById<TextView>(com.garrorex.invoicemaker.R.id.taxesTypeCompany).text = getString(R.string.str_select_your_company)
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {}
        }

        // Tapping the label opens the hidden spinner's dropdown.
        fragmentView.findViewById<TextView>(com.garrorex.invoicemaker.R.id.taxesTypeCompany).setOnClickListener {
            fragmentView.findViewById<Spinner>(com.garrorex.invoicemaker.R.id.taxesTypeCompanySpinner).performClick()
        }

        taxAdapter.setEditListener(object : TaxAdapter.OnItemEditListener {
            override fun onItemEdit(view: View, position: Int) {
                // A tap is dropped when it comes within click_time of the last accepted tap. For
                // example, taps at 9700 and 10000 ms are 300 ms apart, so the second is ignored
                // whenever click_time is larger than 300.
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    val intent = Intent(activity, TaxAddEditActivity::class.java)
                    val tax = taxAdapter.getTax(position)

                    intent.putExtra("ACTIVITY_TYPE", "edit")
                    intent.putExtra("SelectedCompanyId", selectedCompanyId)
                    intent.putExtra("SelectedCompanyName", selectedCompanyName)
                    intent.putExtra("editTaxObject", tax)
                    // The row position travels to the edit screen and back, so the result can
                    // update the same row.
                    intent.putExtra("editTaxObjectPosition", position)
                    // Request code 11 is the value that onActivityResult checks for.
                    startActivityForResult(intent, 11)
                }
            }
        })

        // Deleting is disabled on this screen.
        taxAdapter.setDeleteListener(EmptyTaxClickListener())

        // The first company load follows the same mode split as the tax load: a ping and an API
        // call online, or Room in local mode.
        if (AppMode.currentMode() == AppMode.onlineMode()) {
            mainScreen.showLoader()
            ServerMessages.checkConnectivity(
                context!!,
                getString(R.string.str_ping_company_list_taxtypefragment)
            ) {
                if (it == CommonClass.serverAvailableKey) {
                    fetchCompanies()
                } else {
                    mainScreen.hideLoader()
                }
            }
        } else if (AppMode.currentMode() == AppMode.localMode()) {
            loadCompaniesFromDb()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            // Relies on the edit activity returning both extras; data!! throws if an OK result
            // arrives without an intent. A boxed Int is Serializable, so the cast works.
            val pos = data!!.getSerializableExtra("editTaxObjectPosition") as Int
            val tax = data.getSerializableExtra("editTaxObject") as ClassTax
            taxAdapter.updateTax(pos, tax)
        }
    }

    /**
     * The steps must run in this order: the database, MainScreen, Paper, the API client and both
     * adapters must exist before setupViews, which may load companies at once.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        CommonClass.logFirebaseEvent(getString(R.string.event_tax_type_frag_s_view), context!!)
        fragmentView = inflater.inflate(R.layout.fragment_tax_type, container, false)

        dbLocal = AppDatabaseProvider.getDatabase(context!!)
        // Throws ClassCastException if the host activity is not a MainScreen.
        mainScreen = activity as MainScreen
        // Paper must be initialised before fetchCompanies and fetchTaxesFromApi read the user id.
        Paper.init(context!!)
        apiInterface = APIClient.getClient().create(APIInterface::class.java)

        fragmentView.findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.taxTypeRecyclerView).layoutManager = LinearLayoutManager(activity!!)
        // The adapter is created before setupViews registers the edit and delete listeners on it.
        taxAdapter = TaxAdapter(context!!, ArrayList())
        fragmentView.findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.taxTypeRecyclerView).adapter = taxAdapter

        companyAdapter = CompanySpinnerAdapter(context!!, ArrayList())
        fragmentView.findViewById<Spinner>(com.garrorex.invoicemaker.R.id.taxesTypeCompanySpinner).adapter = companyAdapter

        setupViews()
        return fragmentView
    }
}
