/*
 * Builds an on-screen receipt for one payment. The constructor inflates one of two templates by
 * templateId, looks up every child view and wires the signature and logo click handlers.
 * assignInvoiceData then fills those views from the invoice, its company and customer, and the
 * payment. resizeInvoiceLayoutHeight1 sets the main layout to width height1 and height height1 ×
 * 1.414, then scales every nested margin and fixed size by the same factors. hidePlaceHolders and
 * showPlaceHolders work as a pair, sharing three flags so that only the editing aids that were
 * hidden get restored.
 */
package com.garrorex.invoicemaker.layout

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.garrorex.invoicemaker.classes.ClassInvoice
import com.garrorex.invoicemaker.classes.ClassPayments
import com.garrorex.invoicemaker.customDialogs.LogoDialog
import com.garrorex.invoicemaker.customDialogs.SignatureDialog
import com.invoice.maker.generator.R

import app.common.ServerMessages
import app.invoice.ui.InvoiceUtils
import app.util.loadImage
import app.util.tintBackground
import app.util.toDateString

/** Custom view for receipt: inflates layout by [templateId], binds invoice/company/client data to views, resizes to A4 proportions. */
class CustomReceiptView(var activity1: Activity, context1: Context, height1: Int, invoice: ClassInvoice, templateId: Int, paymentObj: ClassPayments) : LinearLayout(context1) {

    /**
     * A value of 1 selects receipt_layout_two and the red payment tint; any other value selects
     * first_reciept_layout and black.
     */
    var templateId = 0
    var invoice: ClassInvoice
    /**
     * Used as the target width by resizeInvoiceLayoutHeight1; clear() sets it to 0 before init
     * assigns the constructor value.
     */
    private var height1 = 0
    private var contextActivity: Context
    private var paymentObj: ClassPayments
    private var rootLayout: View
    private var mainLayout: LinearLayout
    private var logoPlaceHolder: RelativeLayout
    private var logoEditLayout: RelativeLayout
    private var logoEditIcon: ImageView
    private var signatureImageView: ImageView
    private var signatureImageViewLayout: RelativeLayout
    private var signatureImageViewPlaceHolder: RelativeLayout
    private var dateView: TextView
    private var companyNameView: TextView
    private var companyEmailView: TextView
    private var companyNumberView: TextView
    private var clientEmailView: TextView
    private var clientNameView: TextView
    private var amountInWordsView: TextView
    private var paymentAmountView: TextView
    private var companyLogoView: ImageView
    var invoiceNumber: TextView
    private var paymentMethod1: ImageView
    private var paymentMethod2: ImageView
    private var paymentMethod3: ImageView
    private var paymentMethod4: ImageView
    private var paymentMethod5: ImageView
    private var paymentMethod6: ImageView
    private var balanceDue: TextView
    /**
     * Target size divided by the measured size, set by resizeInvoiceLayoutHeight1 and read by
     * recursiveResizing; 0 until a resize runs.
     */
    private var widthFactor = 0f
    private var heightFactor = 0f
    /**
     * Each flag records that hidePlaceHolders turned a visible view GONE, so showPlaceHolders
     * brings back only those views.
     */
    private var hideSignaturePlaceHolder = false
    private var hideEditIcon = false
    private var hideLogoPlaceHolder = false
    lateinit var logo: ImageView
    /**
     * Created once in init and reused by both the logo click handler and showLogoDialog.
     */
    private var logoDialog: LogoDialog? = null
    /**
     * Returns true only when all three permissions are granted; if any one is missing, the click
     * handler requests all three again.
     */
    private fun checkPermissionCamReadWrite(): Boolean {
        val result =
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        val result1 =
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val cameraResult = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && cameraResult == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Places the currency symbol by currencyFormat, e.g. with symbol "$" and value "12.50": 0
     * gives "$ 12.50", 1 gives "12.50 $", 2 gives "$12.50", and any other value gives "12.50$".
     */
    private fun currencySymbol(value: String): String {
        return when (invoice.currencyFormat) {
            0 -> invoice.currency!!.symbol + " " + value
            1 -> "$value ${invoice.currency!!.symbol}"
            2 -> invoice.currency!!.symbol + value
            else -> value + invoice.currency!!.symbol
        }
    }

    /** Scales all child sizes and margins recursively by width/height factors for A4 resize. */
    private fun recursiveResizing(parent: ViewGroup) {
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            // Assumes every child's layout params are MarginLayoutParams; horizontal margins scale
            // by widthFactor and vertical ones by heightFactor, and toInt truncates, so a 15px
            // margin at factor 0.5 becomes 7.
            val layoutParams = child.layoutParams as MarginLayoutParams
            layoutParams.marginStart = (layoutParams.marginStart * widthFactor).toInt()
            layoutParams.topMargin = (layoutParams.topMargin * heightFactor).toInt()
            layoutParams.marginEnd = (layoutParams.marginEnd * widthFactor).toInt()
            layoutParams.bottomMargin = (layoutParams.bottomMargin * heightFactor).toInt()
            // Reassigning the params makes the view request a new layout with the scaled margins.
            child.layoutParams = layoutParams
            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so only fixed sizes are
            // scaled, e.g. a 200px width at factor 0.5 becomes 100.
            if (child.layoutParams.width >= 0) {
                child.layoutParams.width = (child.layoutParams.width * widthFactor).toInt()
            }
            if (child.layoutParams.height >= 0) {
                child.layoutParams.height = (child.layoutParams.height * heightFactor).toInt()
            }
            // Recursion goes only into RelativeLayout and LinearLayout, so children of other
            // ViewGroup types keep their sizes.
            if (child is RelativeLayout) {
                if (child.childCount > 0) recursiveResizing(child)
            } else if (child is LinearLayout) {
                if (child.childCount > 0) recursiveResizing(child)
            }
        }
    }

