/*
 * Shows the item list for one company picked from a spinner, loading companies and items either
 * from the local Room database or from the server, depending on AppMode. onCreateView builds the
 * adapters, database handle and API client, then calls setupViews, which wires the listeners and
 * starts the company load. Choosing a company starts loadLocalItems or reloadItems, and each fills
 * the same InvoiceItemAdapter3. Item edits go out to EditItemActivity and come back through
 * onActivityResult. Deletes go through DeleteDialog and come back through deleteAndReloadAdapter.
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
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.invoice.adapter.CompanySpinnerAdapter
import app.invoice.adapter.InvoiceItemAdapter3
import app.network.ApiService
import app.network.NetworkModule
import com.garrorex.invoicemaker.MainScreen
import com.invoice.maker.generator.R
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.customDialogs.DeleteDialog
import com.garrorex.invoicemaker.editdata.EditItemActivity
import com.garrorex.invoicemaker.retrofitModel.RetroCompanyList
import com.garrorex.invoicemaker.retrofitModel.RetroItemList
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.google.firebase.analytics.FirebaseAnalytics
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements DeleteDialog.DeleteAndReloadAdapterInterface so that a confirmed delete can remove
 * its row from this fragment's list.
 */
class ItemsFragment() : Fragment(),DeleteDialog.DeleteAndReloadAdapterInterface {


    lateinit var fragmentView:View
    lateinit var dbLocal: RoomDB
    lateinit var adapter: InvoiceItemAdapter3
    lateinit var mainActivity:MainScreen
    lateinit var apiInterface:ApiService
    lateinit var selectedCompanyName:String
    /**
     * Zero means no company is selected; the spinner listener sets it back to 0 when the header
     * row is chosen.
     */
    var selectedCompanyId:Int=0
    /**
     * Hold the in-flight requests so that cancelRequests can cancel them; every callback path sets
     * its field back to null once it is done.
     */
    var companyCall: Call<RetroCompanyList>? = null
    var itemCall: Call<RetroItemList>? = null
    var companyAdapter: CompanySpinnerAdapter? = null
    /**
     * Time of the last accepted edit tap, in SystemClock.elapsedRealtime milliseconds.
     */
    var lastClickTime: Long = 0L

    companion object {
        fun create():ItemsFragment {
            val fragmentA=ItemsFragment()
            return  fragmentA
        }
    }

    override fun onStart() {
        super.onStart()
        // Hides the keyboard each time the fragment starts; the fragment must be attached, or
        // activity!! throws.
        AppUtils.hideKeyboard(activity!!)
    }

    fun updateItem(value: ClassInvoiceItem) {
        // Only items of the company now shown are added, so an item saved for another company does
        // not appear in this list.
        if (value.companyId == selectedCompanyId) {
            adapter.addItem(value)
        }
    }

    fun cancelRequests() {
        // A cancelled call still reaches onFailure, but both onFailure handlers skip the error
        // report when call.isCanceled is true.
        companyCall?.cancel()
        itemCall?.cancel()
    }

    fun getCompanies(): ArrayList<ClassCompany> {
        // Must only be called after onCreateView has built companyAdapter; before that the !!
        // throws.
        return companyAdapter?.getCompaniesWithoutHeader()!!
    }

