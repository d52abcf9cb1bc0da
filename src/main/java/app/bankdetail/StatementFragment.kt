/*
 * Builds a client statement as a chain of pages inside a zoomable scroll view. newInstance puts h,
 * the layout index and the statement into the arguments; onCreateView reads them, gives three
 * views the width h and starts the first page at payment index 0. Each page is a
 * CustomStatementView. It is registered in the host activity's statementViews, added to the
 * container and then filled in a posted step. That step appends another page from where this one
 * stopped until all payments are placed and the footer shows. The host must be a
 * ClientStatementActivity, and its loader is hidden when a statement completes.
 */
package app.bankdetail

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.garrorex.invoicemaker.ClientStatementActivity
import com.garrorex.invoicemaker.R
import com.garrorex.invoicemaker.classes.ClientStatement
import com.garrorex.invoicemaker.layout.CustomStatementView
import com.otaliastudios.zoom.ZoomLayout
import app.common.AppUtils

class StatementFragment : Fragment() {

    companion object {
        fun newInstance(h: Int, layout: Int, statementObj: ClientStatement): StatementFragment {
            val frag = StatementFragment()

            val args = Bundle()
            args.putSerializable("H", h)
            args.putSerializable("LAYOUT", layout)
            args.putSerializable("STATEMENT", statementObj)
            frag.arguments = args

            return frag
        }
    }

    /**
     * Fields are nullable so that onDestroy can set them to null.
     */
    private var layoutType: Int? = 0
    private var height: Int? = 0
    private var pageCounter: Int? = 0
    private var remainingTemplates: Int? = 0
    private var fragmentView: View? = null
    private var statement: ClientStatement? = null
    private var footerVisible: Boolean? = false
    private var statementActivity: ClientStatementActivity? = null

    /**
     * Nulling the fields makes any page post that runs after destroy return at once instead of
     * touching a dead activity.
     */
    override fun onDestroy() {
        layoutType = null
        height = null
        fragmentView = null
        footerVisible = null
        statementActivity = null
        pageCounter = null
        remainingTemplates = null
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(com.invoice.maker.generator.R.layout.fragment_statement, container, false)

        layoutType = arguments!!.getSerializable("LAYOUT") as Int
        height = arguments!!.getSerializable("H") as Int
        statement = arguments!!.getSerializable("STATEMENT") as ClientStatement

        statementActivity = activity as ClientStatementActivity

        // Counts down from the template total, so a resource value of 4 with layoutType 4 gives 0,
        // the last template, which is the case checked before hiding the loader. The same value is
        // the slot in the activity's statementViews that this fragment fills.
        remainingTemplates =
            resources.getInteger(com.invoice.maker.generator.R.integer.number_of_statement_templates) - layoutType!!

        val statementFragmentZoomLayout =
            fragmentView?.findViewById<ZoomLayout>(R.id.statementFragmentZoomLayout)
        if (statementFragmentZoomLayout != null) {
            // The h argument, stored as height, is applied as the width of the zoom layout, the
            // scroll view and the page container alike.
            statementFragmentZoomLayout.layoutParams?.width = height!!
        }

        val statementFragmentScrollView =
            fragmentView?.findViewById<ScrollView>(R.id.statementFragmentScrollView)
        if (statementFragmentScrollView != null) {
            statementFragmentScrollView.layoutParams?.width = height!!
        }

        val statementFragmentLayout =
            fragmentView?.findViewById<LinearLayout>(R.id.statementFragmentLayout)
        if (statementFragmentLayout != null) {
            statementFragmentLayout.layoutParams?.width = height!!
        }

        // The first page starts at payment index 0; later pages are added from the posted step.
        addStatementView(0)

        return fragmentView
    }

    private fun addStatementView(startingIndex: Int) {
        // The page counter only advances for the first two pages
        if (pageCounter != null && pageCounter == 0) {
            pageCounter = pageCounter!! + 1
        } else if (pageCounter != null && pageCounter == 1) {
            pageCounter = pageCounter!! + 1
        }
        // pageCounter reaches this call as 1 for the first page and 2 for every later one, and
        // startingIndex is the first payment this page shows.
        val customView = CustomStatementView(
                context!!,
                activity!!,
                height!!,
                pageCounter!!,
                statement!!,
                startingIndex,
                layoutType!!,
                AppUtils.getScreenSizeCategory(activity!!)
            )
        Log.e("ClientStatementIssue", "A")
        // The activity's statementViews must already hold a list at this index; each page of this
        // statement is appended to it.
        statementActivity!!.statementViews!![remainingTemplates!!].add(customView)
        Log.e("ClientStatementIssue", "B")
        fragmentView?.findViewById<LinearLayout>(R.id.statementFragmentLayout)
            ?.addView(customView)
        Log.e("ClientStatementIssue", "C")

        // Posting defers filling until after the view has been added to the container, so the
        // resize calls run on a view that is already in the layout.
        customView.post(object : Runnable {
            override fun run() {
                if (statementActivity == null) return
                Log.e("ClientStatementIssue", "D")
                customView.resizeInvoiceLayoutHeight1()
                Log.e("ClientStatementIssue", "E")
                customView.resizeEstimatedLayout()
                Log.e("ClientStatementIssue", "F")
                customView.assignInvoiceData()
                Log.e("ClientStatementIssue", "G")
                // setData returns how many payments are placed once this page is filled, and that
                // count becomes the start index of the next page.
                val answer = customView.setData()
                Log.e("ClientStatementIssue", "H")
                footerVisible = customView.setFooterVisibility()
                Log.e("ClientStatementIssue", "I")
                // Keep adding pages until every payment is placed and the footer is shown
                if (answer < statement!!.statementPayments.size || !footerVisible!!) {
                    Log.e("ClientStatementIssue", "J")
                    // Logs the placed count, the payment total and the footer flag before the next
                    // page is added.
                    Log.e(
                        "ClientStatementIssue",
                        "$answer ${statement!!.statementPayments.size} $footerVisible"
                    )
                    // Each new page repeats this through its own post. With 25 payments, pages
                    // returning 10 and then 25 give a second page from index 10, and a third page
                    // only if the footer is still not visible.
                    addStatementView(answer)
                } else {
                    Log.e("ClientStatementIssue", "K")
                    // Index 0 marks the last template in the count-down.
                    if (remainingTemplates != null && remainingTemplates == 0) {
                        Log.e("ClientStatementIssue", "L")
                        statementActivity!!.hideLoader()
                    }
                    // This branch is reached only with the footer visible, so the loader is hidden
                    // whenever a statement finishes.
                    if (footerVisible!!) {
                        Log.e("ClientStatementIssue", "M")
                        statementActivity!!.hideLoader()
                    }
                }
            }
        })
    }

}
