/*
 * Shows client reports in one RecyclerView, taking its data from a local list in the default app
 * mode and from a server list in any other mode. newInstance stores both lists on the fragment and
 * in its arguments, and onCreateView reads them back from the arguments, so for a fragment built
 * there the arguments win over any later setter call. The view is then inflated, the r1 header is
 * tinted by mode, and one of two adapters is bound.
 */
package app.bankdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppMode
import app.invoice.adapter.ClientsReportAdapter
import app.invoice.adapter.ReportYearAdapter
import app.util.applyModeTint
import com.garrorex.invoicemaker.reportModels.ClientsReport
import com.garrorex.invoicemaker.retrofitModel.RetroReportData
import com.invoice.maker.generator.R

/**
 * Lists local client reports in the default app mode and server year reports otherwise; the data
 * is handed in through the setters and kept in the fragment arguments.
 */
class ClientsReportFragment : Fragment() {
    private lateinit var fragmentView: View
    private var clientsReports: ArrayList<ClientsReport>? = null
    private var adapter: ClientsReportAdapter? = null
    private var serverAdapter: ReportYearAdapter? = null
    private var serverReports: List<RetroReportData>? = null

    companion object {
        /**
         * Data is also kept in the arguments, so a fragment that the system recreates with the
         * default constructor shows it again.
         */
        fun newInstance(
            clientsReports: ArrayList<ClientsReport>?,
            serverReports: List<RetroReportData>?
        ): ClientsReportFragment {
            val frag = ClientsReportFragment()
            frag.setClientsReports(clientsReports)
            frag.setServerReports(serverReports)
            frag.arguments = Bundle().apply {
                putSerializable("clientsReports", clientsReports)
                // putSerializable needs a Serializable type and List is only an interface, so the
                // server list is copied into an ArrayList; a null list stays null.
                putSerializable("serverReports", serverReports?.let { ArrayList(it) })
            }
            return frag
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            // These are unchecked casts; an absent key gives null, which both nullable types
            // accept.
            clientsReports = it.getSerializable("clientsReports") as ArrayList<ClientsReport>?
            serverReports = it.getSerializable("serverReports") as List<RetroReportData>?
        }
        fragmentView = inflater.inflate(R.layout.fragment_reports_clients, group, false)
        // The flag passed is true only in the default mode.
        applyModeTint(
            fragmentView.findViewById<LinearLayout>(com.garrorex.invoicemaker.R.id.r1),
            AppMode.currentMode() == AppMode.defaultMode()
        )

        fragmentView.findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.reportsClientsRecyclerView).apply {
            // The layout manager is set before any adapter is bound, since a RecyclerView needs
            // one to lay out its rows.
            layoutManager = LinearLayoutManager(activity)
        }

        if (AppMode.currentMode() == AppMode.defaultMode()) {
            // Newest reports first
            clientsReports?.sortWith(Comparator { report, report1 -> report.date!!.compareTo(report1.date!!) })
            // The sort is ascending by date and the reverse flips it, so dates 1, 3, 2 become 1,
            // 2, 3 and then 3, 2, 1; every report needs a non-null date.
            clientsReports?.reverse()
            // With no local list an empty one is shown.
            adapter = ClientsReportAdapter(context!!, clientsReports ?: ArrayList())
            fragmentView.findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.reportsClientsRecyclerView).adapter =
                adapter
        } else {
            // With no server list no adapter is attached, so the list stays empty.
            if (serverReports != null) {
                serverAdapter =
                    ReportYearAdapter(activity!!, context!!, serverReports!!)
                fragmentView.findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.reportsClientsRecyclerView).adapter =
                    serverAdapter
            }
        }

        return fragmentView
    }

    /**
     * Only assigns the field; onCreateView keeps this value only when the fragment has no
     * arguments.
     */
    fun setClientsReports(clientsReports: ArrayList<ClientsReport>?) {
        this.clientsReports = clientsReports
    }

    fun setServerReports(serverReports: List<RetroReportData>?) {
        this.serverReports = serverReports
    }

}
