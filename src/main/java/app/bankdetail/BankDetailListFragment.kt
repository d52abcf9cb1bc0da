/*
 * Shows the bank details of one company picked from a spinner, reading from the local Room
 * database or from the remote API depending on AppMode.currentMode. onCreateView builds both
 * adapters and then calls setupViews, which wires the spinner and loads the company list. Picking
 * a company stores selectedCompanyId and selectedCompanyName and loads that company's bank
 * details. Tapping edit opens AddEditBankDetailActivity with request code 1000, and
 * onActivityResult writes the returned bank back into the same adapter row. The in-flight company
 * and bank-detail Retrofit calls are kept in fields so they can be cancelled, and so stale
 * callbacks can be told apart from current ones.
 */
package app.bankdetail

import android.app.Activity.RESULT_OK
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
import com.garrorex.invoicemaker.MainScreen
import com.garrorex.invoicemaker.R.id.bankDetailFragCompany
import com.garrorex.invoicemaker.R.id.bankDetailFragCompanySpinner
import com.garrorex.invoicemaker.R.id.bankDetailFragRecyclerView
import com.garrorex.invoicemaker.adddata.AddEditBankDetailActivity
import com.garrorex.invoicemaker.classes.ClassBankDetail
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.retrofitModel.RetroBankDetailsList
import com.garrorex.invoicemaker.retrofitModel.RetroCompanyList
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.common.AppMode
import app.common.AppUtils
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.invoice.adapter.BankDetailAdapter
import app.invoice.adapter.CompanySpinnerAdapter
import app.network.ApiService
import app.network.NetworkModule

/**
 * Hosted only by MainScreen, because onCreateView casts the activity to it and the loader and
 * selected-company calls go through that reference.
 */
class BankDetailListFragment : Fragment() {
    /**
     * Inflated in onCreateView, and every later findViewById in this class goes through it, so no
     * view lookup may run before onCreateView.
     */
    lateinit var fragmentView: View
    lateinit var adapter : BankDetailAdapter
    private lateinit var apiInterface: ApiService
    private lateinit var dbLocal : RoomDB
    lateinit var mainActivity: MainScreen

    /**
     * Stays 0 until a real company row (position above 0) is picked, and addBankDetail compares
     * incoming banks against it.
     */
    var selectedCompanyId : Int = 0
    /**
     * Lateinit and set only on a company pick, so reading it before any pick throws
     * UninitializedPropertyAccessException, which the try block in openEditBankDetail catches.
     */
    lateinit var selectedCompanyName : String