    fun loadCompaniesFromDb(){
        try {

            //display value in UI
            companyAdapter?.replaceCompanies(dbLocal.companyDao().getAll())
        }catch (e: Exception){
            // If the database read fails, the spinner keeps its earlier companies and only this
            // toast appears.
            Toast.makeText(context, ""+getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }
    fun loadCompanies() {
        mainActivity.showProgressBar()
        // The stored user id defaults to "0" when none is stored; a stored value that is not
        // numeric makes toInt throw before any request is sent.
        val userId = Paper.book().read<String>(AppUtils.userIdKey,"0").toInt()
        // The JSON body is built by string interpolation, so userId goes in as a bare number
        // without quotes.
        val dataSender = "{\"token\":\"${AppUtils.blankText}\",\"user_id\":$userId}"
        companyCall = apiInterface.listCompanies(dataSender)
        companyCall!!.enqueue(object : Callback<RetroCompanyList> {
            override fun onFailure(call: Call<RetroCompanyList>, t: Throwable) {
                companyCall = null
                mainActivity.hideProgressBar()
                if (!call.isCanceled) {
                    activity?.let {
                        // requestCode1 is used for transport failures, requestCode5 for an
                        // unexpected response code (that code is passed along), and requestCode4
                        // for a non-2xx HTTP status.
                        ServerMessages.sharedInstance.reportError(
                            AppUtils.requestCode1,
                            it,
                            getString(R.string.str_company_list_fragmentitems),
                            t.message
                        )
                    }
                }
            }
            override fun onResponse(call: Call<RetroCompanyList>, response: Response<RetroCompanyList>) {
                if (response.isSuccessful) {
                    val resultData = response.body()!!
                    Log.d("myAPIResult", "${resultData.resposeCode}, ${resultData.responseMessage}")
                    // Either of these two response codes counts as success and refills the
                    // spinner.
                    if (resultData.resposeCode == "co_200" || resultData.resposeCode == "co_116") {
                        val companies = ArrayList<ClassCompany>()
                        val responseData = resultData.responseData
                        if (responseData != null) {
                            for (i in 0 until responseData.size) {
                                // Only companies whose cmStatus is 1 are kept; for example,
                                // statuses 1, 0, 1 put two companies in the spinner.
                                if (responseData.get(i).cmStatus == 1) {
                                    companies.add(ClassCompany(responseData.get(i)))
                                }
                            }
                        }

                        // Replaces the spinner contents as a whole, so an empty or null
                        // responseData leaves the spinner with no companies.
                        companyAdapter?.replaceCompanies(companies)
                        companyCall = null
                        mainActivity.hideProgressBar()
                    } else {
                        companyCall = null
                        mainActivity.hideProgressBar()
                        activity?.let {
                            ServerMessages.sharedInstance.reportError(
                                AppUtils.requestCode5,
                                it,
                                getString(R.string.str_company_list_fragmentitems),
                                resultData.resposeCode
                            )
                        }
                    }
                } else {
                    companyCall = null
                    mainActivity.hideProgressBar()
                    activity?.let {
                        ServerMessages.sharedInstance.reportError(AppUtils.requestCode4, it, getString(R.string.str_company_list_fragmentitems))
                    }
                    Log.d("myAPIResult", response.errorBody().toString())
                }


            }
        })
    }


    fun setupViews() {
        val company = fragmentView.findViewById<Spinner>(R.id.itemsCompanySpinner)
        company.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>, selectedItemView: View?, position: Int, id: Long) {
                // Position 0 is treated as no selection: it clears the company in MainScreen and
                // shows the prompt text, and no items are loaded.
                if (position != 0) {
                    // Get the selected company using the adapter’s method
                    val selectedCompany = companyAdapter?.getCompanyAt(position)

                    // The selection is stored before any load starts, because openEditItem and the
                    // item callbacks read these fields later.
                    selectedCompanyId = selectedCompany?.getId()!!
                    selectedCompanyName = selectedCompany.name!!
                    mainActivity.setSelectedCompany(selectedCompanyId, selectedCompanyName)

                    if (AppMode.currentMode() == AppMode.offlineMode()) {
                        loadLocalItems(selectedCompanyId)
                    } else if (AppMode.currentMode() == AppMode.onlineMode()) {
                        mainActivity.showProgressBar()
                        // In online mode the server is pinged before the items are requested; the
                        // progress bar is hidden here if the ping fails, or otherwise by the
                        // reloadItems callbacks.
                        ServerMessages.sharedInstance.checkConnectivity(context!!, getString(R.string.str_ping_item_list_fragmentitems)) { isAvailable ->
                            if (isAvailable == AppUtils.serverAvailableKey) {
                                reloadItems(selectedCompanyId)
                            } else {
                                mainActivity.hideProgressBar()
                            }
                        }
                    }
                    // Use the company name as the TextView text
                    fragmentView.findViewById<TextView>(R.id.itemsCompany).setText(selectedCompany.name)
                } else {
                    mainActivity.setSelectedCompany(0, "")
                    // Reset TextView to a default message
                    fragmentView.findViewById<TextView>(R.id.itemsCompany).setText(getString(R.string.str_select_your_company))
                }
            }
            override fun onNothingSelected(parentView: AdapterView<*>) {}
        }
        fragmentView.findViewById<TextView>(R.id.itemsCompany).setOnClickListener {
            // Tapping the label opens the spinner's own dropdown.
            fragmentView.findViewById<Spinner>(R.id.itemsCompanySpinner).performClick()
        }
        adapter.setItemClickListener(object :app.invoice.adapter.InvoiceItemAdapter3.InvoiceItemActionListener {
            override fun onEditClick(view: View, sposition: Int) {
                // ignore repeated taps within the click interval
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    if (AppMode.currentMode() == AppMode.offlineMode()) {
                        openEditItem(sposition)
                    } else if (AppMode.currentMode() == AppMode.onlineMode()) {
                        openEditItem(sposition)
                    }
                }
            }
            override fun onDeleteClick(itemObj:ClassInvoiceItem,sposition: Int) {
                val str_title: String = getString(R.string.ste_delete_item)
                val str_desc: String = getString(R.string.str_are_you_sure_delete_item) + " " + itemObj.name
                // This fragment registers itself in onCreateView as
                // DeleteDialog.deleteAndReloadAPIInterface, and deleteAndReloadAdapter below
                // removes the row at sposition.
                val deleteDialog: DeleteDialog = DeleteDialog(str_title, str_desc, itemObj, sposition, activity!!)
                deleteDialog.show()
            }
        })
        fragmentView.findViewById<EditText>(R.id.fragmentItemsSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The text is read back from the EditText rather than from editable; both hold the
                // same text after the change.
                val filterData = fragmentView.findViewById<EditText>(R.id.fragmentItemsSearch).getText().toString()
                adapter.filter(filterData)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Initial company load: online mode pings first and calls loadCompanies only if the server
        // is available, and offline mode reads Room directly.
        if (AppMode.currentMode() == AppMode.onlineMode()) {
            mainActivity.showProgressBar()
            ServerMessages.sharedInstance.checkConnectivity(context!!, getString(R.string.str_ping_company_list_fragmentitems)) { isAvailable ->
                if (isAvailable == AppUtils.serverAvailableKey) {
                    loadCompanies()
                } else {
                    mainActivity.hideProgressBar()
                }
            }
        } else if (AppMode.currentMode() == AppMode.offlineMode()) {
            loadCompaniesFromDb()
        }

    }

