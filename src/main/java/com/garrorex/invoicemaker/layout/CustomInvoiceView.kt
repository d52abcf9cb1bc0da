/*
 * Builds one invoice page as a view and works out how much of the invoice fits on it. Construction
 * inflates and colours the page. A caller then scales it with resizeInvoiceLayoutHeight1 and binds
 * values with assignInvoiceData. After that it either measures the page with setData and
 * setFooterVisibility, or replays an earlier split with setDataNew and setFooterVisibilityNew.
 * setData and the footer calls share remainingHeight and endRange, so setData must run first, and
 * each footer call only gets the space the earlier ones left.
 */
package com.garrorex.invoicemaker.layout

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.common.AppUtils
import app.common.InvoiceState
import app.common.ServerMessages
import app.invoice.adapter.InvoiceItemAdapter2
import app.util.getDateString
import app.util.loadImage
import com.garrorex.invoicemaker.classes.ClassInvoice
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.invoice.maker.generator.R
import com.garrorex.invoicemaker.R as InvoiceR

/**
 * One page of an invoice in a template, the sibling of CustomStatementView and CustomReceiptView.
 * It inflates the page layout, scales it from its design size to [height1] wide (A4 ratio) and
 * fills it from [invoice]: the header on the first page (pageType 1), the item rows from
 * [startRange] on, then the totals (footer), terms and signatures (footer1) and bank details
 * (footer2) as far as they fit. Every template shares the page layout; the template only changes
 * the colour (AppUtils.getColorForIndex). [tag] is set for sample renders (template pickers), which
 * show the given invoice only and read nothing from the invoice being edited.
 */
@SuppressLint("ViewConstructor")
class CustomInvoiceView(context: Context, var activity: Activity, private var height1: Int, private var pageType: Int, private var invoice: ClassInvoice, private var startRange: Int, var templateId: Int, private var screenSizeCategory: Int, private var tag: String = "") : LinearLayout(context) {

    private var rootLayout: View
    private var mainLayout: LinearLayout
    var headerLayout: LinearLayout
    private var centerMarginLayout: LinearLayout
    private var centerHeaderLayout: LinearLayout
    var centerRecyclerView: RecyclerView
    var footerLayout: LinearLayout
    var footerLayout1: LinearLayout
    var footerLayout2: LinearLayout
    private var bottomBorder: RelativeLayout

    /**
     * Adapter for the rows shown on this page. Each bindRows call replaces it and clearVariables
     * releases it; it is null before the first bind.
     */
    private var centerAdapter: InvoiceItemAdapter2? = null
    /**
     * Target width divided by design width. It stays zero until resizeInvoiceLayoutHeight1
     * computes it, and it is passed to every InvoiceItemAdapter2 built after that.
     */
    private var widthFactor = 0f
    /**
     * Target height divided by design height; it scales only vertical margins, paddings and fixed
     * heights.
     */
    private var heightFactor = 0f
    /**
     * Exclusive end of the rows on this page. It equals startRange (no rows) until bindRows sets
     * it, and the footer and empty-page checks read it.
     */
    private var endRange = 0
    // Height left on the page for the footers after the header and the rows; setData sets it
    private var remainingHeight = 0

