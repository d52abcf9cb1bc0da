/*
 * Builds one printable page of a client statement: it inflates a fixed statement layout into
 * itself, fills it with company, client and balance details, and places as many payment rows as
 * are estimated to fit. Row heights are estimated by filling an off-screen copy of the row layout
 * and measuring its text views. The code needs this order: construct, then
 * resizeInvoiceLayoutHeight1 once the page has been laid out, then resizeEstimatedLayout, then
 * setData, then setFooterVisibility. Each step reads values the step before it stored: the scale
 * factors, the resized sizes, and the height the rows use.
 */
package com.garrorex.invoicemaker.layout

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garrorex.invoicemaker.classes.ClientStatement
import com.garrorex.invoicemaker.classes.StatementPayment
import com.garrorex.invoicemaker.customDialogs.SignatureDialog
import com.invoice.maker.generator.R
import com.garrorex.invoicemaker.R as InvoiceR

import app.invoice.adapter.StatementPaymentAdapter
import app.util.EditTextUtils
import app.util.loadImage
import app.util.setVisible
import app.common.ServerMessages

import java.util.Calendar
import java.util.Date

/**
 * The view is built only in code, from the statement, the row index where this page starts and the
 * layout mode values.
 */
@SuppressLint("ViewConstructor")
class CustomStatementView(context: Context, var activity: Activity, height1: Int, pageType: Int, private var statement: ClientStatement, startRange: Int, templateId: Int, isTab1: Int) : LinearLayout(context){

    /**
     * Keeps the constructor context, which is handed to the row adapter and its layout manager in
     * setData.
     */
    var context1: Context = context
    /**
     * Target page width in pixels. The page height is derived from it in
     * resizeInvoiceLayoutHeight1.
     */
    private var height1 = 0
    var templateId = 0
    /**
     * Index in statement.statementPayments of the first row shown on this page.
     */
    private var startRange = 0

    private var rootLayout: View
    private var mainLayout: ViewGroup
    private var centerMarinAboveRecyclerViewLayout: LinearLayout
    private var bottomBorder: RelativeLayout
    var centerRecyclerView: RecyclerView
    var headerLayout: RelativeLayout
    private var centerHeaderLayout: LinearLayout
    var footerLayout: RelativeLayout

    private var companyLogo: ImageView
    private var companyName: TextView
    private var companyTagLine: TextView
    private var companyBuildingAddress: TextView
    private var companyPhoneNumber: TextView

    private var customerName: TextView
    private var customerBuildingAddress: TextView
    private var customerCity: TextView
    private var customerEmail: TextView
    private var customerPhoneNumber: TextView
    private var customerCountry: TextView

    private var statementDate: TextView
    private var previousBalance: TextView
    private var credits: TextView
    private var totalBalanceDue: TextView
    private var currentBalance: TextView
    private var bottomText: TextView
    private var signatureView: ImageView
    private var signaturePlaceHolder: RelativeLayout
    private var signatureLayout: RelativeLayout
    private var clientSignatureView: ImageView
    private var clientSignaturePlaceHolder: RelativeLayout
    private var clientSignatureLayout: RelativeLayout


    /**
     * Scale factors from the inflated size to the target page size. They stay 0 until
     * resizeInvoiceLayoutHeight1 runs, and the resize methods multiply by them.
     */
    private var widthFactor: Float=0f
    private var heightFactor: Float=0f


    private var templateRowId = 0
    private var pageType=1 // 1: header and items, 2: items only, otherwise neither
    /**
     * Set to false by assignSignature once a signature is shown, so placeHoldersVisibility stops
     * toggling that placeholder.
     */
    private var clientSignaturePlaceHolderVisibility = true
    private var signaturePlaceHolderVisibility = true
    /**
     * Picks the fraction of free height used in setData and setFooterVisibility. Only 0, 1 and 2
     * are handled; with pageType 1, any other value gives 0.
     */
    private var isTab1 = 0
    /**
     * Set only by setData when no row was placed. clear does not reset it.
     */
    private var lastPageCheck=false
    private var centerAdapter: StatementPaymentAdapter? = null
    /**
     * Estimated pixel height of the rows setData placed. setFooterVisibility reads it to find the
     * space left below them.
     */
    private var recyclerViewHeightAfterItems = 0f