    /**
     * Timestamp from SystemClock.elapsedRealtime of the last accepted edit tap, used to drop rapid
     * repeat taps.
     */
    var lastClickTime: Long = 0L
    var companyAdapter : CompanySpinnerAdapter? = null
    /**
     * Holds the current company request so cancelRequests can cancel it, and callbacks reset it to
     * null once they finish.
     */
    private var companyCall : Call<RetroCompanyList>? = null
    /**
     * Holds the latest bank-detail request, and the failure callback compares against it by
     * identity to ignore superseded calls.
     */
    private var bankDetailCall : Call<RetroBankDetailsList>? = null
    /**
     * Delegates to the spinner adapter, so it fails with a NullPointerException if read before
     * onCreateView creates companyAdapter.
     */
    val companies: ArrayList<ClassCompany> get() = companyAdapter!!.getCompaniesWithoutHeader()

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from the edit activity.
        AppUtils.hideKeyboard(requireActivity())
    }

    companion object {
        /**
         * Takes no arguments, because the fragment's state comes from the spinner selection and
         * not from a Bundle.
         */
        fun newInstance(): BankDetailListFragment {
            return BankDetailListFragment()
        }
    }

    // Adds the bank detail to the list only when it belongs to the selected company
    fun addBankDetail(value: ClassBankDetail) {
        // Banks of any other company are dropped silently, since the list only ever shows the
        // selected company.
        if (value.companyId == selectedCompanyId) {
            adapter.addBank(value)
        }
    }

    //================================== Local Mode ==================================
    private fun loadCompaniesFromDb() {
        try {
            // A synchronous DAO call on the calling thread, and any exception ends in a generic
            // toast with the spinner left as it was.
            companyAdapter?.replaceCompanies(dbLocal.companyDao().getAll())
        } catch (e: Exception) {
            Toast.makeText(context, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    fun loadBankDetailsFromDb(companyId: Int) {
        mainActivity.showLoader()
        try {
            // Replaces the whole list with the rows for companyId, and the loader is hidden only
            // after setBanks succeeds.
            val banks = dbLocal.bankDetailDao().getByCompany(companyId)
            adapter.setBanks(banks)
            mainActivity.hideLoader()
        } catch (e: Exception) {
            Toast.makeText(context, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }
    //===============================================================================


    //===================================  API  =====================================
    fun setCompanyCall(call : Call<RetroCompanyList>?) {
        this.companyCall = call
    }

    fun setBankDetailCall(call : Call<RetroBankDetailsList>?) {
        this.bankDetailCall = call
    }

    fun cancelRequests() {
        // A cancelled call still reaches onFailure with isCanceled true, and both callbacks return
        // there before reporting any error.
        companyCall?.cancel()
        bankDetailCall?.cancel()
    }

    private fun reloadCompanies() {
        fetchCompanies()
    }

    /**
     * Every branch clears companyCall and hides the loader, so a finished request never leaves the
     * spinner looking busy.
     */
    private var myAPICall = object : Callback<RetroCompanyList> {
        override fun onFailure(call: Call<RetroCompanyList>, t: Throwable) {
            this@BankDetailListFragment.setCompanyCall(null)
            mainActivity.hideLoader()
            // The return comes after the loader is hidden and the field is cleared, so a cancelled
            // request also clears the busy state but shows no error.
            if (call.isCanceled) {
                return
            }
            if (activity != null) {
                ServerMessages.sharedInstance.reportError(AppUtils.requestCode1, activity!!, getString(R.string.str_company_list_bankdetaillistfrag), t.message)
            }
        }

        override fun onResponse(call: Call<RetroCompanyList>, response: Response<RetroCompanyList>) {
            if (response.isSuccessful()) {
                val companyListResponse = response.body()!!
                Log.d("myAPIResult", companyListResponse.resposeCode.toString() + ", " + companyListResponse.responseMessage)
                // Both codes replace the spinner contents, and when responseData is null the
                // spinner gets an empty list.
                if (companyListResponse.resposeCode == "co_200" || companyListResponse.resposeCode == "co_116") {
                    val companyList = ArrayList<ClassCompany>()
                    val companyDataList = companyListResponse.responseData
                    if(companyDataList != null) {
                        for (i in 0 until companyDataList.size) {
                            // Only companies with cmStatus 1 are kept; for example statuses [1, 0,
                            // 1] give two spinner entries.
                            if(companyDataList[i].cmStatus == 1){
                                companyList.add(ClassCompany(companyDataList[i]))
                            }
                        }
                    }
                    companyAdapter?.replaceCompanies(companyList)
                    mainActivity.hideLoader()
                    setCompanyCall(null)
                } else {
                    setCompanyCall(null)
                    mainActivity.hideLoader()
                    if (activity != null) {
                        ServerMessages.sharedInstance.reportError(AppUtils.requestCode5, activity!!, getString(R.string.str_company_list_bankdetaillistfrag), companyListResponse.resposeCode)
                    }
                }
            } else {
                setCompanyCall(null)
                mainActivity.hideLoader()
                if (activity != null) {
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode4, activity!!, getString(R.string.str_company_list_bankdetaillistfrag))
                }
                Log.d("myAPIResult", response.errorBody().toString())
            }
        }
    }

    private fun fetchCompanies() {
        // The user id is kept in Paper as a String, so a missing key throws a NullPointerException
        // and a non-numeric value throws a NumberFormatException.
        val userId: Int = Paper.book().read<String>(AppUtils.userIdKey)!!.toInt()
        // The JSON body is built by string concatenation; user id 42 gives a user_id value of 42
        // unquoted, next to the token string taken from AppUtils.blankText.
        val data = "{\"token\":\"" + AppUtils.blankText + "\",\"user_id\":" + userId + "}"
        Log.d("myAPIResult", data)
        val call = apiInterface.listCompanies(data)
        setCompanyCall(call)
        call!!.enqueue(myAPICall)
    }

    private var bankDetailInvoicesAPICall = object : Callback<RetroBankDetailsList> {
        override fun onFailure(call: Call<RetroBankDetailsList>, t: Throwable) {
            // Only the request still stored in bankDetailCall may clear the field and hide the
            // loader. An older call cancelled by fetchBankDetails fails later and must not undo
            // the state of the newer request.
            if (bankDetailCall === call) {
                this@BankDetailListFragment.setBankDetailCall(null)
                mainActivity.hideLoader()
            }
            if (call.isCanceled) {
                return
            }
            if (activity != null) {
                ServerMessages.sharedInstance.reportError(AppUtils.requestCode1, activity!!, getString(R.string.str_bankdetail_list_bankdetaillistfrag), t.message)
            }
        }

        override fun onResponse(call: Call<RetroBankDetailsList>, response: Response<RetroBankDetailsList>) {
            if (response.isSuccessful()) {
                val bankDetailListResponse = response.body()!!
                Log.d("myAPIResult", bankDetailListResponse.resposeCode.toString() + ", " + bankDetailListResponse.responseMessage)
                // Code "200" replaces the list with the active banks, "116" clears the list
                // through updateBanks(null), and any other code keeps the list and reports the
                // code.
                if (bankDetailListResponse.resposeCode.equals("200")) {
                    val bankDetails = ArrayList<ClassBankDetail>()
                    val responseData = bankDetailListResponse.responseData
                    if(responseData != null) {
                        for(i in 0 until responseData.size){
                            val current = responseData[i]
                            // Only rows with bankStatus 1 are shown, and setIdVariable runs on
                            // each kept row before the adapter receives it.
                            if(current.bankStatus==1){
                                current.setIdVariable()
                                bankDetails.add(current)
                                Log.e("BankDetailAB", "list_id " + current.id.toString())
                            }
                        }
                    }
                    adapter.updateBanks(bankDetails)
                    mainActivity.hideLoader()
                    setBankDetailCall(null)
                } else {
                    if(bankDetailListResponse.resposeCode.equals("116")) {
                        adapter.updateBanks(null)
                        mainActivity.hideLoader()
                        setBankDetailCall(null)
                    } else {
                        setBankDetailCall(null)
                        mainActivity.hideLoader()
                        if (activity != null) {
                            ServerMessages.sharedInstance.reportError(AppUtils.requestCode5, activity!!, getString(R.string.str_bankdetail_list_bankdetaillistfrag), bankDetailListResponse.resposeCode)
                        }
                    }
                }
            } else {
                setBankDetailCall(null)
                mainActivity.hideLoader()
                if (activity != null) {
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode4, activity!!, getString(R.string.str_bankdetail_list_bankdetaillistfrag))
                }
                Log.d("myAPIResult", response.errorBody().toString())
            }
        }
    }

    private fun fetchBankDetails(companyId: Int) {
        // The loader is already showing when this is reached from the spinner, and showLoader is
        // called here again before the request starts.
        mainActivity.showLoader()
        val userId: Int = Paper.book().read<String>(AppUtils.userIdKey)!!.toInt()
        val data = "{\"token\":\"" + AppUtils.blankText + "\",\"user_id\":" + userId + ",\"company_id\":" + companyId + "}"
        Log.d("myAPIResult", data)
        val call = apiInterface.listBankDetails(data)
        // The old call is cancelled before the new one is stored, so when the old call's onFailure
        // runs, the identity check sees the new call and leaves the loader alone.
        bankDetailCall?.cancel()
        setBankDetailCall(call)
        call!!.enqueue(bankDetailInvoicesAPICall)
    }
    //===============================================================================


    private fun setupViews() {
        val spinner = fragmentView.findViewById<Spinner>(bankDetailFragCompanySpinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Position 0 is the prompt row: MainScreen gets id 0 and an empty name and the
                // label shows the prompt, but selectedCompanyId and the bank list are left
                // unchanged.
                if (position == 0) {
                    mainActivity.updateSelectedCompany(0, "")
                    val textView: TextView = fragmentView.findViewById(bankDetailFragCompany)
                    textView.text = getString(R.string.str_select_your_company)
                } else {
                    // The raw spinner position is passed, so the adapter maps it past the prompt
                    // row itself.
                    val company = companyAdapter?.getCompanyAt(position)
                    selectedCompanyId = company!!.id
                    selectedCompanyName = company.name!!
                    mainActivity.updateSelectedCompany(selectedCompanyId, selectedCompanyName)
                    if (AppMode.currentMode == AppMode.localMode) {
                        loadBankDetailsFromDb(selectedCompanyId)
                    } else if (AppMode.currentMode == AppMode.remoteMode) {
                        mainActivity.showLoader()
                        // The request is sent only when the connectivity check reports
                        // serverAvailableKey, and any other status just hides the loader shown
                        // above.
                        ServerMessages.sharedInstance.checkConnectivity(requireContext(), getString(R.string.str_ping_bankdetail_list_bankdetaillistfrag)) { status ->
                            if (status == AppUtils.serverAvailableKey) {
                                fetchBankDetails(selectedCompanyId)
                            } else {
                                mainActivity.hideLoader()
                            }
                        }
                    }
                    val textView: TextView = fragmentView.findViewById(bankDetailFragCompany)
                    textView.text = company.name!!
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {
            }
        }

        val textView: TextView = fragmentView.findViewById(bankDetailFragCompany)
        // The text label acts as the visible control and forwards taps to the spinner.
        textView.setOnClickListener { fragmentView.findViewById<Spinner>(bankDetailFragCompanySpinner).performClick() }

        adapter.setOnItemClickListener(object : BankDetailAdapter.OnBankEditListener {
            override fun onEditClick(position: Int) {
                // A tap counts only if more than the click_time resource has passed since the last
                // accepted tap; with a 500 ms threshold, taps at 10000 and 10300 open the editor
                // only once.
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    openEditBankDetail(position)
                }
            }
        })

        // Loads the company list once per view creation, and a mode other than remote or local
        // loads nothing.
        if (AppMode.currentMode == AppMode.remoteMode) {
            mainActivity.showLoader()
            ServerMessages.sharedInstance.checkConnectivity(requireContext(), getString(R.string.str_ping_company_list_bankdetailslistfrag)) { status ->
                if (status == AppUtils.serverAvailableKey) {
                    reloadCompanies()
                } else {
                    mainActivity.hideLoader()
                }
            }
        } else if (AppMode.currentMode == AppMode.localMode) {
            loadCompaniesFromDb()
        }
    }

    /**
     * Passes the bank, its list position and the selected company to the editor, and the position
     * comes back in the result to locate the row to replace.
     */
    fun openEditBankDetail(position: Int) {
        try {
            val intent = Intent(activity, AddEditBankDetailActivity::class.java)
            val bank = adapter.getBank(position)
            intent.putExtra(AppUtils.activityTypeKey, AppUtils.editValue)
            intent.putExtra(AppUtils.editBankDetailKey, bank)
            intent.putExtra(AppUtils.editBankDetailPositionKey, position)
            intent.putExtra(AppUtils.selectedCompanyIdKey, selectedCompanyId)
            intent.putExtra(AppUtils.selectedCompanyNameKey, selectedCompanyName)
            intent.putExtra(AppUtils.selectedCompanyKey, companyAdapter!!.selectedCompany)
            // Request code 1000 must match the check in onActivityResult, or the edited bank is
            // never written back.
            startActivityForResult(intent, 1000)
        } catch (e: Exception) {
            Toast.makeText(context, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit (any result other than RESULT_OK) leaves the list untouched.
        if(resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                val bank = data!!.getSerializableExtra(AppUtils.editBankDetailKey) as ClassBankDetail
                // The position was stored as an Int extra and is read back as a Serializable and
                // cast to Int.
                val position = data.getSerializableExtra(AppUtils.editBankDetailPositionKey) as Int
                adapter.updateBank(position, bank)
            }
        }
    }

    /**
     * The order matters: Paper.init, the API client, the database and mainActivity must be set
     * before setupViews, which may read Paper and start loads at once. Both adapters must also be
     * attached before it runs, since it registers the edit listener on the list adapter.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = inflater.inflate(R.layout.fragment_bank_detail_list, container, false)
        AppUtils.logFirebaseEvent(getString(R.string.event_bank_detail_list_frag_screen_view), requireContext())
        Paper.init(context)

        apiInterface = NetworkModule.getClient().create(ApiService::class.java)
        dbLocal = AppDatabaseProvider.getDatabase(requireContext())
        // Throws a ClassCastException if the host activity is not MainScreen.
        mainActivity = activity as MainScreen

        fragmentView.findViewById<RecyclerView>(bankDetailFragRecyclerView).layoutManager = LinearLayoutManager(activity)
        adapter = BankDetailAdapter(requireContext(), ArrayList())
        fragmentView.findViewById<RecyclerView>(bankDetailFragRecyclerView).adapter = adapter
        companyAdapter = CompanySpinnerAdapter(requireContext(), ArrayList())
        fragmentView.findViewById<Spinner>(bankDetailFragCompanySpinner).adapter = companyAdapter

        setupViews()
        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