    init {
        // Inflating with attachToRoot true returns this view itself, so every later findViewById
        // searches only this page.
        rootLayout = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.invoice_template_page, this, true)
        mainLayout = rootLayout.findViewById(InvoiceR.id.templatesInvoiceLayout)
        headerLayout = rootLayout.findViewById(InvoiceR.id.headerLayout)
        centerMarginLayout = rootLayout.findViewById(InvoiceR.id.centerMarinAboveRecyclerView)
        centerHeaderLayout = rootLayout.findViewById(InvoiceR.id.centerHeader)
        centerRecyclerView = rootLayout.findViewById(InvoiceR.id.centerRecyclerView)
        footerLayout = rootLayout.findViewById(InvoiceR.id.footerLayout)
        footerLayout1 = rootLayout.findViewById(InvoiceR.id.footerLayout1)
        footerLayout2 = rootLayout.findViewById(InvoiceR.id.footerLayout2)
        bottomBorder = rootLayout.findViewById(InvoiceR.id.templateBottomBorder)
        // The list needs a layout manager before bindRows gives it an adapter.
        centerRecyclerView.layoutManager = LinearLayoutManager(context)
        endRange = startRange
        // Only the first page carries the header
        show(headerLayout, pageType == 1)
        // Colours depend only on templateId, so they are set once here, before any sizing.
        applyTemplateColor()
    }

    private fun show(view: View, visible: Boolean) {
        view.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Null shows as an empty string, and unlike optionalText the view always stays visible.
     */
    private fun text(id: Int, value: String?) {
        rootLayout.findViewById<TextView>(id).text = value ?: ""
    }

    /** Sets a value and hides the view when the value is empty. */
    private fun optionalText(id: Int, value: String?) {
        val view = rootLayout.findViewById<TextView>(id)
        view.text = value ?: ""
        show(view, !value.isNullOrEmpty())
    }

    /**
     * Any tag other than the default marks a sample render.
     */
    private fun isSample(): Boolean = tag != ""

    /** The template colour heads the page, the table header and the bottom border. */
    private fun applyTemplateColor() {
        // getColorForIndex maps the template id to a colour resource, which is resolved to a
        // colour value here.
        val color = ContextCompat.getColor(context, AppUtils.getColorForIndex(templateId))
        // A light template colour (17 is white) keeps dark text on it
        val onColor = if (ColorUtils.calculateLuminance(color) > 0.6) Color.BLACK else Color.WHITE
        val headingColor = if (onColor == Color.BLACK) Color.BLACK else color
        rootLayout.findViewById<TextView>(InvoiceR.id.templateHeading).setTextColor(headingColor)
        rootLayout.findViewById<TextView>(InvoiceR.id.templateCompanyName).setTextColor(headingColor)
        rootLayout.findViewById<TextView>(InvoiceR.id.templateDueAmountHeading).setTextColor(headingColor)
        rootLayout.findViewById<TextView>(InvoiceR.id.templateDueBelance).setTextColor(headingColor)
        centerHeaderLayout.setBackgroundColor(color)
        // Only direct TextView children of the table header are recoloured; views nested deeper
        // keep their own colour.
        for (i in 0 until centerHeaderLayout.childCount) {
            (centerHeaderLayout.getChildAt(i) as? TextView)?.setTextColor(onColor)
        }
        bottomBorder.setBackgroundColor(if (onColor == Color.BLACK) Color.LTGRAY else color)
    }

    /** Places the symbol as the invoice's currency format says (0, 1, 2, other). */
    private fun amount(value: Double): String {
        // Example with symbol "$" and number "12.50": format 0 gives "$ 12.50", 1 gives "12.50 $",
        // 2 gives "$12.50", and any other value gives "12.50$". Without a currency the symbol is
        // empty, so formats 0 and 1 keep a stray space.
        val symbol = invoice.currency?.symbol ?: ""
        val number = ServerMessages.formatDecimal(value)
        return when (invoice.currencyFormat) {
            0 -> "$symbol $number"
            1 -> "$number $symbol"
            2 -> symbol + number
            else -> number + symbol
        }
    }

    /** Scales margins, paddings, fixed sizes and text sizes of every descendant. */
    private fun recursiveResizing(parent: ViewGroup) {
        // Horizontal values (start and end margins, paddings, width, text size) use widthFactor,
        // and vertical ones use heightFactor. Each call multiplies the current values again, so a
        // page must be scaled only once.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as MarginLayoutParams
            params.marginStart = (params.marginStart * widthFactor).toInt()
            params.marginEnd = (params.marginEnd * widthFactor).toInt()
            params.topMargin = (params.topMargin * heightFactor).toInt()
            params.bottomMargin = (params.bottomMargin * heightFactor).toInt()
            // Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative constants
            // and stay as they are.
            if (params.width > 0) params.width = (params.width * widthFactor).toInt()
            if (params.height > 0) params.height = (params.height * heightFactor).toInt()
            child.layoutParams = params
            child.setPaddingRelative((child.paddingStart * widthFactor).toInt(), (child.paddingTop * heightFactor).toInt(),
                (child.paddingEnd * widthFactor).toInt(), (child.paddingBottom * heightFactor).toInt())
            // textSize is in pixels, so writing it back in COMPLEX_UNIT_PX scales the current size
            // exactly.
            if (child is TextView) child.setTextSize(TypedValue.COMPLEX_UNIT_PX, child.textSize * widthFactor)
            // RecyclerView contents are not walked; the rows get widthFactor through the adapter.
            if (child is ViewGroup && child !is RecyclerView) recursiveResizing(child)
        }
    }

    /**
     * Scales the page from its design size to height1 wide and height1 × 1.414 high. The design
     * size is the fixed size of the page layout, so this does not depend on a layout pass.
     */
    fun resizeInvoiceLayoutHeight1() {
        val params = mainLayout.layoutParams
        // The design size comes from fixed layout params when they are set, or else from the last
        // layout pass. With neither, or with a non-positive height1, the method returns and both
        // factors keep their old values.
        val designWidth = if (params.width > 0) params.width else mainLayout.width
        val designHeight = if (params.height > 0) params.height else mainLayout.height
        if (designWidth <= 0 || designHeight <= 0 || height1 <= 0) return
        // Example: height1 1000 gives heightA4 1414; for a 595 by 842 design, widthFactor is about
        // 1.681 and heightFactor about 1.679.
        val heightA4 = (height1 * 1.414f).toInt()
        widthFactor = height1.toFloat() / designWidth
        heightFactor = heightA4.toFloat() / designHeight
        params.width = height1
        params.height = heightA4
        mainLayout.layoutParams = params
        // The page's own padding is scaled here because recursiveResizing only handles children.
        mainLayout.setPaddingRelative((mainLayout.paddingStart * widthFactor).toInt(), (mainLayout.paddingTop * heightFactor).toInt(),
            (mainLayout.paddingEnd * widthFactor).toInt(), (mainLayout.paddingBottom * heightFactor).toInt())
        recursiveResizing(mainLayout)
    }

    /** The item table spans the page's inner width. */
    private fun innerWidth(): Int = mainLayout.layoutParams.width - mainLayout.paddingStart - mainLayout.paddingEnd

    /** Table columns follow the invoice's discount and tax flags, like the rows of InvoiceItemAdapter2. */
    fun resizeEstimatedLayout() {
        // Sample renders show both columns whatever the flags in InvoiceState say.
        show(rootLayout.findViewById(InvoiceR.id.templateItemsDiscountTag), InvoiceState.hasDiscount || isSample())
        show(rootLayout.findViewById(InvoiceR.id.templateItemsTaxTag), InvoiceState.hasTax || isSample())
    }

    /** Binds the company, client, number, dates, totals, terms, signatures, bank details and greeting. */
    fun assignInvoiceData() {
        val company = invoice.company
        val client = invoice.customer
        val logo = rootLayout.findViewById<ImageView>(InvoiceR.id.templateLogoImageView)
        // With no logo the image view is hidden, not left blank.
        if (company?.logo.isNullOrEmpty()) show(logo, false) else logo.loadImage(company!!.logo!!)
        // invoiceType 2 uses the estimate string; every other type uses the invoice string. Both
        // are upper-cased.
        text(InvoiceR.id.templateHeading, context.getString(if (invoice.invoiceType == 2) R.string.str_estimate_normal else R.string.str_invoice_normal).uppercase())
        text(InvoiceR.id.templateCompanyName, company?.name)
        optionalText(InvoiceR.id.templateCompanyTagline, company?.tagLine)
        optionalText(InvoiceR.id.templateCompanyBuildingAddress, company?.buildingAddress)
        // City and postal code are joined by one space, skipping empty parts. For example, city
        // "Lyon" with no postal code gives "Lyon", and both empty hides the line.
        optionalText(InvoiceR.id.templateCompanyCity, listOf(company?.city, company?.postalCode).filter { !it.isNullOrEmpty() }.joinToString(" "))
        optionalText(InvoiceR.id.templateCompanyCountry, company?.country)
        optionalText(InvoiceR.id.templateCompanyPhoneNumber, company?.phoneNum)
        optionalText(InvoiceR.id.templateCompanyEmail, company?.email)
        text(InvoiceR.id.templateClientName, client?.name)
        optionalText(InvoiceR.id.templateClientBuildingAddress, client?.buildingAddress)
        optionalText(InvoiceR.id.templateClientCity, listOf(client?.city, client?.postalCode).filter { !it.isNullOrEmpty() }.joinToString(" "))
        optionalText(InvoiceR.id.templateClientCountry, client?.country)
        optionalText(InvoiceR.id.templateClientPhoneNumber, client?.phoneNum)
        optionalText(InvoiceR.id.templateClientEmail, client?.email)
        // National tax numbers only when the invoice asks for them
        val showTaxNumber = invoice.showNationalTaxNumber == 1
        text(InvoiceR.id.templateCompanyNationalTaxName, company?.nationalTaxName)
        optionalText(InvoiceR.id.templateCompanyNationalTaxNumber, if (showTaxNumber) company?.nationalTaxNumber else "")
        // The whole tax-number row (its parent) is hidden unless the flag is 1 and a number
        // exists, so the tax name set just before never shows alone.
        show(rootLayout.findViewById<View>(InvoiceR.id.templateCompanyNationalTaxNumber).parent as View, showTaxNumber && !company?.nationalTaxNumber.isNullOrEmpty())
        text(InvoiceR.id.templateClientNationalTaxName, client?.nationalTaxName)
        optionalText(InvoiceR.id.templateClientNationalTaxNumber, if (showTaxNumber) client?.nationalTaxNumber else "")
        show(rootLayout.findViewById<View>(InvoiceR.id.templateClientNationalTaxNumber).parent as View, showTaxNumber && !client?.nationalTaxNumber.isNullOrEmpty())
        text(InvoiceR.id.templateInvoiceNumber, invoice.number)
        text(InvoiceR.id.templateInvoiceDate, invoice.invoiceDate?.getDateString())

        assignTotals()

        optionalText(InvoiceR.id.templateTerms, invoice.term?.description)
        // The terms heading appears only when there is a description to follow it.
        show(rootLayout.findViewById(InvoiceR.id.templateTermsHeading), !invoice.term?.description.isNullOrEmpty())
        text(InvoiceR.id.templateTermsHeading, invoice.term?.title)
        optionalText(InvoiceR.id.templateGreetingMessage, invoice.greeting)
        assignSignatures()

        val bank = invoice.bankDetails
        text(InvoiceR.id.templateBankName, bank?.bankName)
        text(InvoiceR.id.templateAccountTitle, bank?.accountTitle)
        text(InvoiceR.id.templateAccountIBANNumber, bank?.accountNumber)
        optionalText(InvoiceR.id.templateBankCode, bank?.swiftCode)
        // The bank footer is hidden when it is switched off. setFooterVisibility and
        // setFooterVisibilityNew check the same flag, so it cannot come back later.
        if (invoice.show_bank_details != 1) show(footerLayout2, false)
    }

    /**
     * Subtotal, discount (type 1 percent, 2 fixed), the invoice taxes on the discounted total, the
     * shipping cost when on, the grand total, the payments and the balance due.
     */
    private fun assignTotals() {
        val paid = invoice.paid
        // A missing paid object shows zero for subtotal, grand total and balance due.
        val subtotal = paid?.total ?: 0.0
        text(InvoiceR.id.templateSubtotal, amount(subtotal))
        val discount = invoice.discount
        var afterDiscount = subtotal
        if (discount != null && discount.value > 0) {
            // Type 1 is a percentage of the subtotal and any other type a fixed amount. Example on
            // 200: type 1 with value 10 takes 20 off (180), and type 2 with value 10 takes 10 off
            // (190).
            val discountAmount = if (discount.type == 1) discount.value / 100 * subtotal else discount.value
            afterDiscount = subtotal - discountAmount
            text(InvoiceR.id.templateDiscountName, context.getString(R.string.str_discount_kotlin) + if (discount.type == 1) " (" + ServerMessages.formatDecimal(discount.value) + "%)" else "")
            text(InvoiceR.id.templateDiscountValue, "-" + amount(discountAmount))
            text(InvoiceR.id.templateTotalAfterDiscountValue, amount(afterDiscount))
        } else {
            show(rootLayout.findViewById(InvoiceR.id.templateInvoiceDiscountLayout), false)
            show(rootLayout.findViewById<View>(InvoiceR.id.templateTotalAfterDiscountValue).parent as View, false)
        }
        val taxLayouts = intArrayOf(InvoiceR.id.templateInvoiceTaxLayout1, InvoiceR.id.templateInvoiceTaxLayout2, InvoiceR.id.templateInvoiceTaxLayout3)
        val taxNames = intArrayOf(InvoiceR.id.templateTaxName1, InvoiceR.id.templateTaxName2, InvoiceR.id.templateTaxName3)
        val taxValues = intArrayOf(InvoiceR.id.templateTaxValue1, InvoiceR.id.templateTaxValue2, InvoiceR.id.templateTaxValue3)
        val taxes = invoice.tax ?: arrayListOf()
        // At most three taxes are shown, each computed on the discounted total. For example, 5% on
        // 180 gives 9. Unused slots are hidden, and taxes past the third are not shown.
        for (i in taxLayouts.indices) {
            if (i < taxes.size) {
                val percentage = taxes[i].percentage ?: 0.0
                text(taxNames[i], (taxes[i].title ?: "") + " (" + ServerMessages.formatDecimal(percentage) + "%)")
                text(taxValues[i], amount(percentage / 100 * afterDiscount))
            } else show(rootLayout.findViewById(taxLayouts[i]), false)
        }
        // Both the invoice flag and the shipping status must be 1; otherwise the shipping row is
        // hidden.
        if (invoice.isShipping == 1 && invoice.shipping.shipping_status == 1) {
            text(InvoiceR.id.templateShippingCost, amount(invoice.shipping.shippingCost))
        } else show(rootLayout.findViewById(InvoiceR.id.templateShippingLayout), false)
        // The grand total is printed as stored, not rebuilt from the rows above.
        text(InvoiceR.id.templateGrandTotal, amount(paid?.grandTotal ?: 0.0))
        var payments = 0.0
        // Payment amounts are summed; with no payments, or a sum of zero, the paid row is hidden.
        paid?.payments?.forEach { payments += it.amount }
        if (payments > 0) text(InvoiceR.id.templatePaid, amount(payments))
        else show(rootLayout.findViewById(InvoiceR.id.templateInvoicePaidLayout), false)
        // The previous balance is the edited invoice's adjustment; sample renders have none
        val previousBalance = if (invoice.show_previous_balance == 1 && !isSample()) InvoiceState.adjustment else 0.0
        if (invoice.show_previous_balance == 1 && !isSample()) text(InvoiceR.id.templatePreviousBalance, amount(previousBalance))
        else show(rootLayout.findViewById(InvoiceR.id.templatePreviousBalanceLayout), false)
        text(InvoiceR.id.templateDueBelance, amount((paid?.due ?: 0.0) + previousBalance))
        // An estimate has no payments and no balance due
        if (invoice.invoiceType == 2) {
            show(rootLayout.findViewById(InvoiceR.id.templateInvoicePaidLayout), false)
            show(rootLayout.findViewById(InvoiceR.id.templateInvoiceDueLayout), false)
        }
    }

    /** A signature drawn in this session (InvoiceState bitmap) wins over the stored one. */
    private fun assignSignatures() {
        val signature = rootLayout.findViewById<ImageView>(InvoiceR.id.templateSignatureImage)
        val clientSignature = rootLayout.findViewById<ImageView>(InvoiceR.id.templatesClientsSignature)
        // Sample renders ignore the session bitmaps and fall back to the invoice's stored
        // signatures.
        val bitmap = if (isSample()) null else InvoiceState.signatureBitmap
        val clientBitmap = if (isSample()) null else InvoiceState.clientSignatureBitmap
        when {
            bitmap != null -> signature.setImageBitmap(bitmap)
            // A stored value that is null, empty or exactly "SignatureUrl" counts as no signature,
            // and the whole signature block is hidden.
            !invoice.signature.isNullOrEmpty() && invoice.signature != "SignatureUrl" -> signature.loadImage(invoice.signature!!)
            else -> show(rootLayout.findViewById(InvoiceR.id.templatesSignatureLayout), false)
        }
        when {
            clientBitmap != null -> clientSignature.setImageBitmap(clientBitmap)
            !invoice.clientSignature.isNullOrEmpty() && invoice.clientSignature != "SignatureUrl" -> clientSignature.loadImage(invoice.clientSignature!!)
            else -> show(rootLayout.findViewById(InvoiceR.id.templatesClientsSignatureLayout), false)
        }
    }

    private fun measuredHeight(view: View): Int {
        // Gone views take no space. Others are measured at the exact inner width with unbounded
        // height, so wrapped text reports its full height, and margins are added because they also
        // use page space.
        if (view.visibility == GONE) return 0
        view.measure(MeasureSpec.makeMeasureSpec(innerWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val params = view.layoutParams as MarginLayoutParams
        return view.measuredHeight + params.topMargin + params.bottomMargin
    }

    /**
     * A null item list is treated as empty.
     */
    private fun items(): ArrayList<ClassInvoiceItem> = invoice.item ?: arrayListOf()

    /** Shows the rows startRange until end with the template's row layout. */
    private fun bindRows(end: Int) {
        endRange = end
        // The page's slice is copied into a new list, so the adapter does not hold a view into
        // invoice.item. A range that is empty or reversed gives no rows.
        val rows = if (startRange < end) ArrayList(items().subList(startRange, end)) else ArrayList()
        centerAdapter = InvoiceItemAdapter2(context, activity, rows, widthFactor, innerWidth(), startRange, templateId)
        centerRecyclerView.adapter = centerAdapter
        // An empty slice hides both the table and its header.
        show(centerRecyclerView, rows.isNotEmpty())
        show(centerHeaderLayout, rows.isNotEmpty())
    }

    /**
     * Places as many rows from startRange as fit below the header, measuring each row with the
     * adapter's own row view, and returns the exclusive end index. A page with items left always
     * takes at least one row, so paging always advances.
     */
    fun setData(): Int {
        val all = items()
        // Usable height is the scaled page height minus its vertical padding. The header counts
        // zero on pages after the first, because it is gone there.
        val pageHeight = mainLayout.layoutParams.height - mainLayout.paddingTop - mainLayout.paddingBottom
        var available = pageHeight - measuredHeight(headerLayout) - measuredHeight(bottomBorder)
        var end = startRange
        if (startRange < all.size) {
            // The margin and table header are charged only when items remain, so a page past the
            // last item keeps that space for footers.
            available -= measuredHeight(centerMarginLayout) + measuredHeight(centerHeaderLayout)
            // A throwaway adapter binds each row into a real view holder, so measuring uses the
            // same layout and text as the shown rows; it is released after the loop.
            val estimator = InvoiceItemAdapter2(context, activity, ArrayList(all.subList(startRange, all.size)), widthFactor, innerWidth(), startRange, templateId)
            var position = 0
            while (end < all.size) {
                val holder = estimator.onCreateViewHolder(centerRecyclerView, 0)
                estimator.onBindViewHolder(holder, position)
                val rowHeight = measuredHeight(holder.itemView)
                // Rows stop at the first one that does not fit, except that the first row on a
                // page is always taken, which can make available negative. Example: available 300
                // with rows of 120 each gives two rows and 60 left.
                if (rowHeight > available && end > startRange) break
                available -= rowHeight
                end++
                position++
            }
            estimator.release()
        }
        bindRows(end)
        // Whatever is left, even a negative amount, is the budget setFooterVisibility draws from;
        // a negative budget fits no footer.
        remainingHeight = available
        return end
    }

    /** Replays a split recorded by setData on another template: rows startRange until end. */
    fun setDataNew(end: Int) {
        // The end is clamped into startRange up to the item count, so a split recorded for a
        // different list can only shorten or empty this page. remainingHeight is not updated, so
        // replays should use setFooterVisibilityNew.
        bindRows(maxOf(startRange, minOf(end, items().size)))
    }

    /**
     * Tries footer block 1 (totals), 2 (terms, greeting, signatures) or 3 (bank details) in the
     * space left on the page; a block that does not fit is hidden. Returns [shown] for 1 and 2 and
     * [shown, rows shown on this page] for 3.
     */
    fun setFooterVisibility(block: Int): ArrayList<Boolean> {
        // Any block number other than 1 and 2 means the bank footer.
        val footer = when (block) {
            1 -> footerLayout
            2 -> footerLayout1
            else -> footerLayout2
        }
        val enabled = block != 3 || invoice.show_bank_details == 1
        // The footer is made visible before measuring because measuredHeight counts a gone view as
        // zero.
        show(footer, enabled)
        val height = measuredHeight(footer)
        // Example: with remainingHeight 200, totals of 150 fit and leave 50, then terms of 80 do
        // not fit and are hidden.
        val fits = enabled && height <= remainingHeight
        if (fits) remainingHeight -= height else show(footer, false)
        val result = arrayListOf(fits)
        // The second flag records whether this page shows any rows, so a replay can restore the
        // table.
        if (block == 3) result.add(endRange > startRange)
        return result
    }

    /** Replays the footer states recorded by setFooterVisibility. */
    fun setFooterVisibilityNew(footer: Boolean, footer1: Boolean, footer2: Boolean, recycler: Boolean) {
        show(footerLayout, footer)
        show(footerLayout1, footer1)
        show(footerLayout2, footer2 && invoice.show_bank_details == 1)
        // The table stays shown if the recorded flag says so or if this page's own range has rows.
        val rows = recycler || endRange > startRange
        show(centerRecyclerView, rows)
        show(centerHeaderLayout, rows)
    }

    /** A page without rows shows no table header. */
    fun checkIfNoItem() {
        // This also hides the margin above the table, which setData only leaves out of its height
        // count.
        if (endRange <= startRange) {
            show(centerHeaderLayout, false)
            show(centerRecyclerView, false)
            show(centerMarginLayout, false)
        }
    }

    /** Item images picked so far, by item id. */
    fun itemImageAssignment(uris: HashMap<Int, Uri>) {
        // Passes the images to the current adapter; before the first bindRows there is no adapter
        // and nothing happens.
        centerAdapter?.updateItemImages(uris)
    }

    fun itemImageAssignment(uri: Uri, itemId: Int) {
        centerAdapter?.setItemImage(uri, itemId)
    }

    /** Drops the rows before the screen closes. */
    fun clearVariables() {
        // The adapter is detached from the list before it is released, so the list never holds a
        // released adapter.
        centerRecyclerView.adapter = null
        centerAdapter?.release()
        centerAdapter = null
        // The factors return to their initial zero; resizeInvoiceLayoutHeight1 computes new ones
        // from the design size if it runs again.
        widthFactor = 0f
        heightFactor = 0f
    }
}
