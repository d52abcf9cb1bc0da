/*
 * Shows paid or outstanding reports, with the heading and the analytics event chosen by a type
 * string and the data source chosen by app mode. newInstance stores both lists and the type on the
 * fragment and in its arguments, and onCreateView restores them from there. In the default mode
 * the r1 container is shown, and the local reports are sorted newest first into PaidReportAdapter.
 * In any other mode r1 is hidden, and the server list goes to YearReportAdapter together with the
 * type.
 */
package app.bankdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppMode
import app.common.AppUtils
import app.invoice.adapter.PaidReportAdapter
import app.invoice.adapter.YearReportAdapter
import com.garrorex.invoicemaker.reportModels.PaidReport
import com.garrorex.invoicemaker.retrofitModel.RetroReportData
import com.invoice.maker.generator.R

class PaidReportFragment : Fragment() {
    private var paidReports: ArrayList<PaidReport>? = null
    private var serverReports: List<RetroReportData>? = null

    private var adapter: PaidReportAdapter? = null
    private var serverAdapter: YearReportAdapter? = null

    private lateinit var fragmentView: View

    /**
     * Only "PAID" and "OUTSTANDING" are matched; any other value, including this empty default,
     * leaves the heading as inflated and logs no event.
     */
    private var fragmentType = ""

    companion object {
        fun newInstance(
            paidReports: ArrayList<PaidReport>?,
            serverReports: List<RetroReportData>?,
            fragmentType1: String
        ): PaidReportFragment {
            val frag = PaidReportFragment()
            frag.setPaidReports(paidReports)
            frag.setServerReports(serverReports)
            frag.setFragmentType(fragmentType1)
            frag.arguments = Bundle().apply {
                putSerializable("paidReports", paidReports)
                // Copied into an ArrayList because putSerializable needs a Serializable and List
                // is only an interface; null stays null.
                putSerializable("serverReports", serverReports?.let { ArrayList(it) })
                putString("fragmentType", fragmentType1)
            }
            return frag
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // A fragment that the system recreates gets its lists and type back from its arguments.
        arguments?.let {
            paidReports = it.getSerializable("paidReports") as ArrayList<PaidReport>?
            serverReports = it.getSerializable("serverReports") as List<RetroReportData>?
            fragmentType = it.getString("fragmentType", "")
        }
        fragmentView = inflater.inflate(R.layout.fragment_reports_paid, group, false)
        if (AppMode.currentMode() == AppMode.defaultMode())
            fragmentView.findViewById<LinearLayout>(com.garrorex.invoicemaker.R.id.r1).visibility = View.VISIBLE
        else
            fragmentView.findViewById<LinearLayout>(com.garrorex.invoicemaker.R.id.r1).visibility = View.GONE

        if (fragmentType == "PAID") {
            // Logged each time onCreateView runs for the PAID type, so recreating the view logs
            // the event again.
            val key = getString(R.string.event_reports_paid_frag_paid_s_view)
            AppUtils.logFirebaseEvent(key, context!!)

            fragmentView.findViewById<TextView>(com.garrorex.invoicemaker.R.id.reportsPaidHeading).text = getString(R.string.str_paid)
        } else if (fragmentType == "OUTSTANDING") {
            fragmentView.findViewById<TextView>(com.garrorex.invoicemaker.R.id.reportsPaidHeading).text = getString(R.string.str_outstanding)
        }

        fragmentView.findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.reportsPaidRecyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
        }

        if (AppMode.currentMode() == AppMode.defaultMode()) {
            // Unlike the clients report, a null local list attaches no adapter at all, and the
            // list stays empty.
            if (paidReports != null) {
                // Newest reports first
                paidReports?.sortWith(Comparator { report, report1 -> report.date!!.compareTo(report1.date!!) })
                // Ascending sort then reverse: dates 2, 5, 1 become 1, 2, 5 and then 5, 2, 1; each
                // report must have a non-null date.
                paidReports?.reverse()
                adapter = PaidReportAdapter(context!!, paidReports!!)
                fragmentView.findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.reportsPaidRecyclerView).adapter =
                    adapter
            }
        } else {
            if (serverReports != null) {
                // The year adapter receives the same type string that picked the heading above.
                serverAdapter = YearReportAdapter(
                        activity!!, context!!, serverReports!!, fragmentType
                    )
                fragmentView.findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.reportsPaidRecyclerView).adapter =
                    serverAdapter
            }
        }

        return fragmentView
    }

    fun setPaidReports(paidReports: ArrayList<PaidReport>?) {
        this.paidReports = paidReports
    }

    fun setServerReports(serverReports: List<RetroReportData>?) {
        this.serverReports = serverReports
    }

    /**
     * Only assigns the field; onCreateView replaces it with the stored argument whenever arguments
     * exist.
     */
    fun setFragmentType(fragmentType: String) {
        this.fragmentType = fragmentType
    }

}