    // Off-screen row layout used to estimate item heights
    private lateinit var estimatedStDate:TextView
    private lateinit var estimatedStInvoiceNumber:TextView
    private lateinit var estimatedDescription:TextView
    private lateinit var estimatedCharges:TextView
    private lateinit var estimatedCredits:TextView
    private lateinit var estimatedLineTotal:TextView
    private lateinit var estimatedSubLayout:View
    private lateinit var estimatedLinearLayout:LinearLayout


    /**
     * The constructor parameters shadow the fields, so each value is copied here explicitly. clear
     * runs before the copies so the copies win.
     */
    init{
        this.activity = activity
        this.pageType=1
        clientSignaturePlaceHolderVisibility=true
        signaturePlaceHolderVisibility=true
        this.isTab1 = isTab1
        context1 = context
        clear()
        this.templateId = templateId
        templateRowId = 0
        this.startRange = startRange
        this.statement = statement
        this.height1 = height1
        // Inflating with attachToRoot true adds the page layout as children of this view, and the
        // call returns this view itself.
        rootLayout = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.statement_one, this, true)
        // The row template that initializeEstimatedLayout inflates, so it must be set before that
        // call.
        templateRowId = R.layout.statement_one_rv
        mainLayout = rootLayout.findViewById(InvoiceR.id.statementLayout)
        centerMarinAboveRecyclerViewLayout = rootLayout.findViewById(InvoiceR.id.centerMarinAboveRecyclerView)
        bottomBorder = rootLayout.findViewById(InvoiceR.id.statementBottomBorder)
        centerRecyclerView = rootLayout.findViewById(InvoiceR.id.centerRecyclerView)
        headerLayout = rootLayout.findViewById(InvoiceR.id.headerLayout)
        centerHeaderLayout = rootLayout.findViewById(InvoiceR.id.centerHeader)
        footerLayout = rootLayout.findViewById(InvoiceR.id.footerLayout)

        companyLogo = rootLayout.findViewById(InvoiceR.id.companyLogo)
        companyName = rootLayout.findViewById(InvoiceR.id.statementCompanyName)
        companyTagLine = rootLayout.findViewById(InvoiceR.id.statementCompanyTagline)
        companyBuildingAddress = rootLayout.findViewById(InvoiceR.id.statementCompanyAddress)
        companyPhoneNumber = rootLayout.findViewById(InvoiceR.id.statementCompanyPhoneNumber)


        customerName = rootLayout.findViewById(InvoiceR.id.statementClientName)
        customerBuildingAddress = rootLayout.findViewById(InvoiceR.id.statementClientBuildingAddress)
        customerCity = rootLayout.findViewById(InvoiceR.id.statementClientCity)
        customerEmail = rootLayout.findViewById(InvoiceR.id.statementClientEmail)
        customerPhoneNumber = rootLayout.findViewById(InvoiceR.id.statementClientPhoneNumber)
        customerCountry = rootLayout.findViewById(InvoiceR.id.statementClientCountry)

        statementDate=rootLayout.findViewById(InvoiceR.id.statementDate)
        previousBalance=rootLayout.findViewById(InvoiceR.id.statementPreviousBalance)
        credits=rootLayout.findViewById(InvoiceR.id.statementCredits)
        totalBalanceDue=rootLayout.findViewById(InvoiceR.id.statementBalanceDue)
        currentBalance=rootLayout.findViewById(InvoiceR.id.statementCurrentBalance)
        bottomText=rootLayout.findViewById(InvoiceR.id.statementBottomText)
        signatureView= rootLayout.findViewById(InvoiceR.id.statementSignatureView)
        signaturePlaceHolder= rootLayout.findViewById(InvoiceR.id.statementSignaturePlaceHolder)
        signatureLayout= rootLayout.findViewById(InvoiceR.id.statementSignatureLayout)
        clientSignatureView=rootLayout.findViewById(InvoiceR.id.statementClientSignatureView)
        clientSignatureLayout=rootLayout.findViewById(InvoiceR.id.statementClientSignatureLayout)
        clientSignaturePlaceHolder=rootLayout.findViewById(InvoiceR.id.statementClientSignaturePlaceHolder)



