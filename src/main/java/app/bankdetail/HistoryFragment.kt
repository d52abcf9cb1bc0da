/*
 * Shows the documents of one type, passed in as an argument, and lets the user filter, open or
 * delete them. onStart calls reloadCurrentTab, which reads Room in guest mode or, once a
 * connectivity check passes, the server list; the unfiltered result is stored in localInvoices or
 * serverInvoices. showList then passes the stored list through fromDate, toDate, companyId,
 * clientId and paymentStatus and hands the result to that mode's adapter. The Paid and Unpaid
 * buttons only filter again, while All and applyFilter reload. Deletion goes through
 * DeleteInvoiceDialog, which calls back through a static field; restoring stock adds a round trip
 * through AdjustStockActivity and onActivityResult.
 */
package app.bankdetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import app.invoice.adapter.InvoiceAdapter
import app.invoice.adapter.InvoiceListAdapter
import app.network.ApiService
import app.network.NetworkModule
import app.util.parseDateTime
import com.garrorex.invoicemaker.AdjustStockActivity
import com.garrorex.invoicemaker.classes.ClassInvoice
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.customDialogs.DeleteInvoiceDialog
import com.garrorex.invoicemaker.invoiceDetails.InvoiceDetailsActivity
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceInfo
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceList
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceListData
import com.garrorex.invoicemaker.retrofitModel.RetroItemList
import com.garrorex.invoicemaker.retrofitModel.RetroStock
import com.invoice.maker.generator.R
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import java.util.Date

/**
 * One page of the home screen: the stored invoices (type 1) or estimates (type 2), newest first.
 * Guest mode reads them from Room (InvoiceAdapter), signed-in mode from invoice/list
 * (InvoiceListAdapter). The All / Paid / Unpaid buttons and the MainScreen filter panel (dates,
 * company, client) narrow the list. A tap opens the document in the editor, a long press offers
 * DeleteInvoiceDialog.
 */
class HistoryFragment : Fragment(), DeleteInvoiceDialog.DeleteInvoiceAndReloadAdapterInterface {

    /** Implemented by MainScreen, which shows its filter panel for the page's type. */
    interface HistoryFilterListener {
        /**
         * type is this page's document type, 1 or 2, as stored in the fragment's arguments.
         */
        fun onFilterSelected(type: Int)
    }

    /**
     * Stays 1 until onCreateView reads the "type" argument. It selects the Room rows, the server's
     * invoice_type, the counter that is written and the empty-list text.
     */
    private var type = 1
    private lateinit var fragmentView: View
    private lateinit var apiService: ApiService
    /**
     * The pending list request. It is kept so a new load or onDestroyView can cancel it, and its
     * onFailure reports nothing for a cancelled call.
     */
    private var listCall: Call<RetroInvoiceList>? = null
    /**
     * Both adapters are created once and then given new lists; showList creates a new one only
     * when the RecyclerView holds a different adapter.
     */
    private var localAdapter: InvoiceAdapter? = null
    private var serverAdapter: InvoiceListAdapter? = null
    /**
     * Unfiltered results of the last load. The filter is applied at every showList, so Paid and
     * Unpaid never fetch again.
     */
    private var localInvoices = ArrayList<ClassInvoice>()
    private var serverInvoices = ArrayList<RetroInvoiceListData>()
    /**
     * elapsedRealtime of the last tap that clickAllowed accepted.
     */
    private var lastClickTime: Long = 0

    // The filter: dates (either may be open), company and client ids (0 = any), payment state.
    private var fromDate: Date? = null
    private var toDate: Date? = null
    private var companyId = 0
    private var clientId = 0
    /**
     * The payment state is never sent to the server; both modes filter it in showList.
     */
    private var paymentStatus = PAYMENT_ALL

