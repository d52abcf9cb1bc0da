/*
 * Shows the clients of a company picked from a spinner and opens edit, statement and report
 * screens for them. It reads either the local Room database or the remote Retrofit API, depending
 * on AppMode.currentMode. onCreateView creates the list and spinner adapters and then calls
 * setupListeners, which wires the spinner, the client row actions and the search box and starts
 * the first company load. Picking a company then loads that company's clients. API requests run
 * asynchronously and are kept in the Call fields so cancelRequests can stop them, and the
 * callbacks hide the main screen's loader when they finish. fragmentView, apiInterface, roomDb,
 * mainActivity and adapter are all set in onCreateView, so no other method may run before it.
 */
package app.bankdetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppMode
import app.common.AppUtils
import app.common.InvoiceState
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.invoice.adapter.ClientListAdapter
import app.invoice.adapter.CompanySpinnerAdapter
import app.network.ApiService
import app.network.NetworkModule
import app.util.asDouble
import app.util.parseDateTime
import com.garrorex.invoicemaker.ClientReportActivity
import com.garrorex.invoicemaker.ClientStatementActivity
import com.garrorex.invoicemaker.MainScreen
import com.garrorex.invoicemaker.classes.ClassClient
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.ClassCurrency
import com.garrorex.invoicemaker.classes.ClientStatement
import com.garrorex.invoicemaker.classes.PieChartData
import com.garrorex.invoicemaker.classes.StatementPayment
import com.garrorex.invoicemaker.editdata.EditClientActivity
import com.garrorex.invoicemaker.retrofitModel.RetroClientList
import com.garrorex.invoicemaker.retrofitModel.RetroClientPayment
import com.garrorex.invoicemaker.retrofitModel.RetroClientPaymentResponce
import com.garrorex.invoicemaker.retrofitModel.RetroCompanyList
import com.garrorex.invoicemaker.retrofitModel.RetroStatementInvoiceData
import com.garrorex.invoicemaker.retrofitModel.RetroStatementResponce
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A simple [Fragment] subclass.
 *
 */
class ClientFragment : Fragment() {
    /**
     * Inflated layout root; every view lookup goes through findViewById on it rather than through
     * cached view references.
     */
    lateinit var fragmentView: View
    /**
     * Retrofit service built in onCreateView; the fetch methods and the companion's
     * fetchCompanyList read it, so calling them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var apiInterface: ApiService
    /**
     * Nullable spinner adapter: loadLocalCompanies returns silently while it is null, but
     * getCompanies and the row actions assert it with !!.
     */
    var companyAdapter: CompanySpinnerAdapter? = null
    /**
     * In-flight request handles, each stored when its request is enqueued so cancelRequests can
     * cancel it; the company, client and payment handlers set theirs back to null once a response
     * is handled.
     */
    var companyCall: Call<RetroCompanyList>? = null
    var clientCall: Call<RetroClientList>? = null
    var clientPaymentCall: Call<RetroClientPaymentResponce>? = null
    var statementCall: Call<RetroStatementResponce>? = null
    /**
     * Host activity, cast from activity in onCreateView; the cast throws ClassCastException under
     * any other host. It provides showLoader, hideLoader and setSelectedCompany.
     */
    lateinit var mainActivity: MainScreen
    lateinit var adapter: ClientListAdapter
    /**
     * elapsedRealtime of the last accepted edit tap, used to drop repeated taps; the starting
     * value of 0 lets the first tap through once the device has been up longer than click_time.
     */
    var lastClickTime: Long = 0
    lateinit var roomDb: RoomDB
    
