/*
 * Shows the terms belonging to one company chosen from a spinner. Data comes from the server in
 * online mode, after a ping succeeds, or from the local Room database in offline mode.
 * onCreateView builds the dependencies and both adapters, then setupListeners wires the spinner,
 * label and term taps and starts loading companies; picking a company loads its terms. Tapping a
 * term opens EditTermActivity with request code 4000, and onActivityResult writes the edited term
 * back at the same list position. companyCall and termCall hold pending requests so clearCalls can
 * cancel them.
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
import app.common.AppUtils
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.invoice.adapter.CompanySpinnerAdapter
import app.invoice.adapter.TermAdapter
import app.network.ApiService
import app.network.NetworkModule
import com.garrorex.invoicemaker.MainScreen
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.ClassTerm
import com.garrorex.invoicemaker.editdata.EditTermActivity
import com.garrorex.invoicemaker.retrofitModel.RetroCompanyList
import com.garrorex.invoicemaker.retrofitModel.RetroTermList
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TermsFragment : Fragment() {
    /**
     * Pending company-list request; each callback branch sets it back to null, so a non-null value
     * means a load is still running.
     */
    var companyCall: Call<RetroCompanyList>? = null
    /**
     * Pending term-list request; loadTermsForCompany cancels the previous one before storing a new
     * one here.
     */
    var termCall: Call<RetroTermList>? = null
    lateinit var fragmentView: View
    lateinit var apiInterface: ApiService
    lateinit var mainActivity: MainScreen
    lateinit var dbLocal: RoomDB
    lateinit var adapter: TermAdapter
    var companyAdapter: CompanySpinnerAdapter? = null
    /**
     * Id of the company picked in the spinner, 0 until a company row is chosen; choosing the
     * header row afterwards does not reset it.
     */
    var selectedCompanyId = 0
    /**
     * Set only when a company row is selected; openEditTerms reads it, so it throws if no company
     * has been picked yet.
     */
    lateinit var selectedCompanyName: String
    /**
     * elapsedRealtime of the last accepted term tap, used to drop repeat taps.
     */
    var lastClickTime: Long = 0

    companion object {
        fun create(): TermsFragment {
            return TermsFragment()
        }
    }

    override fun onStart() {
        super.onStart()
        AppUtils.hideKeyboard(requireActivity())
    }

    /**
     * Only terms of the company currently shown are added, so an update for another company never
     * appears under the wrong selection.
     */
    fun termUpdated(value: ClassTerm) {
        if (selectedCompanyId == value.companyId) adapter.addTerm(value)
    }

    /**
     * A cancelled enqueued call still reaches onFailure with isCanceled true, which those
     * callbacks use to skip the error report.
     */
    fun clearCalls() {
        companyCall?.cancel()
        termCall?.cancel()
    }

    fun getCompanies(): ArrayList<ClassCompany> {
        // The !! makes this throw if called before onCreateView has created the spinner adapter.
        return companyAdapter?.getCompaniesWithoutHeader()!!
    }

    /**
     * Reads every company synchronously from Room on the calling thread and swaps them into the
     * spinner; any exception shows a toast and returns false.
     */
    fun fillTermIconFromLocalDb(): Boolean {
        try {
            val companies = dbLocal.companyDao().getAll()
            companyAdapter?.replaceCompanies(companies)
            return true
        } catch (ex: Exception) {
            Toast.makeText(context, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
            return false
        }
    }

    fun loadCompanies() {
        mainActivity.showProgress()
        // The user id is stored in Paper as a string; reading fails if it is absent or not a
        // number.
        val userId = Paper.book().read<String>(AppUtils.userIdKey).toInt()
        // Request body is a hand-built JSON string; for user id 42 it reads
        // {"token":"<AppUtils.blankText>","user_id":42}.
        val map = "{\"token\":\"${AppUtils.blankText}\",\"user_id\":$userId}"
        companyCall = apiInterface.listCompanies(map)
        companyCall!!.enqueue(object : Callback<RetroCompanyList> {
            override fun onResponse(call: Call<RetroCompanyList>, response: Response<RetroCompanyList>) {
                if (response.isSuccessful) {
                    val resp = response.body()!!
                    Log.d("myAPIResult", resp.resposeCode + ", " + resp.responseMessage)
                    // Both codes are handled as success; a null responseData then simply yields an
                    // empty spinner list.
                    if (resp.resposeCode == "co_200" || resp.resposeCode == "co_116") {
                        val companyList = ArrayList<ClassCompany>()
                        val nResponseData = resp.responseData
                        if (nResponseData != null) {
                            for (i in nResponseData.indices) {
                                // Only companies whose cmStatus is exactly 1 are listed.
                                if (nResponseData[i].cmStatus != 1) continue
                                companyList.add(ClassCompany(nResponseData[i]))
                            }
                        }
                        companyAdapter?.replaceCompanies(companyList)
                        companyCall = null
                        mainActivity.hideProgress()
                    } else {
                        companyCall = null
                        mainActivity.hideProgress()
                        // The callback can arrive after the fragment is detached, when
                        // requireActivity would throw, so the error report is skipped then.
                        if (activity != null) {
                            ServerMessages.reportError(AppUtils.requestCode5, requireActivity(), getString(R.string.str_company_list_fragmentterms), resp.resposeCode)
                        }
                    }
                } else {
                    companyCall = null
                    mainActivity.hideProgress()
                    if (activity != null) {
                        ServerMessages.reportError(AppUtils.requestCode4, requireActivity(), getString(R.string.str_company_list_fragmentterms))
                    }
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(call: Call<RetroCompanyList>, t: Throwable) {
                companyCall = null
                mainActivity.hideProgress()
                // Cancellation through clearCalls also lands here; no error is reported for it.
                if (!call.isCanceled && activity != null) {
                    ServerMessages.reportError(AppUtils.requestCode1, requireActivity(), getString(R.string.str_company_list_fragmentterms), t.message)
                }
            }
        })
    }

    fun setupListeners() {
        fragmentView.findViewById<Spinner>(com.garrorex.invoicemaker.R.id.termsCompanySpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Position 0 is handled as "no company": the host's selection is cleared to id 0
                // and the label shows the prompt text.
                if (position != 0) {
                    val company = companyAdapter?.getCompanyAt(position)
                    selectedCompanyId = company?.id!!
                    selectedCompanyName = company.name!!
                    mainActivity.setSelectedCompany(selectedCompanyId, selectedCompanyName)
                    // Modes other than offline and online load no terms, though the label below is
                    // still updated.
                    if (AppMode.getCurrentMode() == AppMode.getOfflineMode()) {
                        fillTermAdapterFromDbForCompany(selectedCompanyId)
                    } else if (AppMode.getCurrentMode() == AppMode.getOnlineMode()) {
                        mainActivity.showProgress()
                        // Progress is shown before the ping; a failed ping hides it here, while on
                        // success loadTermsForCompany's callbacks hide it. The id read is
                        // selectedCompanyId at ping completion, so a newer selection wins.
                        ServerMessages.pingServer(requireContext(), getString(R.string.str_ping_about_term_list_fragmentterms), {
                            if (it == AppUtils.pingSuccess) {
                                loadTermsForCompany(selectedCompanyId)
                            } else {
                                mainActivity.hideProgress()
                            }
                        })
                    }
                    fragmentView.findViewById<TextView>(com.garrorex.invoicemaker.R.id.termsCompany).text = company.name!!
                } else {
                    mainActivity.setSelectedCompany(0, "")
                    fragmentView.findViewById<TextView>(com.garrorex.invoicemaker.R.id.termsCompany).text = getString(R.string.str_select_your_company)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        // Tapping the label opens the spinner's dropdown.
        fragmentView.findViewById<TextView>(com.garrorex.invoicemaker.R.id.termsCompany).setOnClickListener { fragmentView.findViewById<Spinner>(com.garrorex.invoicemaker.R.id.termsCompanySpinner).performClick() }
        adapter.setClickListener(object : TermAdapter.OnTermClickListener {
            override fun onTermClick(view: View, i: Int) {
                // Debounce: with click_time 1000, taps at 5000 and 6100 ms open the editor, a tap
                // at 5600 ms is dropped.
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    openEditTerms(i)
                }
            }
        })
        // The initial company load starts here, after all listeners are set, so the spinner reacts
        // to the loaded list.
        if (AppMode.getCurrentMode() == AppMode.getOnlineMode()) {
            mainActivity.showProgress()
            ServerMessages.pingServer(requireContext(), getString(R.string.str_ping_company_list_fragmentterms), {
                if (it == AppUtils.pingSuccess) loadCompanies() else mainActivity.hideProgress()
            })
        } else if (AppMode.getCurrentMode() == AppMode.getOfflineMode()) {
            fillTermIconFromLocalDb()
        }
    }

    /**
     * The list position is sent along and returned by the editor, so onActivityResult can replace
     * the same row.
     */
    fun openEditTerms(term: Int) {
        val intent = Intent(activity, EditTermActivity::class.java)
        intent.putExtra("TermEditObject", adapter.getTerm(term))
        intent.putExtra("TermEditObjectPosition", term)
        intent.putExtra("SelectedCompanyId", selectedCompanyId)
        intent.putExtra("SelectedCompanyName", selectedCompanyName)
        startActivityForResult(intent, 4000)
    }

    /**
     * Runs the Room query on the calling thread, replacing the list with the given company's
     * terms.
     */
    fun fillTermAdapterFromDbForCompany(companyId: Int) {
        mainActivity.showProgress()
        try {
            val terms = dbLocal.termDao().getTermsByCompany(companyId)
            adapter.replaceTerms(terms)
            mainActivity.hideProgress()
        } catch (ex: Exception) {
            Toast.makeText(context, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    fun loadTermsForCompany(companyId: Int) {
        mainActivity.showProgress()
        val userId = Paper.book().read<String>(AppUtils.userIdKey).toInt()
        // For user 42 and company 7 the body ends with "user_id":42,"company_id":7}.
        val map = "{\"token\":\"${AppUtils.blankText}\",\"user_id\":$userId,\"company_id\":$companyId}"
        // Cancelling the earlier request keeps a slow answer for a previously chosen company from
        // overwriting the list.
        termCall?.cancel()
        termCall = apiInterface.listTerms(map)
        termCall!!.enqueue(object : Callback<RetroTermList> {
            override fun onResponse(call: Call<RetroTermList>, response: Response<RetroTermList>) {
                if (response.isSuccessful) {
                    val resp = response.body()!!
                    Log.d("myAPIResult", resp.resposeCode + ", " + resp.responseMessage)
                    if (resp.resposeCode == "si_200" || resp.resposeCode == "si_116") {
                        val nResponseData = resp.responseData
                        val terms = ArrayList<ClassTerm>()
                        if (nResponseData != null) {
                            for (i in nResponseData.indices) {
                                // Only terms whose termStatus is exactly 1 are shown.
                                if (nResponseData[i].termStatus != 1) continue
                                terms.add(ClassTerm(nResponseData[i]))
                                Log.d("myAPIResult", "" + nResponseData[i].termId)
                            }
                        }
                        adapter.setTerms(terms)
                        termCall = null
                        mainActivity.hideProgress()
                    } else {
                        termCall = null
                        mainActivity.hideProgress()
                        if (activity != null) {
                            ServerMessages.reportError(AppUtils.requestCode5, requireActivity(), getString(R.string.str_term_list_fragmentterms), resp.resposeCode)
                        }
                    }
                } else {
                    termCall = null
                    mainActivity.hideProgress()
                    if (activity != null) {
                        ServerMessages.reportError(AppUtils.requestCode4, requireActivity(), getString(R.string.str_term_list_fragmentterms))
                    }
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(call: Call<RetroTermList>, t: Throwable) {
                // Failures of a superseded call are ignored; after the cancel above, the old call
                // fails while termCall already points at the new one, which must keep its
                // reference and progress.
                if (call !== termCall) return
                termCall = null
                mainActivity.hideProgress()
                if (!call.isCanceled && activity != null) {
                    ServerMessages.reportError(AppUtils.requestCode1, requireActivity(), getString(R.string.str_term_list_fragmentterms), t.message)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed edit leaves the list unchanged.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 4000) {
            // Both casts are non-nullable, so missing extras throw; the position must be the one
            // openEditTerms sent.
            val term = data?.getSerializableExtra("editTermObject") as ClassTerm
            val termPosition = data?.getSerializableExtra("editTermObjectPosition") as Int
            adapter.updateTerm(termPosition, term)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AppUtils.logFirebaseEvent(getString(R.string.event_frag_terms_s_view), requireContext())
        fragmentView = inflater.inflate(R.layout.fragment_fragment_terms, container, false)
        // Paper must be initialised before setupListeners, since loadCompanies reads the user id
        // from it.
        Paper.init(context)
        apiInterface = NetworkModule.getInstance().create(ApiService::class.java)
        dbLocal = AppDatabaseProvider.getDatabase(requireContext())
        // The host must be MainScreen; the cast throws otherwise, and progress and company
        // selection go through it.
        mainActivity = activity as MainScreen
        fragmentView.findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.termsRecyclerView).layoutManager = LinearLayoutManager(activity)
        val adapterList = ArrayList<ClassTerm>()
        // Both adapters must exist before setupListeners, which attaches click handlers to them
        // and fills them.
        adapter = TermAdapter(requireContext(), adapterList)
        fragmentView.findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.termsRecyclerView).adapter = adapter
        val companyList = ArrayList<ClassCompany>()
        companyAdapter = CompanySpinnerAdapter(requireContext(), companyList)
        fragmentView.findViewById<Spinner>(com.garrorex.invoicemaker.R.id.termsCompanySpinner).adapter = companyAdapter
        // Runs last because it relies on fragmentView, the adapters, the API service and the
        // database all being set.
        setupListeners()
        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
