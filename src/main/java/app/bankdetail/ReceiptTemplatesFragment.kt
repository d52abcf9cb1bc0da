/*
 * Renders one receipt layout style as a single preview page inside ReceiptPreviewActivity. The
 * payment, the page width and the layout style arrive through the arguments bundle. When the view
 * is created, the receipt view is built from the current draft invoice and registered with the
 * activity's per-page view list.
 */
package app.bankdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import app.common.InvoiceState
import com.garrorex.invoicemaker.R
import com.garrorex.invoicemaker.classes.ClassPayments
import com.garrorex.invoicemaker.invoiceDetails.ReceiptPreviewActivity
import com.garrorex.invoicemaker.layout.CustomReceiptView
import com.otaliastudios.zoom.ZoomLayout
import java.util.HashMap

class ReceiptTemplatesFragment : Fragment() {

    private var receiptView: CustomReceiptView? = null
    private var layoutStyle: Int = 0
    private var receiptWidth: Int = 0
    private lateinit var paymentObj: ClassPayments
    private var pageIndex: Int = 0
    private lateinit var previewActivity: ReceiptPreviewActivity
    private lateinit var fragmentView: View

    /**
     * Requires onCreateView to have set the arguments-derived fields first, since the lateinit
     * fields would otherwise throw. Every call adds another receipt view to both the page layout
     * and the activity's list.
     */
    fun addReceiptView() {
        val invoice = InvoiceState.buildDraftInvoice()
        receiptView = null
        receiptView = CustomReceiptView(activity!!, context!!, receiptWidth, invoice, layoutStyle, paymentObj)
        // Storing the view in the activity's viewArray lets the activity reach each page's receipt
        // view. pageIndex must be within range of that array.
        val pageLayoutList = previewActivity.viewArray[pageIndex]
        pageLayoutList.add(receiptView!!)
        fragmentView.findViewById<LinearLayout>(R.id.receiptTemplatesLayout).addView(receiptView)

        // Resizing and data binding are posted so they run after the view has been attached, not
        // during inflation.
        receiptView!!.post {
            receiptView!!.resizeInvoiceLayoutHeight1()
            receiptView!!.assignInvoiceData()
        }
    }

    companion object {
        /**
         * The width is stored under key "H" and read back under that same key in onCreateView.
         */
        fun newInstance(paymentObj: ClassPayments, receiptWidth: Int, layoutStyle: Int): ReceiptTemplatesFragment {
            val pdfPreviewFragmentPage = ReceiptTemplatesFragment()
            val b = Bundle()
            b.putSerializable("H", receiptWidth)
            b.putSerializable("LAYOUT", layoutStyle)
            b.putSerializable("PaymentObj", paymentObj)
            pdfPreviewFragmentPage.arguments = b
            return pdfPreviewFragmentPage
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(com.invoice.maker.generator.R.layout.fragment_receipt_templates, container, false)
        layoutStyle = arguments!!.getSerializable("LAYOUT") as Int
        receiptWidth = arguments!!.getSerializable("H") as Int
        paymentObj = arguments!!.getSerializable("PaymentObj") as ClassPayments
        previewActivity = activity as ReceiptPreviewActivity
        // Layout styles are 1-based and page slots are 0-based, so style 1 maps to viewArray[0].
        pageIndex = layoutStyle - 1
        // The zoom, scroll and content layouts all take the receipt width, so the receipt is laid
        // out at that width inside each container.
        fragmentView.findViewById<ZoomLayout>(R.id.receiptTemplatesZoomLayout).apply {
            layoutParams.width = receiptWidth
        }
        fragmentView.findViewById<ScrollView>(R.id.receiptTemplatesScrollView).apply {
            layoutParams.width = receiptWidth
        }
        fragmentView.findViewById<LinearLayout>(R.id.receiptTemplatesLayout).apply {
            layoutParams.width = receiptWidth
        }
        addReceiptView()
        return fragmentView
    }

    private var viewCache: HashMap<*, *>? = null
    fun clearCache() {
        viewCache?.clear()
    }
}
