/*
 * Shows a company's invoice reports in a tabbed pager, filled from the local Room database or from
 * the server depending on AppMode. When the view is created, the fragment loads companies into a
 * spinner. Picking a company calls loadInvoices in local mode or requestReport in online mode.
 * Locally, buildReports groups invoices into yearly and monthly PaidReport rows plus one
 * ClientsReport row per invoice; online, the server's response data is handed to the report
 * fragments instead. Both paths end in setupTabsAndPager, and the pending Retrofit calls are kept
 * in fields so newer requests and onDestroyView can cancel them.
 */
package app.bankdetail

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.common.AppMode
import app.common.AppUtils as CommonClass
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.invoice.adapter.InvoicePagerAdapter
import app.network.APIClient
import app.network.APIInterface
import app.util.getYearA
import app.util.getYearMonth
import app.util.getYearMonthDay
import com.garrorex.invoicemaker.MainScreen
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.ClassInvoice
import com.garrorex.invoicemaker.reportModels.ClientsReport
import com.garrorex.invoicemaker.reportModels.PaidReport
import com.garrorex.invoicemaker.retrofitModel.RetroCompanyList
import com.garrorex.invoicemaker.retrofitModel.RetroReport
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.google.android.material.tabs.TabLayout
import com.invoice.maker.generator.R
import com.garrorex.invoicemaker.R as AppR
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportsFragment: Fragment() {

	lateinit var fragmentView 		: View
	/**
	 * The report fragments are assigned before setupTabsAndPager reads them: the local path
	 * assigns the first two, and a successful online response assigns all three. The online branch
	 * of the pager setup also reads outstandingFragment.
	 */
	lateinit var paidFragment			: PaidReportFragment
	lateinit var clientsFragment           : ClientsReportFragment
	lateinit var outstandingFragment   : PaidReportFragment
	/**
	 * Assigned in onCreateView only when a context is present; loadCompaniesFromDb and
	 * loadInvoices both read it.
	 */
	private lateinit var dbLocal	: RoomDB
	lateinit var mainActivity: MainScreen
	/**
	 * Set by loadInvoices and read by buildReports, so reports can only be built after a
	 * successful invoice load.
	 */
	private lateinit var invoiceList: ArrayList<ClassInvoice>

	private lateinit var apiInterface : APIInterface

	/**
	 * Spinner position p maps to companies[p - 1], because position 0 holds the prompt text.
	 */
	val companies = ArrayList<ClassCompany>()
	private val companyNames = ArrayList<String>()
	/**
	 * Holds the id of the last company picked other than the prompt, and stays 0 until then.
	 */
	var selectedCompanyId = 0

	/**
	 * Filled by buildReports, with yearly and monthly rows interleaved in the order each period
	 * first appears.
	 */
	val paidReports = ArrayList<PaidReport>()
	val clientsReports = ArrayList<ClientsReport>()

	// pending retrofit calls
	var companyListCall: retrofit2.Call<RetroCompanyList>? = null
	/**
	 * Only the latest report request is kept here; requestReport cancels the previous one before
	 * replacing it.
	 */
	var reportCall: retrofit2.Call<RetroReport>? = null
	// Each report's pages get new pager item ids, or the pager shows the previous report's pages.
	private var reportPages = 0L

	@SuppressLint("SetTextI18n")
	fun setupCompanySpinner(){
		companyNames.clear()
		context?.let {
			companyNames.add(it.resources.getString(R.string.str_select_your_company))
		}

		companies.forEach {
			companyNames.add(it.name ?: "")
		}
		//  Instantiating an adapter to  the spinner
		context?.let {
			val adapter = ArrayAdapter(it, R.layout.often_menu, companyNames)
			fragmentView.findViewById<Spinner>(AppR.id.reportsCompanySpinner).adapter = adapter
		}
		fragmentView.findViewById<Spinner>(AppR.id.reportsCompanySpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onNothingSelected(parent: AdapterView<*>) {}
			override fun onItemSelected(parentView: AdapterView<*>, selectedView: View?, position: Int, id: Long) {
				// Choosing the prompt loads nothing, but the label below still shows its text.
				if(position != 0) {
					selectedCompanyId = companies[position - 1].id
					if(AppMode.currentMode == AppMode.localMode){
						loadInvoices(selectedCompanyId)
					}
					else if(AppMode.currentMode == AppMode.onlineMode){
						mainActivity.showProgress()
						// In online mode the report is requested only when the connectivity check
						// answers serverAvailableKey; otherwise the progress shown just before is
						// hidden again.
						ServerMessages.sharedInstance.checkConnectivity(context!!,getString(R.string.str_ping_invoice_report_reportsfragment)) {
							if (it == CommonClass.serverAvailableKey) {
								refreshReport(selectedCompanyId)
							} else {
								mainActivity.hideProgress()
							}
						}
					}
				}
				fragmentView.findViewById<TextView>(AppR.id.reportsCompany).text = parentView.getItemAtPosition(position).toString()
			}
		}
		fragmentView.findViewById<TextView>(AppR.id.reportsCompany).setOnClickListener {
			fragmentView.findViewById<Spinner>(AppR.id.reportsCompanySpinner).performClick()
		}
	}

	private fun buildReports(){
		// Key list kept parallel to paidReports: each new report's key is added at the same
		// moment, so indexOf(key) gives that report's index.
		val paidReportsItems = ArrayList<Int>()
		paidReports.clear()
		clientsReports.clear()
		for(invoice in invoiceList){
			//date building
			val yearDate = invoice.invoiceDate!!.getYearA()*100 + 13
			// The monthly key from getYearMonth shares the same key list as the yearly keys.
			val fullDate = invoice.invoiceDate!!.getYearMonth()

			//Yearly arrangement
			//Paid report
			if(paidReportsItems.contains(yearDate)) {
				val index = paidReportsItems.indexOf(yearDate)
				paidReports[index].numberOfInvoices = paidReports[index].numberOfInvoices + 1
				// The paid part is grandTotal minus due. For example, a total of 500 with 120 due
				// adds 380 to paidAmount and 120 to dueAmount.
				paidReports[index].paidAmount =  paidReports[index].paidAmount!! + (invoice.paid!!.grandTotal - invoice.paid!!.due)
				paidReports[index].dueAmount =  paidReports[index].dueAmount!! + (invoice.paid!!.due)
				// clientsId holds distinct customer ids, so numberOfClients counts each customer
				// once per period. Three invoices for two customers give 3 invoices and 2 clients.
				if(paidReports[index].clientsId.contains(invoice.customer!!.id)){
					//Do nothing
				}
				else{
					paidReports[index].clientsId.add(invoice.customer!!.id)
					paidReports[index].numberOfClients = paidReports[index].numberOfClients + 1
				}
			}
			else{
				// The first invoice of a year creates the yearly row before its month row, so a
				// year's row comes before that year's first month.
				val newReport = PaidReport()
				newReport.date = yearDate
				newReport.numberOfInvoices = 1
				newReport.paidAmount = (invoice.paid!!.grandTotal - invoice.paid!!.due)
				newReport.dueAmount = (invoice.paid!!.due)
				newReport.clientsId.add(invoice.customer!!.id)
				newReport.numberOfClients = 1
				paidReportsItems.add(yearDate)
				paidReports.add(newReport)
			}

			//Monthly arrangement
			//Paid report
			if(paidReportsItems.contains(fullDate)) {
				val index = paidReportsItems.indexOf(fullDate)
				paidReports[index].numberOfInvoices = paidReports[index].numberOfInvoices + 1
				paidReports[index].paidAmount =  paidReports[index].paidAmount!! + (invoice.paid!!.grandTotal - invoice.paid!!.due)
				paidReports[index].dueAmount =  paidReports[index].dueAmount!! + (invoice.paid!!.due)
				if(paidReports[index].clientsId.contains(invoice.customer!!.id)){
					//Do nothing
				}
				else{
					paidReports[index].clientsId.add(invoice.customer!!.id)
					paidReports[index].numberOfClients = paidReports[index].numberOfClients + 1
				}
			}
			else{
				val newReport = PaidReport()
				newReport.date = fullDate
				newReport.numberOfInvoices = 1
				newReport.paidAmount = (invoice.paid!!.grandTotal - invoice.paid!!.due)
				newReport.dueAmount = (invoice.paid!!.due)
				newReport.clientsId.add(invoice.customer!!.id)
				newReport.numberOfClients = 1
				paidReportsItems.add(fullDate)
				paidReports.add(newReport)
			}

			//Single invoice detail report arrangement
			val newReportV3 = ClientsReport()
			newReportV3.date = invoice.invoiceDate!!.getYearMonthDay()
			newReportV3.clientName = invoice.customer!!.name!!
			newReportV3.invoiceNumber = invoice.number!!
			newReportV3.paidAmount = (invoice.paid!!.grandTotal - invoice.paid!!.due)
			newReportV3.outstandingAmount = invoice.paid!!.due
			clientsReports.add(newReportV3)
		}
		for(sortedReport in paidReports){
			// After all invoices are processed, each yearly row (remainder 13) is copied through
			// replicateToClientReport and appended after the per-invoice rows.
			if(sortedReport.date!! % 100 == 13){
				clientsReports.add(sortedReport.replicateToClientReport())
			}
		}
	}

	/**
	 * The spinner's online path calls this, and it passes straight through to requestReport.
	 */
	fun refreshReport(companyId: Int){
		requestReport(companyId)
	}

	/**
	 * Replaces companies with the database rows and rebuilds the spinner. Any exception shows a
	 * toast and returns false.
	 */
	private fun loadCompaniesFromDb(): Boolean {
		try {
			companies.clear()
			companies.addAll(dbLocal.companyDao().getAll())
			setupCompanySpinner()
			return true
		}
		catch (exception: Exception){
			Toast.makeText(context, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
			return false
		}
	}

	@SuppressLint("CheckResult")
	private fun fetchCompanies(){
		requestCompanyList()
	}

	@SuppressLint("SetTextI18n")
	fun setupTabsAndPager(){
		//Setup tab pager and fragments
		fragmentView.findViewById<TabLayout>(AppR.id.reportsTabLayout).removeAllTabs()
		fragmentView.findViewById<TabLayout>(AppR.id.reportsTabLayout).visibility = View.VISIBLE
		fragmentView.findViewById<TabLayout>(AppR.id.reportsTabLayout).addTab(fragmentView.findViewById<TabLayout>(AppR.id.reportsTabLayout).newTab().setText(getString(R.string.str_paid)))
		fragmentView.findViewById<TabLayout>(AppR.id.reportsTabLayout).addTab(fragmentView.findViewById<TabLayout>(AppR.id.reportsTabLayout).newTab().setText(getString(R.string.str_clients)))
		if(AppMode.currentMode == AppMode.onlineMode) {
			fragmentView.findViewById<TabLayout>(AppR.id.reportsTabLayout).addTab(fragmentView.findViewById<TabLayout>(AppR.id.reportsTabLayout).newTab().setText(getString(R.string.str_outstanding)))
		}

		// Reports are rebuilt only in local mode. If buildReports throws, a toast is shown, but
		// the fragments are still created from whatever the lists hold at that point.
		if(AppMode.currentMode == AppMode.localMode){
			try {
				buildReports()
			} catch (e: Exception) {
				Toast.makeText(context, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
			}
			paidFragment = PaidReportFragment.newInstance(paidReports, null, "PAID")!!
			clientsFragment = ClientsReportFragment.newInstance(clientsReports, null)!!
		}

		fragmentView.findViewById<ViewPager>(AppR.id.reportsPagerView).clipChildren = false
		// A limit of 3 keeps every report page alive while the user swipes between them.
		fragmentView.findViewById<ViewPager>(AppR.id.reportsPagerView).offscreenPageLimit = 3

		//Create adapter and supply data to it
		if(AppMode.currentMode == AppMode.localMode){
			// The third argument is 3 times the build count: the first build passes 0, the next 3,
			// then 6. Each build therefore starts three past the previous one, the most pages a
			// report has.
			val adapter: InvoicePagerAdapter = InvoicePagerAdapter(childFragmentManager, arrayListOf(paidFragment, clientsFragment), 3 * reportPages++)
			//Adapter Setup to viewPager
			fragmentView.findViewById<ViewPager>(AppR.id.reportsPagerView).adapter = adapter
		}
		else{
			val adapter: InvoicePagerAdapter = InvoicePagerAdapter(childFragmentManager, arrayListOf(paidFragment, clientsFragment, outstandingFragment), 3 * reportPages++)
			//Adapter Setup to viewPager
			fragmentView.findViewById<ViewPager>(AppR.id.reportsPagerView).adapter = adapter
		}
		//Keep the tabs in sync with the pager
		fragmentView.findViewById<ViewPager>(AppR.id.reportsPagerView).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(fragmentView.findViewById(AppR.id.reportsTabLayout)))
		// This listener moves the pager when a tab is selected, and the listener added above moves
		// the tabs when the pager moves.
		fragmentView.findViewById<TabLayout>(AppR.id.reportsTabLayout).setOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
			override fun onTabReselected(tab: TabLayout.Tab) {}
			override fun onTabUnselected(tab: TabLayout.Tab) {}
			override fun onTabSelected(tab: TabLayout.Tab) {
				fragmentView.findViewById<ViewPager>(AppR.id.reportsPagerView).currentItem = tab.position
			}

		})
		fragmentView.findViewById<ViewPager>(AppR.id.reportsPagerView).addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
			override fun onPageScrollStateChanged(state: Int) {}
			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
			override fun onPageSelected(position: Int) {
				// Each page position logs its own analytics event when that page is selected.
				if (position == 0) CommonClass.logFirebaseEvent(getString(R.string.event_reports_paid_frag_paid_s_view),context!!)
				if (position == 1) CommonClass.logFirebaseEvent(getString(R.string.event_reports_clients_frag_s_view),context!!)
				if (position == 2) CommonClass.logFirebaseEvent(getString(R.string.event_reports_paid_frag_outstanding_s_view),context!!)
			}
		})
	}

	//------------- Online Request --------------//

	//Syn to server and request companies
	private fun requestCompanyList(){
		// The user id is stored by Paper as a string and converted to Int. This needs Paper.init
		// from onCreateView to have run first.
		val userId = Paper.book().read<String>(CommonClass.PaperDBUserID)!!.toInt()
		// The request body is built as JSON text with the token taken from blankText.
		val companyListJson = "{\"token\":\"${CommonClass.blankText}\",\"user_id\":${userId}}"
		companyListCall = apiInterface.listCompanies(companyListJson)
		companyListCall!!.enqueue(object: Callback<RetroCompanyList> {

			// The pending call is cleared and the progress hidden before the cancel check, so a
			// cancelled call still removes the progress indicator.
			override fun onFailure(call: Call<RetroCompanyList>, t: Throwable) {
				companyListCall = null
				mainActivity.hideProgress()
				// cancelled calls are not reported
				if (call.isCanceled) return
				activity?.let {
					ServerMessages.sharedInstance.reportError(CommonClass.requestCode1, it, getString(R.string.str_company_list_reportsfragment), t.message)
				}
			}

			override fun onResponse(call: Call<RetroCompanyList>, response: Response<RetroCompanyList>) {
				if (response.isSuccessful) {
					val res = response.body()!!
					Log.d("myAPIResult", "${res.resposeCode}, ${res.responseMessage}")
					// Only the codes co_200 and co_116 refresh the company list; any other code is
					// reported with requestCode5 and the code itself.
					if(res.resposeCode == "co_200" || res.resposeCode == "co_116"){
						companies.clear()
						res.responseData?.forEach {
							companies.add(ClassCompany(it))
						}
						setupCompanySpinner()
						companyListCall = null
						mainActivity.hideProgress()
					}
					else{
						companyListCall = null
						mainActivity.hideProgress()
						activity?.let {
							ServerMessages.sharedInstance.reportError(CommonClass.requestCode5, it, getString(R.string.str_company_list_reportsfragment), res.resposeCode)
						}
					}
				}
				else {
					// A non-successful HTTP response is reported with requestCode4, and its error
					// body is logged.
					companyListCall = null
					mainActivity.hideProgress()
					activity?.let {
						ServerMessages.sharedInstance.reportError(CommonClass.requestCode4, it, getString(R.string.str_company_list_reportsfragment))
					}
					Log.d("myAPIResult", "${response.errorBody()}")
				}
			}
		})
	}

	//Syn to server and request invoices
	private fun requestReport(companyId: Int){
		mainActivity.showProgress()
		val userId = Paper.book().read<String>(CommonClass.PaperDBUserID)!!.toInt()
		val reportJson = "{\"token\":\"${CommonClass.blankText}\",\"user_id\":${userId},\"company_id\":${companyId}}"
		Log.d("myAPIResult", "$reportJson")
		// Cancelling the earlier request makes only the latest company's report get delivered. The
		// old call then ends in onFailure.
		reportCall?.cancel()
		reportCall = apiInterface.getInvoiceReport(reportJson)
		reportCall!!.enqueue(object : Callback<RetroReport> {

			override fun onFailure(call: Call<RetroReport>, t: Throwable) {
				// Callbacks from a replaced call are compared by identity with reportCall and
				// return early. This keeps them from clearing the newer call or hiding its
				// progress.
				if (call !== reportCall) return
				reportCall = null
				mainActivity.hideProgress()
				// cancelled calls are not reported
				if (call.isCanceled) return
				activity?.let {
					ServerMessages.sharedInstance.reportError(CommonClass.requestCode1, it, getString(R.string.str_invoice_report_reportsfragment), t.message)
				}
			}

			override fun onResponse(call: Call<RetroReport>, response: Response<RetroReport>) {
				if (response.isSuccessful) {
					Log.d("myAPIResult", "${response.headers()}")
					val res = response.body()!!
					Log.d("myAPIResult", "${res.resposeCode}, ${res.responseMessage}")
					// Only inv_200 and inv_116 rebuild the report pages; other codes are reported
					// with requestCode5.
					if (res.resposeCode == "inv_200" || res.resposeCode == "inv_116") {
						mainActivity.hideProgress()
						// When responseData is null, empty lists are passed instead, so the
						// fragments always receive a non-null list.
						if(res.responseData != null) {
							paidFragment = PaidReportFragment.newInstance(paidReports, res.responseData, "PAID")!!
							clientsFragment = ClientsReportFragment.newInstance(clientsReports, res.responseData)!!
							outstandingFragment = PaidReportFragment.newInstance(paidReports, res.responseData, "OUTSTANDING")!!
						}
						else{
							paidFragment = PaidReportFragment.newInstance(paidReports, arrayListOf(), "PAID")!!
							clientsFragment = ClientsReportFragment.newInstance(clientsReports, arrayListOf())!!
							outstandingFragment = PaidReportFragment.newInstance(paidReports, arrayListOf(), "OUTSTANDING")!!
						}
						// The pager is rebuilt only after all three fragments have been
						// reassigned.
						setupTabsAndPager()
						reportCall = null
						mainActivity.hideProgress()
					}
					else{
						reportCall = null
						mainActivity.hideProgress()
						activity?.let {
							ServerMessages.sharedInstance.reportError(CommonClass.requestCode5, it, getString(R.string.str_invoice_report_reportsfragment), res.resposeCode)
						}
					}
				}
				else {
					reportCall = null
					mainActivity.hideProgress()
					activity?.let {
						ServerMessages.sharedInstance.reportError(CommonClass.requestCode4, it, getString(R.string.str_invoice_report_reportsfragment))
					}
					Log.d("myAPIResult", "${response.errorBody()}")
				}
			}
		})
	}

	//---------------- Local Request ------------//

	//Syn to internal database and fetch invoices
	fun loadInvoices(companyId: Int) {
		// The database read runs synchronously between showProgress and hideProgress. Any
		// exception hides the progress and shows a toast instead of building the pager.
		mainActivity.showProgress()
		try {
			// Estimates are left out: reports count invoices only, as the server's do.
			val initialList = dbLocal.invoiceDao().getInvoicesByCompany(companyId).filter { it.invoiceType == ClassInvoice.InvoiceType.INVOICE }
			val singleInvoice: ClassInvoice = ClassInvoice()
			// The filtered rows are turned into the list that buildReports walks, with the
			// database passed along to initializeRoomArray.
			invoiceList = singleInvoice.initializeRoomArray(initialList, dbLocal)
			mainActivity.hideProgress()
			setupTabsAndPager()
		} catch (e: Exception) {
			mainActivity.hideProgress()
			Toast.makeText(context, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
		}
	}

	//---------------- Base Functions ------------//

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// The database, mainActivity, Paper and apiInterface are all set before either mode starts
		// loading companies, because the loading code and its callbacks read them.
		CommonClass.logFirebaseEvent(getString(R.string.event_reports_frag_s_view),context!!)
		// Inflate the layout for this fragment
		fragmentView = inflater.inflate(R.layout.fragment_reports, container, false)
		if(context != null)
			dbLocal = AppDatabaseProvider.getDatabase(context!!)

		mainActivity = activity as MainScreen

		//Init paper
		Paper.init(context)
		apiInterface = APIClient.getClient().create(APIInterface::class.java)

		// Online mode fetches companies only after the connectivity check answers
		// serverAvailableKey; local mode reads them from the database right away.
		if(AppMode.currentMode == AppMode.onlineMode){
			mainActivity.showProgress()
			ServerMessages.sharedInstance.checkConnectivity(context!!,getString(R.string.str_ping_company_list_reportsfragment)){
				if (it == CommonClass.serverAvailableKey) {
					fetchCompanies()
				} else {
					mainActivity.hideProgress()
				}
			}
		}
		else if(AppMode.currentMode == AppMode.localMode){
			loadCompaniesFromDb()
		}
		return fragmentView
	}

	override fun onDestroyView() {
		// Pending calls are cancelled when the view goes away. Their onFailure callbacks then see
		// isCanceled and skip the error report.
		companyListCall?.cancel()
		reportCall?.cancel()
		super.onDestroyView()
	}

	companion object {
		/**
		 * Returns a new instance with no arguments; all of its state is set up in onCreateView.
		 */
		fun create(): ReportsFragment {
			val instance = ReportsFragment()
			return instance
		}
	}

}
