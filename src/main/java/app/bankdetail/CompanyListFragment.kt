/*
 * Shows the user's companies in a list and opens an editor when a row is tapped. In onCreateView,
 * AppMode picks the source: local mode reads every row from the Room database at once. Server mode
 * first pings through ServerMessages, and only when the reply equals serverAvailableKey does it
 * post a JSON request through Retrofit. From that reply it keeps only the records whose cmStatus
 * is 1. pendingCall holds the request in flight so that cancelRequest can stop it. Edits come back
 * through onActivityResult with request code 2000 and replace the row at the position that was
 * tapped.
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
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.invoice.adapter.CompanyListAdapter
import app.common.AppMode
import app.common.AppUtils as CommonClass
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.APIClient
import app.network.APIInterface
import com.garrorex.invoicemaker.MainScreen
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.editdata.EditCompanyActivity
import com.garrorex.invoicemaker.retrofitModel.RetroCompanyList
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompanyListFragment : Fragment(), MainScreen.ListCountProvider {

    /**
     * Set in onCreateView by casting the host activity, so this fragment only works inside
     * MainScreen; it is used to show and hide the progress indicator.
     */
    lateinit var mainActivity: MainScreen
    lateinit var adapter: CompanyListAdapter
    private lateinit var fragmentView: View
    /**
     * Elapsed-realtime timestamp of the last tap that was accepted, used to debounce row taps.
     */
    var lastClickTime: Long = 0
    /**
     * Non-null only while a server request is running: fetchCompanyList sets it, and every
     * callback branch clears it.
     */
    var pendingCall: Call<RetroCompanyList>? = null
    private lateinit var apiInterface: APIInterface
    private lateinit var db : RoomDB

    override fun onStart() {
        super.onStart()
        CommonClass.hideKeyboard(activity!!)
    }

    fun addCompany(value: ClassCompany) {
        adapter.addCompany(value)

    }

    /**
     * Retrofit delivers a cancelled enqueued call to onFailure with isCanceled true, and that
     * branch skips the error report.
     */
    fun cancelRequest() {
        if (pendingCall != null) {
            pendingCall!!.cancel()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(
            R.layout.fragment_fragment_from,
            container,
            false
        )
        CommonClass.logFirebaseEvent(getString(R.string.event_frag_from_s_view), context!!)
        // Registers this fragment so MainScreen can read the list size through getItemCount.
        MainScreen.listCountProvider = this
        if (context != null) {
            db = AppDatabaseProvider.getDatabase(context!!)
        }
        mainActivity = activity as MainScreen
        // Paper must be initialised before fetchCompanyList reads the stored user id.
        Paper.init(context)
        apiInterface = APIClient.getClient().create(APIInterface::class.java)
        val fromRecyclerView: RecyclerView = fragmentView.findViewById(com.garrorex.invoicemaker.R.id.fromRecyclerView)
        fromRecyclerView.layoutManager = LinearLayoutManager(activity)

        // Starts empty; loadCompaniesFromDb or fetchCompanyList fills it later through
        // setCompanies.
        adapter = CompanyListAdapter(activity!!, ArrayList<ClassCompany>())
        fromRecyclerView.adapter = adapter
        adapter.setClickListener(object : CompanyListAdapter.CompanyClickListener {
            override fun onItemClick(view: View, position: Int) {

                // A tap that comes within click_time milliseconds of the last accepted one is
                // ignored, so a double tap cannot open two editors.
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    val ic = Intent(activity, EditCompanyActivity::class.java)
                    ic.putExtra("CompanyEditObject", adapter.getCompany(position))
                    // The position is sent with the company so that the result in onActivityResult
                    // can update the same row.
                    ic.putExtra("CompanyEditObjectPosition", position)
                    startActivityForResult(ic, 2000)
                }
            }

            override fun onItemLongClick(view: View, position: Int) {

            }
        })
        if(AppMode.currentMode() == AppMode.localMode()){
        loadCompaniesFromDb()
       } else if(AppMode.currentMode() == AppMode.serverMode()) {
            mainActivity.showProgress()
            // Any reply other than serverAvailableKey just hides the progress indicator and leaves
            // the list empty.
            ServerMessages.sharedInstance.checkConnectivity(context!!,getString(R.string.str_ping_company_list_fragmentfrom),  { response ->
                when (response) {
                    CommonClass.serverAvailableKey -> { fetchCompanyList()  }
                    else -> {  mainActivity.hideProgress() }
                }
            })
        }
        return fragmentView
    }

    private fun loadCompaniesFromDb() {
        mainActivity.showProgress()
        try {
            // getAll runs on the thread that called onCreateView, and a failure here ends in the
            // toast below.
            val companies = db.companyDao().getAll()
            adapter.setCompanies(companies)
            mainActivity.hideProgress()

        } catch (e: Exception) {
            Toast.makeText(context, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }

    }

    private fun fetchCompanyList() {
        // The stored id is a string; toInt below throws if it is not numeric.
        val parsedUserId: String =  Paper.book().read(CommonClass.PaperDBUserID)

        // Built by string concatenation with user_id left unquoted, e.g. id "42" gives
        // {"token":"…","user_id":42}.
        val companyDataRequest = "{\"token\":\"" + CommonClass.apiToken + "\"" +
                ",\"user_id\":" + parsedUserId.toInt()+ "}"

        // the request carries the token, so only the user id is logged
        Log.d("myAPIResult", "user_id: " + parsedUserId)
        pendingCall = apiInterface.listCompanies(companyDataRequest)
        pendingCall!!.enqueue(object : Callback<RetroCompanyList> {
            override fun onFailure(call: Call<RetroCompanyList>, t: Throwable) {
                pendingCall = null
                mainActivity.hideProgress()
                // Skips the error report when the failure comes from cancelRequest.
                if (!call.isCanceled) {

                    activity?.let {ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode1, it,getString(R.string.str_company_list_fragmentfrom),t.message)
                       }

                }
            }

            override fun onResponse(call: Call<RetroCompanyList>, response: Response<RetroCompanyList>) {
                if (response.isSuccessful) {
                    val companiesResponse: RetroCompanyList = response.body()!!
                    Log.d("myAPIResult", companiesResponse.resposeCode + ", " + companiesResponse.responseMessage)

                    // Either code is treated as a usable list; if responseData is null, the
                    // adapter is given an empty list.
                    if (companiesResponse.resposeCode.equals("co_200") || companiesResponse.resposeCode.equals("co_116")) {
                        val responseData = companiesResponse.responseData
                        val classCompanyList = ArrayList<ClassCompany>()
                        if (responseData != null) {
                            for (i in responseData.indices) {

                                val classCompanyData = responseData[i]
                                // Records with any other status are dropped, e.g. statuses 1, 0, 1
                                // give two rows.
                                if(classCompanyData.cmStatus == 1){
                                    classCompanyList.add(ClassCompany(classCompanyData))
                                }
                            }
                        }
                        // Replaces the whole adapter contents rather than appending to them.
                        adapter.setCompanies(classCompanyList)
                        pendingCall = null
                        mainActivity.hideProgress()
                    } else {
                        // Any other response code is reported with requestCode5 and the code
                        // itself.
                        pendingCall = null
                        mainActivity.hideProgress()
                        activity?.let {
                            ServerMessages.sharedInstance.
                                     reportError(CommonClass.requestCode5 ,
                            it,getString(R.string.str_company_list_fragmentfrom),companiesResponse.resposeCode )          }


                    }



                } else {
                    // A non-2xx HTTP status is reported with requestCode4, without the server's
                    // code.
                    pendingCall = null
                    mainActivity.hideProgress()
                    activity?.let {ServerMessages.sharedInstance.reportError(CommonClass.requestCode4, it,getString(R.string.str_company_list_fragmentfrom))
                                                   }

                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })
    }


    companion object {
        fun newInstance(): CompanyListFragment {
            return CompanyListFragment()
        }
    }

    /**
     * Reads the adapter, so it must not be called before onCreateView has run.
     */
    override fun getItemCount(): Int {
        return adapter.itemCount

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 2000) {
            // The result keys differ in case from the keys sent in onItemClick, and the editor's
            // reply must use these spellings.
            val classCompanyObject = data!!.getSerializableExtra("editCompanyObject") as ClassCompany
            val classCompanyObjectPosition = data.getSerializableExtra("editCompanyObjectPosition") as Int

            // Overwrites the row at the returned position instead of reloading the list.
            adapter.updateCompany(classCompanyObjectPosition, classCompanyObject)
        }
    }
}