    companion object {
        /**
         * Factory that takes no arguments; the fragment reads its user id from Paper and its
         * company from the spinner, not from a Bundle.
         */
        fun createFragment(): ClientFragment {
            val frg = ClientFragment()
            return frg
        }
        
        /**
         * Builds the JSON body by string templating from the user id stored in Paper and the
         * AppUtils.blankText token, then enqueues the company request. For a stored id "42", the
         * body carries user_id 42 as a JSON number. parseInt throws NumberFormatException if the
         * stored id is not a decimal integer. The call is stored on the fragment before enqueue so
         * that cancelRequests can reach it.
         */
        fun fetchCompanyList(fragment: ClientFragment) {
            val globalUserId: String = Paper.book().read(AppUtils.userIdKey)
            val userId = Integer.parseInt(globalUserId)
            val bodyParam = "{\"token\":\"${AppUtils.blankText}\",\"user_id\":$userId}"
            
            fragment.companyCall = fragment.apiInterface.listCompanies(bodyParam)
            fragment.companyCall!!.enqueue(CompanyListCallback(fragment))
        }
        
        /**
         * Retrofit callback that holds the fragment. On every outcome it clears companyCall and
         * hides the loader, and it reports errors only through the fragment's activity, so nothing
         * is shown once that activity is gone.
         */
        private class CompanyListCallback(val fragment: ClientFragment) : Callback<RetroCompanyList> {
            /**
             * A cancelled call also arrives here: the loader is still hidden, but the isCanceled
             * check keeps cancelRequests from causing an error dialog.
             */
            override fun onFailure(call: Call<RetroCompanyList>, t: Throwable) {
                fragment.companyCall = null
                fragment.mainActivity.hideLoader()
                if (!call.isCanceled) {   // If call is not cancelled then only run the following alert
                    fragment.activity?.let {
                        ServerMessages.sharedInstance.reportError(AppUtils.requestCode1,
                                it,
                                fragment.getString(R.string.str_company_list_fragmentclient),
                                t.message)
                    }
                }
            }
            
            override fun onResponse(call: Call<RetroCompanyList>, response: Response<RetroCompanyList>) {
                // isSuccessful means an HTTP 2xx status; the body is then asserted non-null and
                // dispatched on the app-level code it carries.
                if (response.isSuccessful) {
                    val respo = response.body()!!
                    Log.d("myAPIResult", "${respo.resposeCode}, ${respo.responseMessage}")
                    when (respo.resposeCode) {
                        "co_200", "co_116" -> {    // If we get response code of co_200 i.e. Company are found then store the data, also for co_116 i.e. Company are no found then empty the data
                            val companyList = ArrayList<ClassCompany>()
                            // A null responseData leaves companyList empty, so the adapter still
                            // receives an empty list.
                            respo.responseData?.let {
                                // Example: entries with cmStatus 1, 0, 1 give two companies, built
                                // from the first and third entries.
                                it.indices
                                        .filter { i ->  // only keep the companies whose status is 1
                                            it[i].cmStatus == 1
                                        }
                                        .mapTo(companyList) { i ->
                                            ClassCompany(it[i])  // convert the API company into a ClassCompany
                                        }
                            }
                            // Because companyAdapter is nullable here, a response that arrives
                            // with no adapter only hides the loader and clears the handle.
                            fragment.companyAdapter?.replaceCompanies(companyList)
                            fragment.mainActivity.hideLoader()
                            fragment.companyCall = null
                        }
                        else -> {   // To check undefined error responseCode
                            // requestCode5 is used for an app code this handler does not know;
                            // that code is passed as the detail text, and the spinner keeps its
                            // previous companies.
                            fragment.companyCall = null
                            fragment.mainActivity.hideLoader()
                            fragment.activity?.let {
                                ServerMessages.sharedInstance.reportError(AppUtils.requestCode5,
                                        it,
                                        fragment.getString(R.string.str_company_list_fragmentclient),
                                        respo.resposeCode)
                            }
                        }
                    }
                } else {// request was not successful
                    // requestCode4 is used for a non-2xx HTTP status and passes no detail text;
                    // the error body object is only logged.
                    fragment.companyCall = null
                    fragment.mainActivity.hideLoader()
                    fragment.activity?.let {
                        ServerMessages.sharedInstance.reportError(AppUtils.requestCode4,
                                it,
                                fragment.getString(R.string.str_company_list_fragmentclient))
                    }
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        }
    }
    
    /**
     * Hides the soft keyboard each time the fragment resumes; a resumed fragment is attached, so
     * activity!! has a value here.
     */
    override fun onResume() {
        super.onResume()
        AppUtils.hideKeyboard(activity!!)
    }
    
    /**
     * Returns the spinner adapter's companies through getCompaniesWithoutHeader; the !! throws
     * NullPointerException if this is called before onCreateView creates companyAdapter.
     */
    fun getCompanies(): ArrayList<ClassCompany> {
        return companyAdapter?.getCompaniesWithoutHeader()!!
    }
    
    /**
     * Reads the companies synchronously from Room on the calling thread. The adapter is captured
     * into a local first, so a null adapter returns before the query runs. Any exception,
     * including one from the query, only shows a generic toast.
     */
    fun loadLocalCompanies() {
        try {
            val adapter = companyAdapter ?: return
            val companies = roomDb.companyDao().getAll()
            adapter.replaceCompanies(companies)
        } catch (e: Exception) {
            Toast.makeText(context, "${getString(R.string.str_something_went_wrong)}", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * API counterpart of loadLocalCompanies; setupListeners calls it only after the connectivity
     * check reports the server as available.
     */
    fun loadCompanies() {
        fetchCompanyList(this)
    }
    
    /**
     * Id of the company picked in the spinner; it is 0 until a company is chosen, and
     * refreshClient compares new clients against it.
     */
    var selectedCompanyId: Int = 0
    /**
     * Set together with selectedCompanyId when a position above 0 is picked; reading it before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var selectedCompanyName: String
    /**
     * Wires the spinner, the company title and the client row actions, then starts the first
     * company load for the current mode. It needs adapter and companyAdapter to exist already,
     * because the row listener is set on adapter at once and the company load fills
     * companyAdapter.
     */
    fun setupListeners() {
        fragmentView.findViewById<Spinner>(com.garrorex.invoicemaker.R.id.clientCompanySpinner).onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Position 0 counts as no selection: it clears the main screen's company and shows
                // the select prompt instead of loading clients.
                if (position != 0) {
                    // Only positions above 0 reach this point; the adapter lookup and the company
                    // name are both asserted non-null.
                    val company = companyAdapter?.getCompanyAt(position)!!
                    selectedCompanyId = company.id
                    selectedCompanyName = company.name!!
                    
                    // update the selection in the main screen
                    mainActivity.setSelectedCompany(selectedCompanyId, selectedCompanyName)
                    
                    // Local mode reads clients straight from Room, while API mode pings the server
                    // first; neither branch runs for any other mode value.
                    if (AppMode.currentMode == AppMode.localMode) {
                        loadLocalClients(company.id)
                    } else if (AppMode.currentMode == AppMode.apiMode) {
                        mainActivity.showLoader()  // show progress bar
                        // The loader is shown before the ping so it also covers the connectivity
                        // check. If the server is unavailable it is hidden here; otherwise
                        // fetchClients takes over, and its callback hides the loader.
                        ServerMessages.sharedInstance.checkConnectivity(context!!, getString(R.string.str_ping_client_list_fragmentclient)) {    // Check the connectivity of the device to the server, before loading the clients
                            // load the clients from the API only when the server is available
                            if (it == AppUtils.serverAvailableKey) {
                                loadClients(company.id)
                            } else {
                                mainActivity.hideLoader()
                            }
                        }
                    }
                    // The title is updated at once, before the clients arrive, in both modes.
                    val clientCompanyTitle = fragmentView.findViewById<TextView>(com.garrorex.invoicemaker.R.id.clientCompany)
                    clientCompanyTitle.text = "${company.name}"
                } else {
                    // if company not selected
                    mainActivity.setSelectedCompany(0, "")
                    val clientCompanyTitle = fragmentView.findViewById<TextView>(com.garrorex.invoicemaker.R.id.clientCompany)
                    clientCompanyTitle.text = "${getString(R.string.str_select_your_company)}"
                }
            }
            
            override fun onNothingSelected(parentView: AdapterView<*>) {
            }
        }
        
        // Tapping the title opens the spinner's dropdown, so the title serves as the visible
        // picker.
        fragmentView.findViewById<TextView>(com.garrorex.invoicemaker.R.id.clientCompany).setOnClickListener {
            fragmentView.findViewById<Spinner>(com.garrorex.invoicemaker.R.id.clientCompanySpinner).performClick()
        }
        
        adapter.setActionListener(object : ClientListAdapter.ClientActionListener {
            override fun onEditClick(position: Int) {
                // Debounce on elapsed milliseconds. For example, with a click_time of 1000 and the
                // last accepted tap at 5000, a tap at 5600 is ignored and a tap at 6100 is
                // accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    val client = adapter.getClient(position)
                    val newIntent = Intent(context!!, EditClientActivity::class.java)
                    // The row position travels with the client so onActivityResult can write the
                    // edited client back to the same row; request code 10001 ties this launch to
                    // that handler.
                    newIntent.putExtra("ClientEditObject", client)
                    newIntent.putExtra("ClientEditObjectPosition", position)
                    // pass the selected company
                    val globalCompany = companyAdapter!!.selectedCompany!!
                    newIntent.putExtra("SelectedCompany", globalCompany)
                    startActivityForResult(newIntent, 10001)
                }
            }
            
            // Local mode builds the statement from Room at once, while API mode pings first and
            // fetches the statement only if the server is reachable. Unlike edit, this action has
            // no tap debounce.
            override fun onStatementClick(position: Int) {
                val clientObject = adapter.getClient(position)
                if (AppMode.currentMode == AppMode.localMode) {
                    // The local path filters invoices by selectedCompanyId, whereas the API path's
                    // request body sends only the user and client ids.
                    buildLocalStatement(selectedCompanyId, clientObject!!, companyAdapter!!.selectedCompany!!)
                } else {
                    mainActivity.showLoader()
                    ServerMessages.sharedInstance.checkConnectivity(context!!, getString(R.string.ping_client_statement_clientFeaturesActivity)) {
                        if (it == AppUtils.serverAvailableKey) {
                            val company = companyAdapter!!.selectedCompany
                            fetchClientStatement(clientObject!!, company!!)
                        } else {
                            mainActivity.hideLoader()
                        }
                    }
                }
            }
            
            // Both report paths scope the data to selectedCompanyId and the client's id; the
            // client name is only passed through to the report screen.
            override fun onReportClick(position: Int) {
                val clientObject = adapter.getClient(position)
                if (AppMode.currentMode == AppMode.localMode) {
                    showLocalClientReport(selectedCompanyId, clientObject!!.id, clientObject.name!!)
                } else {
                    mainActivity.showLoader()
                    ServerMessages.sharedInstance.checkConnectivity(context!!, getString(R.string.ping_client_report_clientFeaturesActivity)) {
                        if (it == AppUtils.serverAvailableKey) {
                            showApiClientReport(selectedCompanyId, clientObject!!.id, clientObject.name!!)
                        } else {
                            mainActivity.hideLoader()
                        }
                    }
                }
            }
        })
        
        // First company load: API mode pings the server before loading, while local mode reads
        // Room directly.
        if (AppMode.currentMode == AppMode.apiMode) {
            mainActivity.showLoader()
            ServerMessages.sharedInstance.checkConnectivity(context!!, getString(R.string.str_ping_company_list_fragmentclient)) {
                // If the server is available then load the companies, otherwise only hide the progress bar
                if (it ==  AppUtils.serverAvailableKey) {
                    loadCompanies()
                } else {
                    mainActivity.hideLoader()
                }
            }
        } else if (AppMode.currentMode == AppMode.localMode) {
            loadLocalCompanies()
        }
        
    }
    
    // receive the edited client from EditClientActivity
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for request 10001 is handled. The result must carry the edited client
        // and its position, and adapter.updateClient replaces that row; a cancelled edit leaves
        // the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10001) {
                val editedClientObject = data!!.getSerializableExtra("editClientObject") as ClassClient
                // update this client in the client list
                val clientPosition = data.getSerializableExtra("editClientObjectPosition") as Int
                adapter.updateClient(clientPosition, editedClientObject)
            }
        }
    }
    
    /**
     * Entry point for fetchClients, used by the spinner once the server check passes.
     */
    fun loadClients(companyId: Int) {
        fetchClients(companyId)
    }
    
    /**
     * Adds a client to the visible list only when its companyId equals selectedCompanyId; a client
     * of any other company is ignored.
     */
    fun refreshClient(value: ClassClient) {
        // if client's company equals the selected company, then update the list
        if (value.companyId == selectedCompanyId) {
            adapter.addClient(value)
        }
    }
    
    /**
     * Shows the loader, builds the body with the user and company ids, and cancels any earlier
     * client request before storing and enqueuing the new one. This stops an earlier company's
     * request when the selection changes.
     */
    fun fetchClients(companyId: Int) {
        mainActivity.showLoader()
        
        val globalUserId: String = Paper.book().read(AppUtils.userIdKey)
        val userId = Integer.parseInt(globalUserId)
        val bodyParam = "{\"token\":\"${AppUtils.blankText}\",\"user_id\":$userId,\"company_id\":$companyId}"
        // The cancelled call's onFailure finds that it is no longer clientCall and returns early,
        // so it neither clears the new handle nor hides the loader the new request owns.
        clientCall?.cancel()
        clientCall = apiInterface.listClients(bodyParam)
        clientCall!!.enqueue(ClientListCallback(this))
    }
    
    /**
     * Client-list callback; apart from the stale-call check in onFailure, it follows the same
     * outcome handling as CompanyListCallback and fills adapter through setClients.
     */
    private class ClientListCallback(val fragment: ClientFragment) : Callback<RetroClientList> {
        override fun onFailure(call: Call<RetroClientList>, t: Throwable) {
            if (call !== fragment.clientCall) return
            fragment.clientCall = null
            fragment.mainActivity.hideLoader()
            // If call is not cancelled then only run the following alert
            if (!call.isCanceled) {
                fragment.activity?.let {
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode1,
                        it,
                        fragment.getString(R.string.str_client_list_fragmentclient),
                        t.message)
                }
            }
        }
        
        override fun onResponse(call: Call<RetroClientList>, response: Response<RetroClientList>) {
            if (response.isSuccessful) {
                val respo = response.body()!!
                Log.d("myAPIResult", "${respo.resposeCode}, ${respo.responseMessage}")
                when (respo.resposeCode) {
                    "co_200", "co_116" -> {    // co_200: clients are found, co_116: no clients are found, so the list is emptied
                        val clientList = ArrayList<ClassClient>()
                        // A null responseData yields an empty list, so the adapter is emptied.
                        respo.responseData?.let {
                            // A client with any status other than 1, such as 0 or 2, is left out
                            // of the list.
                            for (i in it.indices) { // only add the clients whose status is 1
                                if (it[i].clientStatus == 1) {
                                    clientList.add(ClassClient(it[i]))  // convert the API client into a ClassClient
                                }
                            }
                        }
                        fragment.adapter.setClients(clientList)
                        fragment.mainActivity.hideLoader()
                        fragment.clientCall = null
                    }
                    else -> {   // To check undefined error responseCode
                        // For any other app code the current client list is left as it was, and
                        // the code is reported.
                        fragment.clientCall = null
                        fragment.mainActivity.hideLoader()
                        fragment.activity?.let {
                            ServerMessages.sharedInstance.reportError(AppUtils.requestCode5,
                                    it,
                                    fragment.getString(R.string.str_client_list_fragmentclient),
                                    respo.resposeCode)
                        }
                    }
                }
            } else {// request was not successful
                // On a non-2xx status the list also keeps its previous contents.
                fragment.clientCall = null
                fragment.mainActivity.hideLoader()
                fragment.activity?.let {
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode4,
                            it,
                            fragment.getString(R.string.str_client_list_fragmentclient))
                }
                Log.d("myAPIResult", response.errorBody().toString())
            }
        }
    }
    
    /**
     * Runs a synchronous Room query on the calling thread for the given company and replaces the
     * list contents with its result.
     */
    fun loadLocalClients(companyId: Int) {
        mainActivity.showLoader()
        try {
            val clients = roomDb.clientDao().getClientsByCompany(companyId)
            adapter.setClients(clients)
            mainActivity.hideLoader()
        } catch (e: Exception) {
            Toast.makeText(context, "${getString(R.string.str_something_went_wrong)}", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Cancels whichever requests are still held and skips null handles. Retrofit delivers
     * cancelled calls to onFailure, where the isCanceled checks suppress the error dialogs.
     */
    fun cancelRequests() {
        companyCall?.cancel()
        clientCall?.cancel()
        clientPaymentCall?.cancel()
        statementCall?.cancel()
    }
    
    /**
     * Logs two analytics events, inflates the layout and initialises Paper, the Retrofit service,
     * Room and the host reference before any listener is set up. The order matters: setupListeners
     * uses mainActivity, adapter and companyAdapter, and may reach the Paper reads through
     * loadCompanies.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        FirebaseAnalytics.getInstance(context!!).logEvent(
                getString(R.string.event_fragment_client_screen_view), Bundle())
        AppUtils.logFirebaseEvent(getString(R.string.event_frag_client_s_view), context!!)
        fragmentView = inflater.inflate(R.layout.fragment_fragment_client, container, false)
        // Paper.init has to run before the Paper.book reads in the fetch methods.
        Paper.init(context)
        apiInterface = NetworkModule.getClient().create(ApiService:: class.java)
        roomDb = AppDatabaseProvider.getDatabase(context!!)
        mainActivity = activity as MainScreen
        
        fragmentView.findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.clientRecyclerView).layoutManager = LinearLayoutManager(activity)
        // The client list starts empty and is filled by setClients once a company is picked.
        adapter = ClientListAdapter(context!!, ArrayList<ClassClient>())
        fragmentView.findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.clientRecyclerView).adapter = adapter
    
        // define company adapter
        companyAdapter = CompanySpinnerAdapter(context!!, ArrayList<ClassCompany>())
        fragmentView.findViewById<Spinner>(com.garrorex.invoicemaker.R.id.clientCompanySpinner).adapter = companyAdapter
        
        setupListeners()
        // On each edit, afterTextChanged passes the whole current search text, re-read from the
        // view, to adapter.filter; the other two TextWatcher hooks do nothing.
        fragmentView.findViewById<EditText>(com.garrorex.invoicemaker.R.id.fragmentClientSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                adapter.filter(fragmentView.findViewById<EditText>(com.garrorex.invoicemaker.R.id.fragmentClientSearch).text.toString())
            }
            
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        return fragmentView
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    /**
     * Builds one PieChartData per currency from the client's Room invoices and opens
     * ClientReportActivity with the list. For each invoice, the paid part is grandTotal minus due
     * and the unpaid part is due. For example, two invoices in one currency with totals 100 and 50
     * and dues 30 and 50 give paid 70 and unpaid 80. Any exception, such as a null field hit by
     * !!, hides the loader and shows a generic toast.
     */
    fun showLocalClientReport(companyId: Int, clientId: Int, clientName: String) {
        mainActivity.showLoader()
        try {
            // Create a map in a form (Key, Object)
            // Key will be the currency numericCode in a string datatype
            // Value will be the PieChartData for that currency
            var paymentHashMap = HashMap<String, PieChartData>()
            
            // first get all invoices for a client
            val invoices = roomDb.invoiceDao().invoicesForClient(companyId, clientId)
            
            // The map key is the currency's numericCode, so invoices in different currencies are
            // never added together.
            invoices.forEach {
                val amountDue = it.paid!!.due!!
                // check whether you have already the chart data for this invoice's currency
                if (paymentHashMap.containsKey(it.currency!!.numericCode!!)) {  // if yes then just update the data for this currency
                    // The stored PieChartData is changed in place, so putting it back stores the
                    // same object again.
                    val data = paymentHashMap[it.currency!!.numericCode!!]!!
                    // update data
                    data.paidValue += it.paid!!.grandTotal!!.asDouble() - amountDue.asDouble()
                    data.unpaidValue += amountDue.asDouble()
                    // update the map
                    paymentHashMap[it.currency!!.numericCode!!] = data
                } else {// build chart data
                    val chartData = PieChartData(it.paid!!.grandTotal!!.asDouble() - amountDue.asDouble(),
                        amountDue.asDouble(),
                        it.currency!!)
                    paymentHashMap[it.currency!!.numericCode!!] = chartData
                }
            }
            
            // HashMap keeps no fixed order, so the order of currencies in the chart list is not
            // defined.
            val chartDataList = paymentHashMap.values.toCollection(ArrayList())
            
            // launch a report activity
            val intent = Intent(context, ClientReportActivity:: class.java).apply {
                // The list goes in as an ArrayList extra, so its PieChartData elements must be
                // serializable for the intent to be delivered.
                putExtra("PieChartData", chartDataList)
                putExtra("ClientName", clientName)
            }
            
            startActivity(intent)
            mainActivity.hideLoader()
        } catch (e: Exception) {
            mainActivity.hideLoader()
            Toast.makeText(context, "${getString(R.string.str_something_went_wrong)}", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Builds a ClientStatement from the client's Room invoices and opens ClientStatementActivity.
     * Each invoice adds grandTotal to previousBalance, grandTotal minus due to credits and due to
     * totalDueBalance, plus one sale row and one row per payment. For example, an invoice of 100
     * with due 30 and one payment of 70 adds 100, 70 and 30 to the totals, a sale row with
     * lineTotal 100 and a payment row with credits 70 and lineTotal -70.
     */
    fun buildLocalStatement(companyId: Int, client: ClassClient, company: ClassCompany) {
        mainActivity.showLoader()
        try {
            val invoices = roomDb.invoiceDao().invoicesForClient(companyId, client.id!!)
            
            // if no invoice found then show a toast error
            if (invoices.isEmpty()) {
                mainActivity.hideLoader()
                Toast.makeText(context, "${getString(R.string.str_no_invoice_against_this_client)}", Toast.LENGTH_SHORT).show()
                return
            }
            
            // define statement object
            val statement = ClientStatement().apply {
                this.company = company
                this.client = client
                // A fresh ClassCurrency is filled field by field below instead of reusing the
                // invoice's currency object.
                currency = ClassCurrency()
            }
            
            // iterate over all invoices for this client
            var currencyFetched = false
            
            if (!invoices.isEmpty()) {
                statement.statementPayments = ArrayList()
            }
            
            invoices.forEach { invoice ->
                // if we not fetched when fetch the currency
                if (!currencyFetched) {
                    val currency = invoice.currency
                    statement.currency!!.name = currency!!.name
                    statement.currency!!.code = currency.code
                    statement.currency!!.symbol = currency.symbol
                    currencyFetched = true
                }
                
                statement.previousBalance += invoice.paid!!.grandTotal!!.asDouble()
                statement.credits += invoice.paid!!.grandTotal!!.asDouble() - invoice.paid!!.due!!.asDouble()
                statement.totalDueBalance += invoice.paid!!.due!!.asDouble()
                
                // Sale row: the invoice total appears as a charge and as a positive line total.
                val payment = StatementPayment()
                payment.paymentDate = invoice.invoicedate
                payment.invoiceNumber = invoice.number!!
                payment.description = getString(R.string.str_sale)
                payment.charges = invoice.paid!!.grandTotal!!.asDouble()
                payment.credits = 0.0
                payment.lineTotal = invoice.paid!!.grandTotal!!.asDouble()
                statement.statementPayments!!.add(payment)
                
                // create a separate row for each payment against this invoice
                if (invoice.paid!!.payments.isNotEmpty()) {
                    invoice.paid!!.payments.forEach { invoicePayment ->
                        val statementPayment = StatementPayment()
                        statementPayment.paymentDate = invoicePayment.date
                        statementPayment.invoiceNumber = invoice.number!!
                        statementPayment.description = getString(R.string.str_payment_normal)
                        statementPayment.charges = 0.0
                        statementPayment.credits = invoicePayment.amount.asDouble()
                        statementPayment.lineTotal = invoicePayment.amount.asDouble() * -1.0
                        statement.statementPayments!!.add(statementPayment)
                    }
                }
            }
            
            // just launch a client statment report object
            val intent = Intent(context, ClientStatementActivity:: class.java)
            intent.putExtra("ClientStatementObject", statement)
            // The loader is hidden just before the activity starts; a null paid, number or
            // currency value throws inside the loop and lands in the catch instead.
            mainActivity.hideLoader()
            startActivity(intent)
            
        } catch (e: Exception) {
            mainActivity.hideLoader()
            Toast.makeText(context, "${getString(R.string.str_something_went_wrong)}", Toast.LENGTH_SHORT).show()
        }
        
    }
    
    /**
     * API version of buildLocalStatement: the body holds only the user and client ids, and the
     * callback builds the same totals and rows from RetroStatementInvoiceData. Its error dialogs
     * use activity!!, so the fragment must still be attached when the response arrives.
     */
    fun fetchClientStatement(clientObject: ClassClient, company: ClassCompany) {
        val globalUserId: String = Paper.book().read(AppUtils.userIdKey)
        val userId = Integer.parseInt(globalUserId)
        val bodyParam = "{\"token\":\"${AppUtils.blankText}\",\"user_id\":$userId,\"client_id\":${clientObject.id}}"
        val call = apiInterface.getInvoiceStatement(bodyParam)
        // Stored so that cancelRequests can cancel this request.
        statementCall = call
        call.enqueue(object : Callback<RetroStatementResponce> {
            override fun onFailure(call: Call<RetroStatementResponce>, t: Throwable) {
                mainActivity.hideLoader()
                // A failure is reported unless the call was cancelled (cancelRequests()).
                if (!call.isCanceled) {   // If call is not cancelled then only run the following alert
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode1,
                            activity!!,
                            getString(R.string.str_client_statement_clientfeatureactivity),
                            t.message)
                }
            }
            
            override fun onResponse(call: Call<RetroStatementResponce>, response: Response<RetroStatementResponce>) {
                if (response.isSuccessful) {
                    val respo = response.body()!!
                    Log.d("myAPIResult1", "${respo.resposeCode}, ${respo.responseMessage}")
                    when (respo.resposeCode) {
                        "inv_200" -> {    // If we get response code of inv_200 i.e. Invoices are found then build the statement
                            // Each entry supplies date strings, converted with parseDateTime, and
                            // amounts, converted with asDouble; the totals follow the same rules
                            // as the local statement.
                            val invoiceStatements: List<RetroStatementInvoiceData> = respo.responseData
                            
                            //define new internal client object and fill it with required data and then use it to go to statment report
                            val statement = ClientStatement()
                            statement.company = company
                            statement.client = clientObject
                            statement.currency = ClassCurrency()
                            // first fill client object with statement info
                            var currencyFetched = false
                            if (!invoiceStatements.isEmpty()) {
                                statement.statementPayments = ArrayList()
                            }
                            invoiceStatements.forEach {
                                statement.previousBalance += it.invoiceTotalAmount.asDouble()
                                statement.credits += it.invoiceTotalAmount.asDouble() - it.invoiceDueAmount.asDouble()
                                statement.totalDueBalance += it.invoiceDueAmount.asDouble()
                                
                                if (!currencyFetched) {
                                    // The currency is looked up in InvoiceState's currency map by
                                    // the first entry's currencyId converted to Int, and the
                                    // lookup is asserted non-null.
                                    val currency = InvoiceState.getCurrencyMap()[it.currencyId!!.toInt()]!!
                                    statement.currency!!.name = currency.name
                                    statement.currency!!.code = currency.code
                                    statement.currency!!.symbol = currency.symbol
                                    currencyFetched = true
                                }
                                
                                val payment = StatementPayment()
                                payment.paymentDate = it.invoiceDate.parseDateTime()
                                payment.invoiceNumber = it.invoiceNumber!!
                                payment.description = getString(R.string.str_sale)
                                payment.charges = it.invoiceTotalAmount.asDouble()
                                payment.credits = 0.0
                                payment.lineTotal = it.invoiceTotalAmount.asDouble()
                                statement.statementPayments!!.add(payment)
                                
                                // create a separate row for each payment against this invoice
                                if (it.payments != null && !it.payments!!.isEmpty()) {
                                    it.payments!!.forEach { invoicePayment ->
                                        val statementPayment = StatementPayment()
                                        statementPayment.paymentDate = invoicePayment.paymentDate.parseDateTime()
                                        statementPayment.invoiceNumber = it.invoiceNumber!!
                                        statementPayment.description = getString(R.string.str_payment_normal)
                                        statementPayment.charges = 0.0
                                        statementPayment.credits = invoicePayment.paidAmount.asDouble()
                                        statementPayment.lineTotal = invoicePayment.paidAmount.asDouble() * -1.0
                                        statement.statementPayments!!.add(statementPayment)
                                    }
                                }
                            }
                            
                            // go for statment activity with client object that has statement info
                            val intent = Intent(context, ClientStatementActivity:: class.java)
                            intent.putExtra("ClientStatementObject", statement)
                            mainActivity.hideLoader()
                            startActivity(intent)
                        }
                        
                        //if no invoice found then show a toast
                        "inv_116" -> {
                            mainActivity.hideLoader()
                            Toast.makeText(context, "${getString(R.string.str_no_invoice_against_this_client)}", Toast.LENGTH_SHORT).show()
                        }
                        else -> {   // To check undefined error responseCode
                            mainActivity.hideLoader()
                            ServerMessages.sharedInstance.reportError(AppUtils.requestCode5,
                                    activity!!,
                                    getString(R.string.str_client_statement_clientfeatureactivity),
                                    respo.resposeCode)
                        }
                    }
                } else {// request was not successful
                    mainActivity.hideLoader()
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode4,
                            activity!!,
                            getString(R.string.str_client_statement_clientfeatureactivity))
                }
            }
        })
    }
    
    /**
     * API version of showLocalClientReport: it posts the user, company and client ids, and turns
     * each returned entry into a paid value (totalAmount minus dueAmmount) and an unpaid value
     * (dueAmmount), summed per currencyNumericCode. onReportClick shows the loader before the
     * ping, and every outcome here hides it and clears clientPaymentCall.
     */
    fun showApiClientReport(companyId: Int, clientId: Int, clientName: String) {
        // prepare the body for the client payment API
        val globalUserId: String = Paper.book().read(AppUtils.userIdKey)
        val  userId = Integer.parseInt(globalUserId)
        val bodyParam = "{\"token\":\"${AppUtils.blankText}\",\"user_id\":$userId,\"company_id\":$companyId,\"client_id\":$clientId}"
        
        clientPaymentCall = apiInterface.getClientPayment(bodyParam)
        clientPaymentCall!!.enqueue(object : Callback<RetroClientPaymentResponce> {
            override fun onFailure(call: Call<RetroClientPaymentResponce>, t: Throwable) {
                clientPaymentCall = null
                mainActivity.hideLoader()
                if (!call.isCanceled) {   // If call is not cancelled then only run the following alert
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode1,
                            activity!!,
                            getString(R.string.str_client_statement_clientfeatureactivity),
                            t.message)
                }
            }
            
            override fun onResponse(call: Call<RetroClientPaymentResponce>, response: Response<RetroClientPaymentResponce>) {
                if (response.isSuccessful) {
                    val respo = response.body()!!
                    Log.d("myAPIResult1", "${respo.resposeCode}, ${respo.responseMessage}")
                    when (respo.resposeCode) {
                        "inv_200" -> {    // If we get response code of inv_200 i.e. Payments are found then build the chart data
                            val payments: List<RetroClientPayment> = respo.responseData
                            
                            // Create a map in a form (Key, Object)
                            // Key will be the currency numericCode in a string datatype
                            // Value will be the PieChartData for that currency
                            var paymentHashMap = HashMap<String, PieChartData>()
                            
                            payments.forEach {
                                // Example: a totalAmount of 120 with a dueAmmount of 20 adds 100
                                // to paid and 20 to unpaid for that entry's currency.
                                val amountDue = it.dueAmmount!!.toDouble()
                                // check whether you have already the chart data for this invoice's currency
                                if (paymentHashMap.containsKey(it.currencyNumericCode)) {  // if yes then just update the data for this currency
                                    val data = paymentHashMap[it.currencyNumericCode]!!
                                    // update data
                                    data.paidValue += it.totalAmount!!.toDouble().asDouble() - amountDue.asDouble()
                                    data.unpaidValue += amountDue.asDouble()
                                    // update the map
                                    paymentHashMap[it.currencyNumericCode!!] = data
                                } else {// build chart data
                                    val chartData = PieChartData(it.totalAmount!!.toDouble().asDouble() - amountDue.asDouble(),
                                        amountDue.asDouble(),
                                        InvoiceState.getCurrencyMap()[it.currencyNumericCode!!.toInt()]!!)
                                    paymentHashMap[it.currencyNumericCode!!] = chartData
                                }
                            }
                            
                            val chartDataList = paymentHashMap.values.toCollection(ArrayList())
                            
                            // launch a report activity
                            val intent = Intent(context, ClientReportActivity:: class.java).apply {
                                putExtra("PieChartData", chartDataList)
                                putExtra("ClientName", clientName)
                            }
                            // clientPaymentCall is cleared before the report starts, so a later
                            // cancelRequests has nothing left to cancel for this request.
                            mainActivity.hideLoader()
                            clientPaymentCall = null
                            startActivity(intent)
                        }
                        "inv_116" -> {
                            // If no payment is found then show the report without chart data
                            // launch a report activity
                            val intent = Intent(context, ClientReportActivity:: class.java).apply {
                                putExtra("PieChartData", ArrayList<PieChartData>())
                                putExtra("ClientName", clientName)
                            }
                            mainActivity.hideLoader()
                            clientPaymentCall = null
                            startActivity(intent)
                        }
                        else -> {   // To check undefined error responseCode
                            clientPaymentCall = null
                            mainActivity.hideLoader()
                            ServerMessages.sharedInstance.reportError(AppUtils.requestCode5,
                                    activity!!,
                                    getString(R.string.str_client_statement_clientfeatureactivity),
                                    respo.resposeCode)
                        }
                    }
                } else {// request was not successful
                    clientPaymentCall = null
                    mainActivity.hideLoader()
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode4,
                            activity!!,
                            getString(R.string.str_client_statement_clientfeatureactivity))
                }
            }
        })
    }
}