        // assignSignature recognises the same two numbers, 12121 and 12131, to route a bitmap to
        // the company or the client signature view.
        signatureLayout.setOnClickListener { SignatureDialog(this.activity, 12121).show() }
        clientSignatureLayout.setOnClickListener { SignatureDialog(this.activity, 12131).show() }
        initializeEstimatedLayout()
        // pageType is assigned last because clear reset it to 1 earlier in this block.
        this.pageType = pageType
        changePageType(pageType)
    }

    /**
     * Mode 1 shows the top header, the column header and the rows. Mode 2 hides only the top
     * header. Any other value hides all three.
     */
    private fun changePageType(pageType: Int) {
        if (pageType == 1) {
            setVisible(headerLayout, true)
            setVisible(centerHeaderLayout, true)
            setVisible(centerRecyclerView, true)
        } else if (pageType == 2) {
            setVisible(headerLayout, false)
            setVisible(centerHeaderLayout, true)
            setVisible(centerRecyclerView, true)
        } else {
            setVisible(headerLayout, false)
            setVisible(centerHeaderLayout, false)
            setVisible(centerRecyclerView, false)
        }
    }
    /**
     * Fills the off-screen row with the same text a real row would show, so the measured line
     * counts match what will be drawn.
     */
    private fun getEstimatedHeight(feature: StatementPayment): Int{
        EditTextUtils.setDateText(estimatedStDate, feature.paymentDate)
        estimatedStInvoiceNumber.text = feature.invoiceNumber
        estimatedDescription.text = feature.description
        // Amounts are written as the currency symbol, a space and the raw value, for example "$
        // 12.5".
        var finalValue = statement.currency.symbol + " " + feature.charges
        estimatedCharges.text = finalValue
        finalValue = statement.currency.symbol + " " + feature.credits
        estimatedCredits.text = finalValue
        finalValue = statement.currency.symbol + " " + feature.lineTotal
        estimatedLineTotal.text = finalValue
        return getTotalWidgetHeight(feature)
    }

    /**
     * The row is inflated against this view but not attached. It gets layout params to read widths
     * from and is never drawn.
     */
    private fun initializeEstimatedLayout() {

        estimatedSubLayout = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(templateRowId, this, false)
        estimatedLinearLayout = estimatedSubLayout.findViewById(InvoiceR.id.mainLayout1)

        estimatedStDate=estimatedSubLayout.findViewById(InvoiceR.id.stPaymentDate)
        estimatedStInvoiceNumber = estimatedSubLayout.findViewById(InvoiceR.id.stInvoiceNo)
        estimatedCharges=estimatedSubLayout.findViewById(InvoiceR.id.stPaymentCharges)
        estimatedCredits =estimatedSubLayout.findViewById(InvoiceR.id.stPaymentCredit)
        estimatedLineTotal=estimatedSubLayout.findViewById(InvoiceR.id.stPaymentLineTotal)
        estimatedDescription = estimatedSubLayout.findViewById(InvoiceR.id.stPaymentDescription)
    }
    /**
     * Returns the tallest text column of the filled row in pixels. Each column counts top and
     * bottom padding plus lines times line height.
     */
    private fun getTotalWidgetHeight(feature: StatementPayment): Int {
        // An unspecified height lets each text view report all of its wrapped lines.
        val heightMeasure = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

        // Fixed columns are measured with their layout width as an unspecified hint, so long text
        // grows to more lines instead of being clipped.
        estimatedStDate.measure(MeasureSpec.makeMeasureSpec(estimatedStDate.layoutParams.width, MeasureSpec.UNSPECIFIED), heightMeasure)
        estimatedStInvoiceNumber.measure(MeasureSpec.makeMeasureSpec(estimatedStInvoiceNumber.layoutParams.width, MeasureSpec.UNSPECIFIED), heightMeasure)
        estimatedCharges.measure(MeasureSpec.makeMeasureSpec(estimatedCharges.layoutParams.width, MeasureSpec.UNSPECIFIED), heightMeasure)
        estimatedCredits.measure(MeasureSpec.makeMeasureSpec(estimatedCredits.layoutParams.width, MeasureSpec.UNSPECIFIED), heightMeasure)
        estimatedLineTotal.measure(MeasureSpec.makeMeasureSpec(estimatedLineTotal.layoutParams.width, MeasureSpec.UNSPECIFIED), heightMeasure)

        // The description takes whatever width the other columns leave
        var childLineDescriptionWidth = estimatedLinearLayout.layoutParams.width
        for (j in 0 until estimatedLinearLayout.childCount) {
            if (estimatedLinearLayout.getChildAt(j).id != InvoiceR.id.itemDescriptionWhole) childLineDescriptionWidth -= estimatedLinearLayout.getChildAt(j).layoutParams.width
        }

        // AT_MOST caps the description at the remaining width, so long descriptions wrap and raise
        // lineCount.
        estimatedDescription.measure(MeasureSpec.makeMeasureSpec(childLineDescriptionWidth, MeasureSpec.AT_MOST), heightMeasure)
        // The date column starts the maximum without its padding.
        var maxHeight = estimatedStDate.lineCount * estimatedStDate.lineHeight
        // An empty description still counts 0.6 of its line height. A non-empty one uses padding
        // plus its full lines. For example, 3 lines of 40 px with padding 8 and 8 gives 136.
        var isDescriptionHeightMax = (estimatedDescription.lineCount * estimatedDescription.lineHeight * 0.6f).toInt()
        if (feature.description != "") isDescriptionHeightMax = (estimatedDescription.paddingTop + estimatedDescription.paddingBottom + (estimatedDescription.lineCount * estimatedDescription.lineHeight))
        if (isDescriptionHeightMax > maxHeight) {
            maxHeight = isDescriptionHeightMax
        }
        // Each remaining column replaces the maximum only when it is taller. For example, an
        // invoice number of 1 line of 40 px plus 16 px padding gives 56, which loses to 136.
        if (estimatedStInvoiceNumber.paddingTop + estimatedStInvoiceNumber.paddingBottom + (estimatedStInvoiceNumber.lineCount * estimatedStInvoiceNumber.lineHeight)  > maxHeight) {
            maxHeight = (estimatedStInvoiceNumber.paddingTop + estimatedStInvoiceNumber.paddingBottom + (estimatedStInvoiceNumber.lineCount * estimatedStInvoiceNumber.lineHeight)  )
        }
        if ((estimatedCharges.paddingTop  + estimatedCharges.paddingBottom  + ( estimatedCharges.lineCount * estimatedCharges.lineHeight) ) > maxHeight) {
            maxHeight = (estimatedCharges.paddingTop  + estimatedCharges.paddingBottom  + ( estimatedCharges.lineCount * estimatedCharges.lineHeight) )
        }
        if ((estimatedCredits.paddingTop + estimatedCredits.paddingBottom  + ( estimatedCredits.lineCount * estimatedCredits.lineHeight) ) > maxHeight) {
            maxHeight = (estimatedCredits.paddingTop + estimatedCredits.paddingBottom  + ( estimatedCredits.lineCount * estimatedCredits.lineHeight) )
        }
        if ((estimatedLineTotal.paddingTop  + estimatedLineTotal.paddingBottom + ( estimatedLineTotal.lineCount * estimatedLineTotal.lineHeight)) > maxHeight) {
            maxHeight = (estimatedLineTotal.paddingTop  + estimatedLineTotal.paddingBottom + ( estimatedLineTotal.lineCount * estimatedLineTotal.lineHeight))
        }
        return maxHeight

    }

    /**
     * Scales every descendant's margins, and its fixed width and height, by the factors. It is not
     * idempotent: a second call scales everything again.
     */
    private fun recursiveResizing(mainLayout: ViewGroup) {
        for (i in 0 until mainLayout.childCount) {
            val child = mainLayout.getChildAt(i)
            // Every child in the tree must carry MarginLayoutParams, or this cast throws. Children
            // of LinearLayout and RelativeLayout do.
            val marginLayoutParams = child.layoutParams as MarginLayoutParams
            // For example, with a widthFactor of 1.5, a start margin of 20 becomes 30. The result
            // is truncated toward zero.
            marginLayoutParams.marginStart = (marginLayoutParams.marginStart * widthFactor).toInt()
            marginLayoutParams.topMargin = (marginLayoutParams.topMargin * heightFactor).toInt()
            marginLayoutParams.bottomMargin = (marginLayoutParams.bottomMargin * heightFactor).toInt()
            marginLayoutParams.marginEnd = (marginLayoutParams.marginEnd * widthFactor).toInt()
            child.layoutParams = marginLayoutParams
            // Negative values are the MATCH_PARENT and WRAP_CONTENT constants, so they are left
            // unscaled.
            if (child.layoutParams.width >= 0) {
                child.layoutParams.width = (child.layoutParams.width * widthFactor).toInt()
            }
            if (child.layoutParams.height >= 0) {
                child.layoutParams.height = (child.layoutParams.height * heightFactor).toInt()
            } else {
                // The rows' minimum height is scaled on a header page. On other pages it is
                // dropped to 0.
                if (child.id == InvoiceR.id.centerRecyclerView) if (pageType == 1) child.minimumHeight = (child.minimumHeight * heightFactor).toInt() else child.minimumHeight = 0
            }
            // Only RelativeLayout and LinearLayout children with children of their own are
            // descended into.
            if (child is RelativeLayout) {
                if (child.childCount > 0) {
                    recursiveResizing(child)
                }
            } else if (child is LinearLayout) {
                if (child.childCount > 0) {
                    recursiveResizing(child)
                }
            }
        }
    }
    /**
     * Every company and client field read with !! must be non-null, or a NullPointerException is
     * thrown.
     */
    fun assignInvoiceData(){
        companyLogo.background=null
        loadImage(companyLogo, statement.company.logo!!)
        companyName.text=statement.company.name.toString()
        companyTagLine.text=statement.company.tagLine.toString()

        // Builds "building, city(postal)". For example, "12 Main St", "Springfield" and "5000"
        // give "12 Main St, Springfield(5000)". An empty part is skipped, but the ", " and the
        // parentheses stay attached to the parts that follow.
        var address=""
        if(statement.company.buildingAddress!! != "") address+=statement.company.buildingAddress!!
        if(statement.company.city!! != "") address+=", "+statement.company.city!!
        if(statement.company.postalCode!! != "") address+="("+statement.company.postalCode+")"
        EditTextUtils.setTwoPartText(companyBuildingAddress,address,statement.company.country!!)

        EditTextUtils.setTwoPartText(companyPhoneNumber,statement.company.phoneNum!!,statement.company.email!!)

        EditTextUtils.setOptionalText(customerName,statement.client.name!!)
        EditTextUtils.setOptionalText(customerBuildingAddress,statement.client.buildingAddress!!)
        EditTextUtils.setTwoPartText(customerCity,statement.client.city!!,statement.client.postalCode!!)
        EditTextUtils.setOptionalText(customerEmail,statement.client.email!!)
        EditTextUtils.setOptionalText(customerPhoneNumber,statement.client.phoneNum!!)
        EditTextUtils.setOptionalText(customerCountry,statement.client.country!!)

        // The date shown is the current device date, not a date taken from the statement.
        val calendar: Calendar = Calendar.getInstance()
        val today: Date = calendar.time
        EditTextUtils.setDateText(statementDate,today)
        EditTextUtils.setAmountText(previousBalance,statement.previousBalance,statement.currency.symbol,0)
        EditTextUtils.setAmountText(credits,statement.credits,statement.currency.symbol,0)
        EditTextUtils.setAmountText(totalBalanceDue,statement.totalDueBalance,statement.currency.symbol,0)
        // Current balance shows the same totalDueBalance as the balance due.
        EditTextUtils.setAmountText(currentBalance,statement.totalDueBalance,statement.currency.symbol,0)
        // The closing sentence is two string resources around the symbol and the total formatted
        // by ServerMessages.formatDecimal.
        val bottomTextString = context.getString(R.string.str_statement_bottom_text1)+" "+statement.currency.symbol+ServerMessages.formatDecimal(statement.totalDueBalance)+" "+context.getString(R.string.str_statement_bottom_text2)
        bottomText.text=bottomTextString
    }
    /**
     * Tag 12121 targets the company signature and 12131 the client signature. Any other tag is
     * ignored.
     */
    fun assignSignature(bitmap: Bitmap, tag: Int) {
        if (tag == 12121) {
            signatureView.background = null
            signatureView.setImageBitmap(bitmap)
            signaturePlaceHolder.visibility=GONE
            signaturePlaceHolderVisibility = false
        } else if (tag == 12131) {
            clientSignatureView.background = null
            clientSignatureView.setImageBitmap(bitmap)
            clientSignaturePlaceHolder.visibility=GONE
            clientSignaturePlaceHolderVisibility = false
        }
    }

    /**
     * Resets size, scale, page and range state. lastPageCheck and recyclerViewHeightAfterItems are
     * not touched.
     */
    fun clear() {
        height1=0
        widthFactor=0f
        heightFactor=0f
        pageType=1
        startRange=0
    }

    /**
     * Matches the off-screen row to the resized row area. This needs widthFactor from
     * resizeInvoiceLayoutHeight1 and must run before setData, so estimates use final widths.
     */
    fun resizeEstimatedLayout() {
        estimatedLinearLayout.layoutParams.width=centerRecyclerView.layoutParams.width
        for(i in 0 until estimatedLinearLayout.childCount){
            // A child is skipped only when it both has the id itemDescriptionWhole and is a
            // RelativeLayout. Every other child is scaled.
            if(estimatedLinearLayout.getChildAt(i).id!= InvoiceR.id.itemDescriptionWhole || estimatedLinearLayout.getChildAt(i) !is RelativeLayout ) estimatedLinearLayout.getChildAt(i).layoutParams.width=(estimatedLinearLayout.getChildAt(i).layoutParams.width*widthFactor).toInt()
        }
    }

    /**
     * Needs mainLayout to have been laid out already, because its current width and height are the
     * divisors of the scale factors.
     */
    fun resizeInvoiceLayoutHeight1() {

        val mainLayoutWidth = mainLayout.width
        val mainLayoutHeight = mainLayout.height
        // The height is the width times 1.414, the A4 page ratio. For example, a height1 of 1000
        // gives 1414.
        val heightA4=((this.height1 * 1.414f).toInt())


        val params = mainLayout.layoutParams
        params?.width = this.height1
        params?.height = heightA4
        mainLayout.layoutParams = params

        // For example, a laid-out size of 500 by 700 with a height1 of 1000 gives factors 2.0 and
        // 1414/700, about 2.02.
        widthFactor = this.height1.toFloat() / mainLayoutWidth
        heightFactor = heightA4.toFloat() / mainLayoutHeight

        recursiveResizing(mainLayout)
    }
    /**
     * Decides which payments go on this page, attaches an adapter for them, and returns the end
     * index. The end index is larger than the payment count exactly when no row was placed.
     */
    fun setData():Int{

        var numberOfElements=0
        var calculateHeight=0f

        var heightDouble: Float

        // The free height runs from the rows' top to the bottom border. All three handled isTab1
        // values compute it the same way.
        if(pageType==1){
            heightDouble= when (isTab1) {
                1 -> {
                    (mainLayout.layoutParams.height - centerRecyclerView.y - bottomBorder.layoutParams.height )
                }
                0 -> {
                    (mainLayout.layoutParams.height - centerRecyclerView.y - bottomBorder.layoutParams.height )
                }
                2 -> {
                    (mainLayout.layoutParams.height - centerRecyclerView.y - bottomBorder.layoutParams.height )
                }
                else->{
                    0f
                }
            }
        }
        else{
            heightDouble=(mainLayout.layoutParams.height - centerRecyclerView.y - bottomBorder.layoutParams.height )
        }

        // Counting starts at this page's first row.
        var i=startRange
        if(pageType==1){
            // Only part of the free height is used: 0.75, 0.9 or 0.65 by isTab1 on a header page,
            // and 0.95 on other pages.
            heightDouble= when (isTab1) {
                1 -> {
                    heightDouble*0.75f
                }
                0 -> {
                    heightDouble*0.9f
                }
                2 -> {
                    heightDouble*0.65f
                }
                else->{
                    0f
                }
            }
        }
        else{
            heightDouble=heightDouble*0.95f
        }


        // Each estimated row height is enlarged by 1.8 and truncated. For example, with 1000 px
        // free and rows estimated at 100, each row adds 180. Five rows reach 900, the sixth would
        // reach 1080, so five rows are placed.
        while(calculateHeight<heightDouble && i<statement.statementPayments.size){
            calculateHeight+=(getEstimatedHeight(statement.statementPayments[i])*1.8).toInt()
            if(calculateHeight<heightDouble){
                // Keeps only the height of the rows that fit, so the row that overflowed is not
                // counted.
                recyclerViewHeightAfterItems=calculateHeight
                numberOfElements++
            }
            else{
                break
            }

            i++
        }

        var endRange = startRange + numberOfElements
        // When nothing fits, the end is pushed past the list, so the branch below treats this page
        // as the last one.
        if(numberOfElements<1){
            endRange = startRange + statement.statementPayments.size+5
        }
        // Rows are attached only when at least one fits, since any fitting row keeps endRange
        // within the list size.
        if(endRange<=statement.statementPayments.size&&startRange<statement.statementPayments.size){

            // The sublist is copied into a new ArrayList, so the adapter holds its own list.
            centerAdapter = StatementPaymentAdapter(context1, activity,ArrayList(statement.statementPayments.subList(startRange,endRange)),widthFactor, centerRecyclerView.layoutParams.width,templateId,statement.currency )
            centerRecyclerView.layoutManager = LinearLayoutManager(context1)
            centerRecyclerView.adapter = centerAdapter
        }
        else{
            // endRange is raised again, so the returned value ends up far above the payment count.
            lastPageCheck=true
            endRange+=statement.statementPayments.size+5
        }
        return endRange
    }
    /**
     * Uses the row height stored by setData, so it must run after setData. It returns true when
     * the footer is shown.
     */
    fun setFooterVisibility():Boolean{
        val reqHeight: Float

        if(pageType==1){
            reqHeight= when (isTab1) {
                1 -> {
                    // The space left below the rows is scaled by a fraction that depends on
                    // isTab1, and for isTab1 1 or 0 also on whether templateId is 2 or 3.
                    if(templateId==2 || templateId==3)
                        (mainLayout.layoutParams.height -(centerMarinAboveRecyclerViewLayout.y+centerMarinAboveRecyclerViewLayout.layoutParams.height+centerHeaderLayout.layoutParams.height+recyclerViewHeightAfterItems+bottomBorder.layoutParams.height)) *0.7f
                    else
                        (mainLayout.layoutParams.height -(centerMarinAboveRecyclerViewLayout.y+centerMarinAboveRecyclerViewLayout.layoutParams.height+centerHeaderLayout.layoutParams.height+recyclerViewHeightAfterItems+bottomBorder.layoutParams.height)) *0.75f
                }
                0 -> {
                    if(templateId==2 || templateId==3)
                        (mainLayout.layoutParams.height -(centerMarinAboveRecyclerViewLayout.y+centerMarinAboveRecyclerViewLayout.layoutParams.height+centerHeaderLayout.layoutParams.height+recyclerViewHeightAfterItems+bottomBorder.layoutParams.height)) *0.85f
                    else
                        (mainLayout.layoutParams.height -(centerMarinAboveRecyclerViewLayout.y+centerMarinAboveRecyclerViewLayout.layoutParams.height+centerHeaderLayout.layoutParams.height+recyclerViewHeightAfterItems+bottomBorder.layoutParams.height)) *0.9f
                }
                2 -> {
                    (mainLayout.layoutParams.height -(centerMarinAboveRecyclerViewLayout.y+centerMarinAboveRecyclerViewLayout.layoutParams.height+centerHeaderLayout.layoutParams.height+recyclerViewHeightAfterItems+bottomBorder.layoutParams.height)) *0.6f
                }
                else->{
                    0f
                }
            }
        }
        else{
            // Pages without the top header use the full remaining space, with no scaling.
            reqHeight=mainLayout.layoutParams.height -(centerMarinAboveRecyclerViewLayout.y+centerMarinAboveRecyclerViewLayout.layoutParams.height+centerHeaderLayout.layoutParams.height+recyclerViewHeightAfterItems+bottomBorder.layoutParams.height)
        }

        var finalCheck = false
        // The footer is hidden when the scaled remaining space is no more than its height. For
        // example, 400 px times 0.9 is 360, which is more than a 300 px footer, so the footer is
        // shown.
        if (reqHeight <= footerLayout.layoutParams.height) {
            finalCheck = true
        }
        setVisible(footerLayout, !finalCheck)
        // Only pages without the top header change the rows. On a last page, the rows and column
        // header stay visible only when the footer is hidden.
        if(pageType!=1){
            if(!lastPageCheck) {
                setVisible(centerRecyclerView, true)
                setVisible(centerHeaderLayout, true)
            }
            else{
                setVisible(centerRecyclerView, finalCheck)
                setVisible(centerHeaderLayout, finalCheck)
            }
        }

        return !finalCheck
    }
    /**
     * A placeholder is shown or hidden only while its signature has not been assigned. Once a
     * signature is set, its placeholder stays gone.
     */
    fun placeHoldersVisibility(visibility:Boolean) {
        if (signaturePlaceHolderVisibility) { setVisible(signaturePlaceHolder, visibility) }
        if (clientSignaturePlaceHolderVisibility) { setVisible(clientSignaturePlaceHolder, visibility) }
    }

}