    /** Requests read/write/camera permissions for logo capture. */
    private fun requestPermissionCamera() {
        // The result arrives in the activity's onRequestPermissionsResult under this request code;
        // the click handler does not show the dialog after granting by itself.
        ActivityCompat.requestPermissions(
            activity1, arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ), READ_WRITE_CAMERA_PERMISSION_REQUEST_CODE
        )
    }

    /** Binds company, client, payment and invoice data to receipt views (logo, amounts, dates, payment method). */
    fun assignInvoiceData() {
        // An empty logo string shows the placeholder and hides the edit icon; otherwise the stored
        // logo is loaded and the edit icon shown.
        companyLogoView.background = null
        val company = invoice.company
        if (company!!.logo!! != "") {
            loadImage(companyLogoView, company.logo!!)
            logoEditIcon.visibility = VISIBLE
            logoPlaceHolder.visibility = GONE
        } else {
            logoPlaceHolder.visibility = VISIBLE
            logoEditIcon.visibility = GONE
            companyLogoView.setBackgroundColor(0)
        }
        InvoiceUtils.setup(context)
        companyNameView.text = company.name.toString()
        paymentAmountView.text =
            currencySymbol(ServerMessages.formatDecimal(paymentObj.amount)) + "/-"
        // toLong drops any fractional part of the amount, so only whole units are spelled out.
        amountInWordsView.text =
            InvoiceUtils.amountInWords(context, paymentObj.amount.toLong())
        companyEmailView.text = company.email.toString()
        companyNumberView.text = company.phoneNum.toString()
        val customer = invoice.customer
        clientNameView.text = customer!!.name.toString()
        clientEmailView.text = customer.email.toString()
        invoiceNumber.text = invoice.number
        val invoicePayment = invoice.paid
        // Shows the invoice's paid grand total, not this payment's amount; both use the same
        // symbol placement and the "/-" suffix.
        balanceDue.text =
            currencySymbol(ServerMessages.formatDecimal(invoicePayment!!.grandTotal)) + "/-"
        val colorTint = if (templateId == 1) R.color.receipt_two_red else R.color.black
        // The first matching branch wins, so at most one icon is tinted; each branch accepts
        // either the localized method label or its digit, and a method matching none tints
        // nothing.
        when {
            paymentObj.method!!.contains(context.getString(R.string.str_payment_cash)) || paymentObj.method!!.contains("1") -> tintBackground(
                paymentMethod1,
                colorTint
            )
            paymentObj.method!!.contains(context.getString(R.string.str_payment_check)) || paymentObj.method!!.contains("2") -> tintBackground(
                paymentMethod2,
                colorTint
            )
            paymentObj.method!!.contains(context.getString(R.string.str_payment_bank_transfer)) || paymentObj.method!!.contains("3") -> tintBackground(
                paymentMethod3,
                colorTint
            )
            paymentObj.method!!.contains(context.getString(R.string.str_payment_credit_card)) || paymentObj.method!!.contains("4") -> tintBackground(
                paymentMethod4,
                colorTint
            )
            paymentObj.method!!.contains(context.getString(R.string.str_payment_paypal)) || paymentObj.method!!.contains("5") -> tintBackground(
                paymentMethod5,
                colorTint
            )
            paymentObj.method!!.contains(context.getString(R.string.str_other)) || paymentObj.method!!.contains("6") -> tintBackground(
                paymentMethod6,
                colorTint
            )
        }
        // The date comes from the payment, not the invoice.
        dateView.text = toDateString(paymentObj.date)
    }
    /**
     * Mirrors the non-empty logo branch of assignInvoiceData but shows the image straight from the
     * URI without changing invoice.company.logo.
     */
    fun assignLogoFromCaptureImage(imageUri: Uri) {
        logoPlaceHolder.visibility = GONE
        logoEditIcon.visibility = VISIBLE
        companyLogoView.setImageURI(imageUri)
    }

    /** Sets signature bitmap on view and hides placeholder. */
    fun assignSignature(bitmap: Bitmap) {
        // Clearing the background leaves only the bitmap visible in the signature view.
        signatureImageView.background = null
        signatureImageView.setImageBitmap(bitmap)
        signatureImageViewPlaceHolder.visibility = GONE
    }

    /**
     * Resets the target width and both scale factors to 0; init calls this before assigning the
     * constructor's height1.
     */
    fun clear() {
        height1 = 0
        widthFactor = 0f
        heightFactor = 0f
    }

    /**
     * Only views that are visible are hidden and flagged, so a second call in a row leaves the
     * flags from the first call intact.
     */
    fun hidePlaceHolders() {
        if (signatureImageViewPlaceHolder.visibility == VISIBLE) {
            hideSignaturePlaceHolder = true
            signatureImageViewPlaceHolder.visibility = GONE
        }
        if (logoEditIcon.visibility == VISIBLE) {
            hideEditIcon = true
            logoEditIcon.visibility = GONE
        }
        if (logoPlaceHolder.visibility == VISIBLE) {
            hideLogoPlaceHolder = true
            logoPlaceHolder.visibility = GONE
        }
    }

    /** Computes A4 ratio, sets main layout size and recursively resizes children by factors. */
    fun resizeInvoiceLayoutHeight1() {
        // Reads the measured size, so it must run after the layout pass. Example: height1 = 1000
        // gives a working height of 1414; with a measured 500×700 layout, widthFactor is 2.0 and
        // heightFactor is about 2.02.
        val viewWidth = mainLayout.width
        val viewHeight = mainLayout.height
        val workingWidth = height1
        val workingHeight = (workingWidth * A4_HEIGHT_WIDTH_RATIO).toInt()
        val layoutParams = mainLayout.layoutParams
        // Without layout params only the factors and child scaling change, and the main layout
        // keeps its size.
        if (layoutParams != null) {
            layoutParams.width = workingWidth
            layoutParams.height = workingHeight
        }
        mainLayout.layoutParams = layoutParams
        widthFactor = workingWidth.toFloat() / viewWidth
        heightFactor = workingHeight.toFloat() / viewHeight
        recursiveResizing(mainLayout)
    }

    /**
     * Shows the dialog without the permission check that the logo click handler performs.
     */
    fun showLogoDialog() {
        if (logoDialog != null) logoDialog!!.show()
    }

    /**
     * Each flag is cleared as its view is restored, so calling this again before another
     * hidePlaceHolders changes nothing.
     */
    fun showPlaceHolders() {
        if (hideSignaturePlaceHolder) {
            hideSignaturePlaceHolder = false
            signatureImageViewPlaceHolder.visibility = VISIBLE
        }
        if (hideEditIcon) {
            hideEditIcon = false
            logoEditIcon.visibility = VISIBLE
        }
        if (hideLogoPlaceHolder) {
            hideLogoPlaceHolder = false
            logoPlaceHolder.visibility = VISIBLE
        }
    }

    companion object {
        /**
         * The A4 page ratio of 297 mm by 210 mm, about the square root of 2.
         */
        private const val A4_HEIGHT_WIDTH_RATIO = 1.414f
        /**
         * Exposed as a static field so the activity's permission result handler can match this
         * request code.
         */
        @JvmStatic
        val READ_WRITE_CAMERA_PERMISSION_REQUEST_CODE = 20022
    }

    init {
        // Runs first, so the size fields start from 0 before the constructor values overwrite
        // them.
        clear()
        this.templateId = templateId
        this.invoice = invoice
        this.height1 = height1
        // The view's own context, which is context1 passed to LinearLayout.
        this.contextActivity = context
        this.paymentObj = paymentObj
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot true, inflate returns this view itself, and the lookups below search
        // the inflated template under it.
        rootLayout = if (this.templateId == 1) {
            inflater.inflate(R.layout.receipt_layout_two, this, true)
        } else {
            inflater.inflate(R.layout.first_reciept_layout, this, true)
        }
        // Both templates must define every id looked up here, since each view is stored in a
        // non-null property.
        mainLayout =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateInvoiceLayout)
        logoPlaceHolder =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateLogoPlaceHolder)
        logoEditLayout =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateLogoEdit)
        logoEditIcon =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateLogoEditIcon)
        signatureImageView =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateSignatureImage)
        signatureImageViewLayout =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateSignatureImageLayout)
        signatureImageViewPlaceHolder =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateSignaturePlaceHolder)
        dateView = rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateDate)
        companyNameView =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateCompanyName)
        companyEmailView =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateCompanyEmail)
        companyNumberView =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateCompanyPhoneNumber)
        clientEmailView =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateClientEmail)
        clientNameView =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateClientName)
        amountInWordsView =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateAmountInWords)
        paymentAmountView =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplatePaymentAmount)
        companyLogoView =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateLogoImageView)
        invoiceNumber =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.templateInvoiceNumber)
        paymentMethod1 =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateMethod1)
        paymentMethod2 =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateMethod2)
        paymentMethod3 =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateMethod3)
        paymentMethod4 =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateMethod4)
        paymentMethod5 =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateMethod5)
        paymentMethod6 =
            rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateMethod6)
        balanceDue = rootLayout.findViewById(com.garrorex.invoicemaker.R.id.receiptTemplateDueAmount)
        // A new SignatureDialog is built on every tap, unlike the single reused LogoDialog.
        signatureImageViewLayout.setOnClickListener { SignatureDialog(activity1).show() }
        logoDialog = LogoDialog(activity1, context1)
        // Shows the logo dialog only once camera and storage permissions are all granted;
        // otherwise it requests them and leaves the dialog closed.
        logoEditLayout.setOnClickListener {
            val checkPermission = checkPermissionCamReadWrite()
            if (checkPermission) {
                if (logoDialog != null) logoDialog!!.show()
            } else {
                requestPermissionCamera()
            }
        }
    }
}