    companion object {
        const val PAYMENT_ALL = 0
        const val PAYMENT_PAID = 1
        const val PAYMENT_UNPAID = 2
        /**
         * Matched in onActivityResult to pick out the result of AdjustStockActivity.
         */
        private const val ADJUST_STOCK_REQUEST = 4321

        /**
         * Static, so one listener serves every page and every new instance; each registration
         * replaces the previous one.
         */
        private var filterListener: HistoryFilterListener? = null
        private var refreshListener: HistoryRefreshListener? = null

        /**
         * The type goes in the arguments so it survives when the system recreates the fragment.
         */
        fun newInstance(type: Int): HistoryFragment {
            val fragment = HistoryFragment()
            val args = Bundle()
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }

        fun setFilterListener(listener: HistoryFilterListener) {
            filterListener = listener
        }

        fun setRefreshListener(listener: HistoryRefreshListener) {
            refreshListener = listener
        }

        /** The stock of the company's saved items now (item id to quantity); a failed request gives none. */
        fun loadCurrentStock(context: Context, companyId: Int, done: (Map<Int, Int>) -> Unit) {
            // Guest mode reads Room on the calling thread and calls done before returning;
            // signed-in mode calls done later from the Retrofit callback.
            if (AppMode.getCurrentMode() == AppMode.getLocalMode()) {
                // If two items share an id, associate keeps the quantity of the later one.
                done(AppDatabaseProvider.getDatabase(context).itemDao().getItemsByCompany(companyId).associate { it.id to it.quantity })
                return
            }
            // With no stored user id, "0" is sent.
            val userId = Paper.book().read<String>(AppUtils.userIdKey, "0")!!
            val body = "{\"token\":\"${AppUtils.blankText}\",\"user_id\":$userId,\"company_id\":$companyId}"
            NetworkModule.buildRetrofit().create(ApiService::class.java).listItems(body).enqueue(object : Callback<RetroItemList> {
                override fun onResponse(call: Call<RetroItemList>, response: Response<RetroItemList>) {
                    // Only items with itemStatus 1 are kept, so any other item counts as absent
                    // from the catalogue. A null body gives an empty map, the same as a failed
                    // request.
                    done(response.body()?.responseData.orEmpty().filter { it.itemStatus == 1 }
                        .associate { it.itemId!!.toInt() to it.itemQuantity })
                }

                override fun onFailure(call: Call<RetroItemList>, t: Throwable) {
                    done(emptyMap())
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A missing argument falls back to invoices.
        type = arguments?.getInt("type", 1) ?: 1
        fragmentView = inflater.inflate(R.layout.fragment_history, container, false)
        apiService = NetworkModule.buildRetrofit().create(ApiService::class.java)
        val recyclerView = fragmentView.findViewById<RecyclerView>(R.id.historyRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Estimates have no paid state, so only "All" is offered on their page.
        if (type != 1) {
            // The Paid and Unpaid buttons are hidden for type 2, so paymentStatus can only change
            // on the invoice page.
            fragmentView.findViewById<View>(R.id.historyPaidButton).visibility = View.GONE
            fragmentView.findViewById<View>(R.id.historyUnpaidButton).visibility = View.GONE
        }
        fragmentView.findViewById<TextView>(R.id.historyNoInvoiceText).text =
            getString(if (type == 1) R.string.str_history_no_invoices else R.string.str_history_no_estimates)
        fragmentView.findViewById<View>(R.id.historyAllButton).setOnClickListener {
            // "All" drops every filter, including the one from the filter panel.
            fromDate = null
            toDate = null
            companyId = 0
            clientId = 0
            paymentStatus = PAYMENT_ALL
            // A reload, not just showList, because company and client are filtered by the server,
            // and the stored server list may have been loaded already narrowed.
            reloadCurrentTab()
        }
        fragmentView.findViewById<View>(R.id.historyPaidButton).setOnClickListener {
            // Payment is filtered locally in both modes, so showing the stored list again is
            // enough.
            paymentStatus = PAYMENT_PAID
            showList()
        }
        fragmentView.findViewById<View>(R.id.historyUnpaidButton).setOnClickListener {
            paymentStatus = PAYMENT_UNPAID
            showList()
        }
        fragmentView.findViewById<View>(R.id.historyFilterIcon).setOnClickListener {
            // MainScreen opens its panel and later hands the choice back through applyFilter.
            filterListener?.onFilterSelected(type)
        }
        return fragmentView
    }

    override fun onStart() {
        super.onStart()
        // Reloads every time the page starts, so documents saved in the editor appear on return.
        // onStart, not onResume: the pager resumes only the current page, and MainScreen's
        // document limit needs the counts of both pages.
        reloadCurrentTab()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cancelled call's onFailure sees isCanceled and reports no error.
        listCall?.cancel()
    }

    /** Reloads the list of this page's type from its store and applies the current filter. */
    fun reloadCurrentTab() {
        // MainScreen may call before the view exists or after the fragment has detached; the next
        // onStart reloads anyway.
        if (!this::fragmentView.isInitialized || context == null) return
        if (AppMode.currentMode() == AppMode.localMode()) {
            loadLocal()
        } else {
            // The loading overlay stays until the check fails or the list request answers.
            setLoading(true)
            // Only serverAvailableKey loads. Any other status hides the overlay and leaves the
            // previous list on screen.
            ServerMessages.checkConnectivity(requireContext(), getString(R.string.event_history_frag_invoices_s_view)) { status ->
                if (status == AppUtils.serverAvailableKey) loadServer() else setLoading(false)
            }
        }
    }

    /** The filter panel's choice; a company or client change needs a new server list. */
    fun applyFilter(fromDate: Date?, toDate: Date?, companyId: Int, clientId: Int) {
        this.fromDate = fromDate
        this.toDate = toDate
        this.companyId = companyId
        this.clientId = clientId
        // Always reloads, even when only the dates changed.
        reloadCurrentTab()
    }

    /**
     * showList uses this to tell an empty store apart from a filter that matches nothing.
     */
    private fun isFiltered(): Boolean =
        fromDate != null || toDate != null || companyId != 0 || clientId != 0 || paymentStatus != PAYMENT_ALL

    // The to date is a whole day: anything before the next midnight is inside.
    private fun inDateRange(date: Date?): Boolean {
        if (fromDate == null && toDate == null) return true
        // While a bound is set, a document without a date never matches.
        if (date == null) return false
        // fromDate is inclusive: a date equal to it is not before it.
        if (fromDate != null && date.before(fromDate)) return false
        if (toDate != null) {
            val end = Calendar.getInstance()
            end.time = toDate!!
            // Example: toDate 10 March 00:00 gives an end of 11 March 00:00, so 10 March 23:59 is
            // inside and 11 March 00:00 is outside.
            end.add(Calendar.DAY_OF_MONTH, 1)
            if (!date.before(end.time)) return false
        }
        return true
    }

    /**
     * due <= 0 counts as paid, so an overpaid (negative) due is paid. Callers pass 0.0 for a
     * missing or unreadable amount, which also counts as paid.
     */
    private fun paymentMatches(due: Double): Boolean = when (paymentStatus) {
        PAYMENT_PAID -> due <= 0
        PAYMENT_UNPAID -> due > 0
        else -> true
    }

    private fun loadLocal() {
        try {
            val db = AppDatabaseProvider.getDatabase(requireContext())
            // Every row is read, and the type is filtered in memory.
            val rows = db.invoiceDao().getAll().filter { it.invoiceType == type }
            val all = ClassInvoice().initializeRoomArray(rows, db)
            // Newest first: by invoice date, then by the later stored row.
            all.sortWith(compareByDescending<ClassInvoice> { it.invoiceDate?.time ?: 0L }.thenByDescending { it.id })
            // The counts are totals of the whole type, set before the filter runs in showList.
            if (type == 1) InvoiceState.pageSize = all.size else InvoiceState.paperSize = all.size
            // Replaced only when the load succeeds; after an exception the previous list stays and
            // a toast is shown.
            localInvoices = all
            showList()
        } catch (e: Exception) {
            Log.e("MyLocalDbResult", "" + e.message)
            Toast.makeText(context, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    private fun loadServer() {
        val userId = Paper.book().read<String>(AppUtils.userIdKey, "0")!!
        // Company and client are filtered by the server (the rows carry only their names); dates
        // and the payment state are filtered here.
        val body = "{\"token\":\"" + AppUtils.blankText + "\",\"user_id\":" + userId +
                ",\"invoice_type\":" + type + ",\"company_id\":" + companyId + ",\"client_id\":" + clientId + "}"
        Log.d("myAPIResult", body)
        // Cancelling the earlier request keeps an older response from overwriting the list for a
        // newer filter.
        listCall?.cancel()
        listCall = apiService.listInvoices(body)
        listCall!!.enqueue(object : Callback<RetroInvoiceList> {
            override fun onResponse(call: Call<RetroInvoiceList>, response: Response<RetroInvoiceList>) {
                // The response can arrive after the fragment has gone, and requireActivity would
                // then fail.
                if (!isAdded) return
                setLoading(false)
                if (response.isSuccessful) {
                    val list = response.body()!!
                    Log.d("myAPIResult", list.resposeCode + ", " + list.responseMessage)
                    // Both codes are treated as a list, and null responseData becomes an empty
                    // one.
                    if (list.resposeCode == "inv_200" || list.resposeCode == "inv_116") {
                        val rows = ArrayList(list.responseData ?: emptyList())
                        // A row whose date does not parse sorts as 0, so it goes last. Ties are
                        // broken by the numeric invoiceId, with a non-numeric id counted as 0.
                        rows.sortWith(compareByDescending<RetroInvoiceListData> { serverDate(it)?.time ?: 0L }
                            .thenByDescending { it.invoiceId?.toIntOrNull() ?: 0 })
                        // The counts MainScreen's invoice limit reads in signed-in mode
                        if (companyId == 0 && clientId == 0) {
                            // Only a list not narrowed by company or client holds every document
                            // of the type, so only such a list sets the counts.
                            if (type == 1) InvoiceState.pageSize = rows.size else InvoiceState.paperSize = rows.size
                        }
                        serverInvoices = rows
                        showList()
                    } else {
                        ServerMessages.reportError(AppUtils.requestCode5, requireActivity(),
                            getString(R.string.event_history_frag_invoices_s_view), list.resposeCode)
                    }
                } else {
                    ServerMessages.reportError(AppUtils.requestCode4, requireActivity(),
                        getString(R.string.event_history_frag_invoices_s_view))
                }
            }

            override fun onFailure(call: Call<RetroInvoiceList>, t: Throwable) {
                if (!isAdded) return
                setLoading(false)
                // A call cancelled by a newer load or by onDestroyView ends quietly.
                if (!call.isCanceled) {
                    ServerMessages.reportError(AppUtils.requestCode1, requireActivity(),
                        getString(R.string.event_history_frag_invoices_s_view), t.message)
                }
            }
        })
    }

    /**
     * A date that does not parse gives null, which sorts last and fails any set date bound.
     */
    private fun serverDate(row: RetroInvoiceListData): Date? =
        try { row.invoiceDate?.parseDateTime() } catch (e: Exception) { null }

    /** Shows the stored list through the filter, or the empty / no-match message. */
    private fun showList() {
        // showList may run from a button or a callback; without a view there is nothing to fill.
        if (!this::fragmentView.isInitialized) return
        val recyclerView = fragmentView.findViewById<RecyclerView>(R.id.historyRecyclerView)
        val count: Int
        val total: Int
        if (AppMode.currentMode() == AppMode.localMode()) {
            // Guest mode filters company and client here too, because Room returned every document
            // of the type.
            val shown = ArrayList(localInvoices.filter {
                inDateRange(it.invoiceDate) &&
                        (companyId == 0 || it.company?.id == companyId) &&
                        (clientId == 0 || it.customer?.id == clientId) &&
                        paymentMatches(it.paid?.due ?: 0.0)
            })
            // A new adapter is made when there is none yet or when the RecyclerView holds another
            // one; otherwise the existing adapter gets the new list.
            if (localAdapter == null || recyclerView.adapter !== localAdapter) {
                localAdapter = InvoiceAdapter(requireContext(), shown, type)
                localAdapter!!.setOnItemClickListener(localClickListener)
                recyclerView.adapter = localAdapter
            } else {
                localAdapter!!.setInvoices(shown)
            }
            count = shown.size
            total = localInvoices.size
        } else {
            // Signed-in mode filters only dates and payment here; company and client were applied
            // by the request.
            val shown = ArrayList(serverInvoices.filter {
                inDateRange(serverDate(it)) &&
                        paymentMatches(it.invoicePendingAmount?.toDoubleOrNull() ?: 0.0)
            })
            if (serverAdapter == null || recyclerView.adapter !== serverAdapter) {
                serverAdapter = InvoiceListAdapter(requireContext(), shown, type)
                serverAdapter!!.setOnItemClickListener(serverClickListener)
                recyclerView.adapter = serverAdapter
            } else {
                serverAdapter!!.replaceInvoices(shown)
            }
            count = shown.size
            total = serverInvoices.size
        }
        // Example: Paid chosen with three unpaid invoices stored gives count 0 and total 3, so the
        // no-match layout shows, not the empty one.
        val empty = count == 0
        recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
        fragmentView.findViewById<View>(R.id.historyNoInvoiceLayout).visibility =
            if (empty && (total == 0 && !isFiltered())) View.VISIBLE else View.GONE
        fragmentView.findViewById<View>(R.id.historyNoInvoiceFilterLayout).visibility =
            if (empty && !(total == 0 && !isFiltered())) View.VISIBLE else View.GONE
    }

    private fun setLoading(loading: Boolean) {
        if (!this::fragmentView.isInitialized) return
        fragmentView.findViewById<View>(R.id.historyLoadingLayoutR).visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun clickAllowed(): Boolean {
        // Taps within click_time ms of the last accepted one are dropped, and a dropped tap does
        // not reset the timer.
        if (SystemClock.elapsedRealtime() - lastClickTime < resources.getInteger(R.integer.click_time)) return false
        lastClickTime = SystemClock.elapsedRealtime()
        return true
    }

    private fun openEditor() {
        // The editor reads its mode and document from InvoiceState, so both are set before
        // startActivity.
        InvoiceState.mode = "edit"
        startActivity(Intent(requireActivity(), InvoiceDetailsActivity::class.java))
    }

    private val localClickListener = object : InvoiceAdapter.OnInvoiceClickListener {
        override fun onItemClick(view: View?, position: Int) {
            // A negative position is ignored.
            if (position < 0 || !clickAllowed()) return
            try {
                // Reset first, so nothing from an earlier document stays in InvoiceState.
                InvoiceState.reset()
                InvoiceState.loadInvoice(localAdapter!!.getInvoice(position))
                openEditor()
            } catch (e: Exception) {
                Log.e("MyLocalDbResult", "" + e.message)
                Toast.makeText(context, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        }

        override fun onItemLongClick(cName: String?, position: Int, invoiceid: Int, cNumber: String?) {
            // The dialog calls back through a static field, so this page registers itself just
            // before showing it; the page that showed the last dialog receives the callback.
            DeleteInvoiceDialog.deleteInvoiceAndReloadAPIInterface = this@HistoryFragment
            // Guest rows pass their ClassInvoice, while server rows pass null in its place.
            DeleteInvoiceDialog(invoiceid.toString(), cName ?: "", localAdapter!!.getInvoice(position),
                cNumber ?: "", position, requireActivity()).show()
        }
    }

    private val serverClickListener = object : InvoiceListAdapter.OnInvoiceClickListener {
        override fun onItemClick(view: View, position: Int) {
            if (!clickAllowed()) return
            // A position the adapter cannot resolve is ignored.
            val row = serverAdapter!!.getInvoice(position) ?: return
            fetchInvoiceForEdit(row)
        }

        override fun onItemLongClick(companyTitle: String, position: Int, invoiceId: String?, invoiceNumber: String?) {
            DeleteInvoiceDialog.deleteInvoiceAndReloadAPIInterface = this@HistoryFragment
            // A null invoice id is passed as "0".
            DeleteInvoiceDialog(invoiceId ?: "0", companyTitle, null, invoiceNumber ?: "",
                position, requireActivity()).show()
        }
    }

    /** Signed-in mode: the row holds a summary only, invoice/info brings the whole document. */
    private fun fetchInvoiceForEdit(row: RetroInvoiceListData) {
        val userId = Paper.book().read<String>(AppUtils.userIdKey, "0")!!
        val body = "{\"token\":\"" + AppUtils.blankText + "\",\"user_id\":" + userId +
                ",\"invoice_id\":" + row.invoiceId + ",\"estimate_id\":" + 0 + "}"
        // The overlay covers the row until invoice/info answers.
        setLoading(true)
        apiService.getInvoiceInfo(body).enqueue(object : Callback<RetroInvoiceInfo> {
            override fun onResponse(call: Call<RetroInvoiceInfo>, response: Response<RetroInvoiceInfo>) {
                if (!isAdded) return
                setLoading(false)
                if (response.isSuccessful) {
                    val info = response.body()!!
                    if (info.resposeCode == "inv_200") {
                        try {
                            InvoiceState.reset()
                            InvoiceState.loadBulkInvoice(info.responseData, requireContext())
                            // The names come with the row; the editor shows them without another call.
                            InvoiceState.company!!.name = row.companyTitle
                            InvoiceState.customer!!.name = row.clientName
                            // Currency changes only when the map holds the document's id;
                            // otherwise the value after reset stays.
                            InvoiceState.currencyMap[info.responseData.currencyId]?.let { InvoiceState.currency = it }
                            openEditor()
                        } catch (e: Exception) {
                            Log.e("myAPIResult", "" + e.message)
                            Toast.makeText(context, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        ServerMessages.reportError(AppUtils.requestCode5, requireActivity(),
                            getString(R.string.event_history_frag_invoices_s_view), info.resposeCode)
                    }
                } else {
                    ServerMessages.reportError(AppUtils.requestCode4, requireActivity(),
                        getString(R.string.event_history_frag_invoices_s_view))
                }
            }

            override fun onFailure(call: Call<RetroInvoiceInfo>, t: Throwable) {
                if (!isAdded) return
                setLoading(false)
                // Unlike the list request, this call is never cancelled, so every failure is
                // reported.
                ServerMessages.reportError(AppUtils.requestCode1, requireActivity(),
                    getString(R.string.event_history_frag_invoices_s_view), t.message)
            }
        })
    }

    override fun deleteInvoiceAndReloadAdapter(invoiceId: String, adapterPosition: Int) {
        if (!isAdded) return
        // onRefreshRequested returns Unit, never null, so the elvis runs reloadCurrentTab only
        // when no host has registered.
        refreshListener?.onRefreshRequested() ?: reloadCurrentTab()
    }

    // The items go to AdjustStockActivity through InvoiceState; the stock it returns is written
    // back and the invoice deleted by DeleteInvoiceDialog (see onActivityResult).
    override fun deleteInvoiceAndAdjustStock(
        invoiceId: String,
        companyId: Int,
        companyName: String,
        adapterPosition: Int,
        invoiceItems: ArrayList<ClassInvoiceItem>
    ) {
        // The dialog marks every line deleted (-5); a line whose item is still in the catalogue
        // takes its stock back instead, so only items removed from the catalogue must be added again.
        loadCurrentStock(requireContext(), companyId) { stock ->
            invoiceItems.forEach { item -> stock[item.id]?.let { item.quantity = it } }
            // Runs inside done, which in signed-in mode arrives from the Retrofit callback; a
            // failed request leaves every quantity unchanged.
            openAdjustStock(invoiceId, companyId, companyName, invoiceItems)
        }
    }

    private fun openAdjustStock(invoiceId: String, companyId: Int, companyName: String, invoiceItems: ArrayList<ClassInvoiceItem>) {
        // The items travel through the static InvoiceState, not through the intent.
        InvoiceState.items = invoiceItems
        val intent = Intent(requireActivity(), AdjustStockActivity::class.java)
        intent.putExtra("InvoiceId", invoiceId)
        intent.putExtra("CompanyName", companyName)
        intent.putExtra("CompanyId", companyId)
        // The result comes back to onActivityResult under ADJUST_STOCK_REQUEST.
        startActivityForResult(intent, ADJUST_STOCK_REQUEST)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADJUST_STOCK_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // The stock list AdjustStockActivity sends back under "AdjustStockList".
            val stocks = data.getSerializableExtra("AdjustStockList") as ArrayList<RetroStock>
            // Without an id the result is dropped and nothing is deleted.
            val invoiceId = data.getStringExtra("InvoiceId") ?: return
            // Registered again because another dialog may have replaced the static callback in the
            // meantime.
            DeleteInvoiceDialog.deleteInvoiceAndReloadAPIInterface = this
            // Built with the id alone and position -1, since no row is being touched here.
            val dialog = DeleteInvoiceDialog(invoiceId, "", null, "", -1, requireActivity())
            dialog.show()
            // Called after show, on the dialog that is now showing.
            dialog.adjustStockAndDelete(stocks)
        }
    }
}