    fun openEditItem(position:Int){
        try {
            val intent = Intent(activity, EditItemActivity::class.java)
            // The position is sent with the item and comes back in the result, so onActivityResult
            // can replace the same row.
            intent.putExtra("ItemEditObject", adapter.getItem(position))
            intent.putExtra("ItemEditObjectPosition", position)
            intent.putExtra("SelectedCompanyId", selectedCompanyId)
            // If no company has been chosen yet, reading the lateinit selectedCompanyName throws,
            // and the catch below shows that message as a toast.
            intent.putExtra("SelectedCompanyName",selectedCompanyName)
            // Request code 3000 must match the check in onActivityResult, or the edited item is
            // never applied.
            startActivityForResult(intent,3000)
        }catch (e: Exception){
            Toast.makeText(context, "Error: "+ e.message, Toast.LENGTH_SHORT).show()
        }
    }

    //load local item
    fun loadLocalItems(selectedCompanyId:Int){
        mainActivity.showProgressBar()
        try {
            // The adapter gets a new ArrayList copy of the rows for this company, replacing
            // whatever list was shown before.
            val items = dbLocal.itemDao().getItemsByCompany(selectedCompanyId)
            //display value in UI
            adapter.setItems(ArrayList(items))
            mainActivity.hideProgressBar()
        }catch (e: Exception){
            Toast.makeText(context, ""+getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }


    fun reloadItems(selectedCompanyId:Int) {
        // As in loadCompanies, the user id falls back to "0" when none is stored.
        val userId = Paper.book().read<String>(AppUtils.userIdKey,"0").toInt()
        val dataSender = "{\"token\":\"${AppUtils.blankText}\",\"user_id\":$userId,\"company_id\":$selectedCompanyId}"
        Log.e("myAPIResult", "user_id: $userId, company_id: $selectedCompanyId")
        // Cancels the previous item request, so only the list for the latest company selection can
        // arrive.
        itemCall?.cancel()
        itemCall = apiInterface.listItems(dataSender)
        itemCall!!.enqueue(object : Callback<RetroItemList> {
            override fun onFailure(call: Call<RetroItemList>, t: Throwable) {
                // Callbacks from a superseded call return early, so a cancelled older request
                // cannot clear itemCall or hide the progress bar for the newer one.
                if (call !== itemCall) return
                itemCall = null
                mainActivity.hideProgressBar()
                if (!call.isCanceled) {
                    activity?.let {
                        ServerMessages.sharedInstance.reportError(
                            AppUtils.requestCode1,
                            it,
                            getString(R.string.str_item_list_fragmentitem),
                            t.message
                        )
                    }
                }
            }
            override fun onResponse(call: Call<RetroItemList>, response: Response<RetroItemList>) {
                if (response.isSuccessful) {
                    val resultData = response.body()!!
                    Log.d("myAPIResult", "${resultData.resposeCode}, ${resultData.responseMessage}")
                    // As with companies, either of these two codes counts as success.
                    if (resultData.resposeCode == "it_200" || resultData.resposeCode == "it_116") {
                        val responseData = resultData.responseData
                        val items = ArrayList<ClassInvoiceItem>()
                        if (responseData != null) {
                            for (i in 0 until responseData.size) {
                                // Only items whose itemStatus is 1 are kept; each is tagged with
                                // the requested company id rather than one taken from the
                                // response.
                                if (responseData.get(i).itemStatus == 1) {
                                    val item = ClassInvoiceItem(responseData[i],selectedCompanyId)
                                    Log.e("ItemIds:", " " + item.getId())
                                    items.add(item)
                                }
                            }
                        }
                        // Replaces the whole list, so an empty response shows an empty list.
                        adapter.setItems(items)
                        itemCall = null
                        mainActivity.hideProgressBar()
                    } else {
                        itemCall = null
                        mainActivity.hideProgressBar()
                        activity?.let {
                            ServerMessages.sharedInstance.reportError(
                                AppUtils.requestCode5,
                                it,
                                getString(R.string.str_item_list_fragmentitem),
                                resultData.resposeCode
                            )
                        }
                    }
                } else {
                    itemCall = null
                    mainActivity.hideProgressBar()
                    activity?.let {
                        ServerMessages.sharedInstance.reportError(AppUtils.requestCode4, it, getString(R.string.str_item_list_fragmentitem))
                    }
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })
    }

    override fun deleteAndReloadAdapter(position: Int, itemId: Int) {
        // The row is removed by position only; itemId is not used here.
        adapter.removeItem(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the editor started in openEditItem is handled; any other
        // request code or a cancelled result changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 3000) {
            //edit item code
            val upSingleItem = data!!.getSerializableExtra("editItemObject") as ClassInvoiceItem
            val upSingleItemPosition = data.getSerializableExtra("editItemObjectPosition") as Int
            adapter.updateItem(upSingleItemPosition,upSingleItem)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val string1 = getString(R.string.event_frag_items_s_view)
        AppUtils.logFirebaseEvent(string1, context!!)

        // Stored as a static reference on DeleteDialog, so the most recently created ItemsFragment
        // receives delete callbacks.
        DeleteDialog.deleteAndReloadAPIInterface = this
        fragmentView = inflater.inflate(R.layout.fragment_fragment_items, container, false)

        //log firebase event
        var firebaseEventHandler: FirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        val screenParams = Bundle()
        firebaseEventHandler.logEvent(getString(R.string.event_stock_screen_view), screenParams)

        if (context != null) {
            // dbLocal is assigned only when a context exists; if it is not assigned, the offline
            // loads reach an uninitialized lateinit.
            dbLocal = AppDatabaseProvider.getDatabase(context!!)
        }
        // The host must be a MainScreen, or this cast throws; the progress bar and company
        // selection calls depend on it.
        mainActivity=activity as MainScreen
        val itemsrecyclerview=fragmentView.findViewById<RecyclerView>(R.id.itemsRecyclerView1)
        itemsrecyclerview.layoutManager=LinearLayoutManager(activity)
        // Both adapters start empty and are filled in place later by setItems and
        // replaceCompanies.
        val items = ArrayList<ClassInvoiceItem>()
        adapter = InvoiceItemAdapter3(context, items)
        fragmentView.findViewById<RecyclerView>(R.id.itemsRecyclerView1).adapter = adapter

        val companies = ArrayList<ClassCompany>()
        companyAdapter = CompanySpinnerAdapter(context!!, companies)
        val compSpinner = fragmentView.findViewById<Spinner>(R.id.itemsCompanySpinner)
        compSpinner.adapter = companyAdapter

        // Paper and apiInterface must be ready before setupViews, which may call loadCompanies or
        // loadCompaniesFromDb at once; adapter must also exist, because setupViews sets its click
        // listener.
        Paper.init(context)
        apiInterface = NetworkModule.getClient().create(ApiService::class.java)
        setupViews()
        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
