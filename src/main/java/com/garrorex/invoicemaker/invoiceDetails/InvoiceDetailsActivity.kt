/*
 * Draws the shared InvoiceState draft into rows and sends each row tap to a picker screen or
 * dialog. Whatever comes back is written into InvoiceState and followed by refresh, which
 * recomputes the totals before redrawing. The pickers' lists come from loadList, which reads Room
 * in local mode or, when signed in, checks connectivity and makes a Retrofit call, then converts
 * the reply and opens the picker with the list. Row taps and Back share one debounce mark.
 * onActivityResult adds work only for a changed company, the estimate-to-invoice step and
 * Preview's result.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.bankdetail.HistoryFragment
import app.common.AppMode
import app.common.AppUtils
import app.common.InvoiceState
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.invoice.ui.BannerAdManager
import app.network.ApiService
import app.network.NetworkModule
import app.util.flipForRtl
import com.garrorex.invoicemaker.Preview
import com.garrorex.invoicemaker.R.id as Id
import com.garrorex.invoicemaker.classes.ClassBankDetail
import com.garrorex.invoicemaker.classes.ClassClient
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.classes.ClassTax
import com.garrorex.invoicemaker.classes.ClassTerm
import com.garrorex.invoicemaker.customDialogs.AddGreetingDialog
import com.garrorex.invoicemaker.customDialogs.InvoiceNumberDialog
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroStock
import com.invoice.maker.generator.R
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The invoice / estimate editor. It shows the draft held in InvoiceState (filled by MainScreen for a
 * new document, or by the history list for a saved one); every row opens the screen that edits
 * that part, and the rows are read again whenever one of them returns. Preview saves, prints and
 * shares. Lists the sub-screens pick from (companies, clients, terms, taxes, bank details, saved
 * items) are read from the local database in guest mode and from the server when signed in.
 */
class InvoiceDetailsActivity : AppCompatActivity() {

    /**
     * One mark serves every debounced row tap and Back, so a tap right after another, on any row,
     * is ignored for click_time ms.
     */
    private var lastClickTime: Long = 0
    private var loaderDialog: LoaderDialog? = null
    /**
     * Stays null in read-only mode, which is why the lifecycle calls below use ?. on it.
     */
    private var bannerAd: BannerAdManager? = null
    /**
     * Created in onCreate before any click listener can fire, so the loaders below use it without
     * a null check.
     */
    private lateinit var apiService: ApiService
    /**
     * Shows the day, the abbreviated month name in the device's language and a four-digit year;
     * used only for the date row.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

    /**
     * Distinct codes let onActivityResult tell the screens apart. Only company, items, stock and
     * preview results get extra handling there; every other result just leads to refresh.
     */
    companion object {
        const val REQUEST_COMPANY = 9001
        const val REQUEST_CLIENT = 9002
        const val REQUEST_CURRENCY = 9003
        const val REQUEST_CURRENCY_FORMAT = 9004
        const val REQUEST_ITEMS = 9005
        const val REQUEST_TAXES = 9006
        const val REQUEST_DISCOUNT = 9007
        const val REQUEST_PAYMENTS = 9008
        const val REQUEST_TERMS = 9009
        const val REQUEST_SIGNATURE = 9010
        const val REQUEST_BANK_DETAILS = 9011
        const val REQUEST_MANAGE_STOCK = 9012
        const val REQUEST_PREVIEW = 9013
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_details)
        AppUtils.logFirebaseEvent(getString(R.string.event_invoice_details_actv_s_view), applicationContext)
        loaderDialog = LoaderDialog(this)
        apiService = NetworkModule.getClient().create(ApiService::class.java)
        flipForRtl(findViewById<ImageView>(Id.invoiceDetailsBackImage))

        // A read-only document gets no banner and no separator, and bannerAd stays null.
        if (InvoiceState.readOnly) {
            findViewById<RelativeLayout>(Id.invoiceDetailsAdaptiveBannerAdContainerLayout).visibility = View.GONE
            findViewById<View>(Id.invoiceDetailsSeparator).visibility = View.GONE
        } else {
            bannerAd = BannerAdManager(this, this, AppUtils.adUnitId2)
            bannerAd!!.loadBanner(findViewById<FrameLayout>(Id.invoiceDetailsAdaptiveBannerAdContainer))
        }

        // Done, Save changes and Share all open Preview; this screen saves nothing itself.
        onClick(Id.invoiceDetailsBack) { closeEditor() }
        onClick(Id.invoiceDetailsDone) { openPreview() }
        onClick(Id.invoiceDetailsSaveChanges) { openPreview() }
        onClick(Id.invoiceDetailsShare) { openPreview() }

        onEditClick(Id.invoiceDetailsFrom) { openCompanies() }
        // Rows whose lists belong to a company go through withCompany, so they need a stored
        // company first.
        onEditClick(Id.invoiceDetailsBillTo) { withCompany { openClients() } }
        onEditClick(Id.invoiceDetailsNumber) { openNumberDialog() }
        onEditClick(Id.invoiceDetailsDate) { openDatePicker() }
        onEditClick(Id.invoiceDetailsCurrency) {
            val intent = Intent(this, CurrencyInvoiceActivity::class.java)
            // The extra tells the currency screen that it was opened from this editor.
            intent.putExtra(AppUtils.activityTypeCurrencyKey, AppUtils.invoiceDetailsCurrencyKey)
            startActivityForResult(intent, REQUEST_CURRENCY)
        }
        onEditClick(Id.invoiceDetailsCurrencyFormat) {
            startActivityForResult(Intent(this, CurrencyFormatInvoiceActivity::class.java), REQUEST_CURRENCY_FORMAT)
        }
        onEditClick(Id.invoiceDetailsAddItems) { withCompany { openItems() } }
        onEditClick(Id.invoiceDetailsAddTax) { withCompany { openTaxes() } }
        onEditClick(Id.invoiceDetailsAddDiscount) {
            startActivityForResult(Intent(this, AddDiscountActivity::class.java), REQUEST_DISCOUNT)
        }
        onEditClick(Id.invoiceDetailsAddShipping) { openShippingDialog() }
        onEditClick(Id.invoiceDetailsPaid) {
            startActivityForResult(Intent(this, PaymentsInvoiceActivity::class.java), REQUEST_PAYMENTS)
        }
        onEditClick(Id.invoiceDetailsTerms) { withCompany { openTerms() } }
        onEditClick(Id.invoiceDetailsSignature) { openSignature(AppUtils.typeOne) }
        onEditClick(Id.invoiceDetailsClientSignature) { openSignature(AppUtils.typeTwo) }
        onEditClick(Id.invoiceDetailsBankDetail) { withCompany { openBankDetails() } }
        onEditClick(Id.invoiceDetailsAddGreeting) { openGreetingDialog() }
        onEditClick(Id.invoiceDetailsMakeInvoice) { makeInvoiceFromEstimate() }

        refresh()

        // The toggles write straight into InvoiceState; they are attached after the first refresh
        // so that showing the stored value does not count as a change.
        findViewById<Switch>(Id.invoiceDetailsBankDetailSwitch).setOnCheckedChangeListener(BankDetailsToggleListener)
        findViewById<Switch>(Id.invoiceDetailsPreviousBalanceSwitch).setOnCheckedChangeListener(SettingToggleListener)
        findViewById<Switch>(Id.invoiceDetailsShowNationalTaxNumberSwitch).setOnCheckedChangeListener(NationalTaxNumberToggleListener)
        // Writes status directly without calling refresh; in this screen, only the switch itself
        // shows status.
        findViewById<Switch>(Id.invoiceDetailsMarkAsPaid).setOnCheckedChangeListener { _, checked ->
            InvoiceState.status = checked
        }
    }

    // region rows

    /** Shows every row from the draft; totals are recomputed by InvoiceState first. */
    private fun refresh() {
        val estimate = InvoiceState.isEstimate()
        // "edit" marks a document that is already saved; it decides whether the Save changes and
        // Make invoice rows below are shown.
        val editing = InvoiceState.mode == "edit"
        // Both totals are recomputed before any row reads payment, so the amounts shown match the
        // current draft.
        InvoiceState.calculateItemsTotal()
        InvoiceState.recalculateTotal()

        text(Id.invoiceDetailsHeading, getString(if (estimate) R.string.str_invoice_details_estimate else R.string.str_invoice_details_invoice))
        // orEmpty then ifEmpty shows the prompt both when there is no company and when the
        // company's name is empty.
        text(Id.invoiceDetailsFromText, InvoiceState.company?.name.orEmpty().ifEmpty { getString(R.string.str_select_your_company) })
        text(Id.invoiceDetailsBillToText, InvoiceState.customer?.name.orEmpty().ifEmpty { getString(R.string.str_invoice_details_select_client) })
        text(Id.invoiceDetailsNumberText, InvoiceState.invoiceNumber.orEmpty())
        text(Id.invoiceDetailsDateText, InvoiceState.invoiceDate?.let { dateFormat.format(it) } ?: "")
        val currency = InvoiceState.currency
        text(Id.invoiceDetailsCurrencyText, if (currency != null) currency.code + " (" + currency.symbol + ")" else "")
        // Shows a zero amount in the chosen format as a sample, not a stored value.
        text(Id.invoiceDetailsCurrencyFormatText, money(0.0))

        val items = InvoiceState.items ?: arrayListOf()
        var count = 0
        for (item in items) count += item.count
        // Worked example: two lines with counts 3 and 1 read "2 items (4), " plus the total. With
        // no lines, only "0 items" shows and payment is not read.
        text(Id.invoiceDetailsAddItemsText, items.size.toString() + " " + getString(R.string.str_items) +
                if (items.isEmpty()) "" else " (" + count + "), " + money(InvoiceState.payment!!.total))

        val discount = InvoiceState.discount
        // A missing or non-positive discount shows "no discount". Type 1 is a percentage; any
        // other type is a fixed amount in the currency format.
        text(Id.invoiceDetailsDiscountText, when {
            discount == null || discount.value <= 0 -> getString(R.string.str_no_discount)
            discount.type == 1 -> ServerMessages.formatDecimal(discount.value) + " %"
            else -> money(discount.value)
        })

        val taxes = InvoiceState.taxes ?: arrayListOf()
        // Only three tax names fit. With four taxes, the first three are named and the summary
        // still says 4; slots without a tax are hidden.
        val taxNames = arrayOf(Id.invoiceDetailsName9Tax1, Id.invoiceDetailsName9Tax2, Id.invoiceDetailsName9Tax3)
        for (i in taxNames.indices) {
            val view = findViewById<TextView>(taxNames[i])
            if (i < taxes.size) {
                view.visibility = View.VISIBLE
                // A tax without a percentage is shown as 0 %.
                view.text = taxes[i].title.orEmpty() + " (" + ServerMessages.formatDecimal(taxes[i].percentage ?: 0.0) + " %)"
            } else {
                view.visibility = View.GONE
            }
        }
        text(Id.invoiceDetailsTax, if (taxes.isEmpty()) getString(R.string.str_invoice_details_no_tax)
                else taxes.size.toString() + " " + getString(R.string.str_invoice_details_taxes))

        // Shipping shows as a cost only when both the editor flag and the shipping record's own
        // status are 1.
        text(Id.invoiceDetailsShipping, if (InvoiceState.shippingEnabled == 1 && InvoiceState.shipping.shipping_status == 1)
            money(InvoiceState.shipping.shippingCost) else getString(R.string.str_invoice_details_no_shipping))

        val payment = InvoiceState.payment!!
        var paid = 0.0
        // Paid is the sum of the recorded payments, while due and grandTotal come from payment as
        // computed above.
        for (p in payment.payments) paid += p.amount
        text(Id.invoiceDetailsPaidText, money(paid))
        // Any due above 0 shows the due heading; 0 or an overpayment shows the paid one.
        text(Id.invoiceDetailsDueBannerHeading, getString(if (payment.due > 0) R.string.str_total_due_simple else R.string.str_paid))
        text(Id.invoiceDetailsTotalDue, money(payment.due) + " / " + money(payment.grandTotal))

        text(Id.invoiceDetailsTermsText, InvoiceState.term?.title.orEmpty().ifEmpty { getString(R.string.str_terms_please) })
        // hasSignature accepts a drawn bitmap, a stored id or a file path, so a signature from any
        // source counts as present.
        text(Id.invoiceDetailsSignatureText, getString(if (hasSignature(InvoiceState.signature, InvoiceState.signatureId, InvoiceState.signatureBitmap))
            R.string.str_signature_edit_preview else R.string.str_signature_add_preview))
        text(Id.invoiceDetailsClientSignatureText, getString(if (hasSignature(InvoiceState.clientSignature, InvoiceState.clientSignatureId, InvoiceState.clientSignatureBitmap))
            R.string.str_signature_edit_preview else R.string.str_signature_add_preview))
        text(Id.invoiceDetailsBankDetailText, InvoiceState.bankDetails?.bankName.orEmpty().ifEmpty { getString(R.string.str_bank_details_capital) })
        text(Id.invoiceDetailsGreeting, InvoiceState.greeting)

        // On the first call no listener is attached yet. Later calls reach the listeners only when
        // the stored value differs from the switch, because a Switch notifies only on an actual
        // change.
        findViewById<Switch>(Id.invoiceDetailsBankDetailSwitch).isChecked = InvoiceState.showBankDetails == 1
        findViewById<Switch>(Id.invoiceDetailsPreviousBalanceSwitch).isChecked = InvoiceState.showPreviousBalance == 1
        findViewById<Switch>(Id.invoiceDetailsShowNationalTaxNumberSwitch).isChecked = InvoiceState.showNationalTaxNumber == 1
        // Comparing with true also treats a null status as unpaid.
        findViewById<Switch>(Id.invoiceDetailsMarkAsPaid).isChecked = InvoiceState.status == true

        // Payments, paid state and the client signature belong to invoices; an estimate that is
        // already saved can be turned into an invoice.
        show(Id.invoiceDetailsPaid, !estimate)
        show(Id.invoiceDetailsMarkAsPaidLayout, !estimate)
        // Make invoice appears only for a saved estimate; an estimate still being added cannot be
        // converted.
        show(Id.invoiceDetailsMakeInvoice, estimate && editing)
        show(Id.invoiceDetailsSaveChanges, editing)
    }

    private fun hasSignature(path: String?, id: Int, bitmap: android.graphics.Bitmap?): Boolean =
        bitmap != null || id != 0 || !path.isNullOrEmpty()

    /** An amount in the chosen currency format (the order CurrencyFormatInvoiceActivity lists them). */
    private fun money(value: Double): String {
        val symbol = InvoiceState.currency?.symbol ?: ""
        val number = ServerMessages.formatDecimal(value)
        // Worked example with symbol "$" and amount text N: format 1 gives "N $", 2 gives "$N", 3
        // gives "N$", and 0 or any other value gives "$ N". With no currency the symbol is empty.
        return when (InvoiceState.currencyFormat) {
            1 -> "$number $symbol"
            2 -> "$symbol$number"
            3 -> "$number$symbol"
            else -> "$symbol $number"
        }
    }

    private fun text(id: Int, value: String?) {
        findViewById<TextView>(id).text = value
    }

    private fun show(id: Int, visible: Boolean) {
        findViewById<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Debounced click, like the sub-screens (click_time). */
    private fun onClick(id: Int, action: () -> Unit) {
        findViewById<View>(id).setOnClickListener {
            // Unlike SignIn's check, a tap exactly click_time ms later passes here, since the
            // comparison is strictly greater.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                action()
            }
        }
    }

    /** A row that changes the draft. */
    private fun onEditClick(id: Int, action: () -> Unit) {
        onClick(id, action)
    }

    private fun withCompany(action: () -> Unit) {
        // A company with id 0 is not stored yet and counts as none. The requested screen does not
        // open; the company list opens instead, and the user must tap the row again after
        // choosing.
        if (InvoiceState.company == null || InvoiceState.company!!.id == 0) {
            Toast.makeText(this, getString(R.string.str_no_company_selected), Toast.LENGTH_SHORT).show()
            openCompanies()
        } else {
            action()
        }
    }

    // endregion

    // region lists for the pickers

    private fun showLoader() {
        loaderDialog?.showDialog()
    }

    private fun hideLoader() {
        loaderDialog?.dismissDialog()
    }

    private fun requestBody(withCompany: Boolean): String {
        // user_id is stored as a string: "42" becomes 42, while a missing or non-numeric value
        // becomes 0.
        val userId = Paper.book().read<String>(AppUtils.userIdKey, "0")!!.toIntOrNull() ?: 0
        // Worked example: user 42 with company 7 gives {"token":"…","user_id":42,"company_id":7}.
        // The company id uses !!, which withCompany guarantees for the callers that pass true.
        return "{\"token\":\"" + AppUtils.apiToken + "\",\"user_id\":" + userId +
                (if (withCompany) ",\"company_id\":" + InvoiceState.company!!.id else "") + "}"
    }

    /**
     * Both plain and prefixed codes count as a list answer: "200", "116", or any code ending in
     * "_200" or "_116". A null code fails.
     */
    private fun isListCode(code: String?): Boolean = code == "200" || code == "116" || (code?.endsWith("_200") == true) || (code?.endsWith("_116") == true)

    /**
     * Reads a list from Room (guest mode) or from the server (signed in) and hands it to open.
     * convert returns null for a reply that is not a list answer.
     */
    private fun <T, B> loadList(
        title: String,
        local: () -> List<T>,
        remote: () -> Call<B>,
        convert: (B) -> List<T>?,
        open: (ArrayList<T>) -> Unit
    ) {
        // Local mode reads Room directly and opens the picker without a loader. Any exception from
        // the query or from the open step becomes a toast.
        if (AppMode.isLocal()) {
            try {
                open(ArrayList(local()))
            } catch (exp: Exception) {
                Toast.makeText(this, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
            }
            return
        }
        // The loader goes up before the connectivity check and comes down on every path:
        // unreachable, response or failure.
        showLoader()
        ServerMessages.checkConnectivity(this, title) { status ->
            if (status != AppUtils.serverAvailableKey) {
                hideLoader()
            } else {
                // remote() runs only after the check, so the request body reads InvoiceState at
                // that moment.
                remote().enqueue(object : Callback<B> {
                    override fun onResponse(call: Call<B>, response: Response<B>) {
                        hideLoader()
                        val body = response.body()
                        // An HTTP error, an empty body and a reply that convert rejects all end in
                        // the same errorUnsuccessful report.
                        val list = if (response.isSuccessful && body != null) convert(body) else null
                        if (list != null) {
                            // Copied into an ArrayList, which Intent.putExtra carries as a
                            // Serializable in the pickers below.
                            open(ArrayList(list))
                        } else {
                            ServerMessages.reportError(AppUtils.errorUnsuccessful, this@InvoiceDetailsActivity, title)
                        }
                    }

                    override fun onFailure(call: Call<B>, t: Throwable) {
                        hideLoader()
                        ServerMessages.reportError(AppUtils.errorFailure, this@InvoiceDetailsActivity, title, t.message)
                    }
                })
            }
        }
    }

    private fun openCompanies() {
        // Only the server list is filtered by status and converted; the Room list is passed as
        // read.
        loadList<ClassCompany, com.garrorex.invoicemaker.retrofitModel.RetroCompanyList>(
            "invoice_details_companies",
            { AppDatabaseProvider.getDatabase(this).companyDao().getAll() },
            { apiService.listCompanies(requestBody(false)) },
            { if (isListCode(it.resposeCode)) it.responseData.orEmpty().filter { c -> c.cmStatus == 1 }.map { c -> ClassCompany(c) } else null }
        ) { companies ->
            val intent = Intent(this, CompaniesInvoiceActivity::class.java)
            intent.putExtra("CompaniesArray", companies)
            startActivityForResult(intent, REQUEST_COMPANY)
        }
    }

    private fun openClients() {
        loadList<ClassClient, com.garrorex.invoicemaker.retrofitModel.RetroClientList>(
            "invoice_details_clients",
            { AppDatabaseProvider.getDatabase(this).clientDao().getClientsByCompany(InvoiceState.company!!.id) },
            { apiService.listClients(requestBody(true)) },
            { if (isListCode(it.resposeCode)) it.responseData.orEmpty().filter { c -> c.clientStatus == 1 }.map { c -> ClassClient(c) } else null }
        ) { clients ->
            val intent = Intent(this, ClientsInvoiceActivity::class.java)
            intent.putExtra("ClientsArray", clients)
            startActivityForResult(intent, REQUEST_CLIENT)
        }
    }

    private fun openTerms() {
        loadList<ClassTerm, com.garrorex.invoicemaker.retrofitModel.RetroTermList>(
            "invoice_details_terms",
            { AppDatabaseProvider.getDatabase(this).termDao().getTermsByCompany(InvoiceState.company!!.id) },
            { apiService.listTerms(requestBody(true)) },
            { if (isListCode(it.resposeCode)) it.responseData.orEmpty().filter { t -> t.termStatus == 1 }.map { t -> ClassTerm(t) } else null }
        ) { terms ->
            val intent = Intent(this, TermsInvoiceActivity::class.java)
            intent.putExtra("TermsArray", terms)
            startActivityForResult(intent, REQUEST_TERMS)
        }
    }

    private fun openTaxes() {
        loadList<ClassTax, com.garrorex.invoicemaker.retrofitModel.RetroTaxList>(
            "invoice_details_taxes",
            { AppDatabaseProvider.getDatabase(this).taxDao().getTaxesByCompanyId(InvoiceState.company!!.id) },
            { apiService.listTaxes(requestBody(true)) },
            { if (isListCode(it.resposeCode)) it.responseData.orEmpty().filter { t -> t.taxStatus == 1 }.map { t -> ClassTax(t) } else null }
        ) { taxes ->
            val selected = ArrayList<Int>()
            // Only ids travel for the taxes already on the draft; the full tax list goes
            // separately.
            for (tax in InvoiceState.taxes ?: arrayListOf()) selected.add(tax.id)
            val intent = Intent(this, TaxesInvoiceActivity::class.java)
            intent.putExtra("TaxArray", taxes)
            intent.putExtra("SelectedTaxArray", selected)
            intent.putExtra("ActivityType", "invoicetaxes")
            startActivityForResult(intent, REQUEST_TAXES)
        }
    }

    private fun openBankDetails() {
        loadList<ClassBankDetail, com.garrorex.invoicemaker.retrofitModel.RetroBankDetailsList>(
            "invoice_details_bank_details",
            { AppDatabaseProvider.getDatabase(this).bankDetailDao().getByCompany(InvoiceState.company!!.id) },
            { apiService.listBankDetails(requestBody(true)) },
            {
                // onEach calls setIdVariable on each kept entry and returns the same list, so the
                // bank details go to the picker without conversion.
                if (isListCode(it.resposeCode)) it.responseData.orEmpty().filter { b -> b.bankStatus == 1 }
                    .onEach { b -> b.setIdVariable() } else null
            }
        ) { banks ->
            val intent = Intent(this, BankDetailListInvoiceActivity::class.java)
            intent.putExtra(AppUtils.bankDetailArrayKey, banks)
            startActivityForResult(intent, REQUEST_BANK_DETAILS)
        }
    }

    /** The saved items of the company go to the stock tab through AppUtils.invoiceItems. */
    private fun openItems() {
        loadList<ClassInvoiceItem, com.garrorex.invoicemaker.retrofitModel.RetroItemList>(
            "invoice_details_items",
            { AppDatabaseProvider.getDatabase(this).itemDao().getItemsByCompany(InvoiceState.company!!.id) },
            { apiService.listItems(requestBody(true)) },
            {
                // Each server item is turned into a ClassInvoiceItem tied to the current company
                // id.
                if (isListCode(it.resposeCode)) it.responseData.orEmpty().filter { i -> i.itemStatus == 1 }
                    .map { i -> ClassInvoiceItem(i, InvoiceState.company!!.id) } else null
            }
        ) { items ->
            AppUtils.invoiceItems = items
            // The list travels through AppUtils.invoiceItems instead of an extra; onActivityResult
            // clears it on RESULT_OK.
            startActivityForResult(Intent(this, ItemsInvoiceActivity::class.java), REQUEST_ITEMS)
        }
    }

    // endregion

    // region dialogs and small screens

    private fun openNumberDialog() {
        val dialog = InvoiceNumberDialog(this)
        dialog.clickListener = object : InvoiceNumberDialog.ClickListener {
            override fun getInvoiceNumber(num: String) {
                InvoiceState.invoiceNumber = num
                refresh()
            }
        }
        // show() comes first because a Dialog runs onCreate and builds its views on the first
        // show, so the number can only be set afterwards.
        dialog.show()
        dialog.setInvoiceNumber(InvoiceState.invoiceNumber.orEmpty())
    }

    private fun openGreetingDialog() {
        val dialog = AddGreetingDialog(this)
        dialog.clickListener = object : AddGreetingDialog.ClickListener {
            override fun getGreetingMessage(greetingMessage: String) {
                InvoiceState.greeting = greetingMessage
                refresh()
            }
        }
        // Same order as the number dialog: the message is set after show() has created the views.
        dialog.show()
        dialog.setGreetingMessage(InvoiceState.greeting)
    }

    private fun openDatePicker() {
        val calendar = Calendar.getInstance()
        // The picker opens on the draft's date, or on today when there is none.
        InvoiceState.invoiceDate?.let { calendar.time = it }
        DatePickerDialog(this, { _, year, month, day ->
            val picked = Calendar.getInstance()
            // picked starts at the current moment, so the stored date keeps today's time of day.
            // DatePickerDialog's month is 0-based, like Calendar's.
            picked.set(year, month, day)
            InvoiceState.invoiceDate = picked.time
            refresh()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    /** Shipping has no screen of its own: a cost typed here, an empty or 0 cost turns it off. */
    private fun openShippingDialog() {
        val input = EditText(this)
        // Allows digits and a decimal point only. There is no sign key, so a negative cost cannot
        // be typed.
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        if (InvoiceState.shippingEnabled == 1 && InvoiceState.shipping.shippingCost > 0) {
            input.setText(InvoiceState.shipping.shippingCost.toString())
        }
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.str_invoice_details_shipping))
            .setView(input)
            .setPositiveButton(getString(R.string.str_ok)) { dialog, _ ->
                val cost = input.text.toString().trim().toDoubleOrNull() ?: 0.0
                if (cost > 0) {
                    InvoiceState.shippingEnabled = 1
                    InvoiceState.shipping.shippingCost = cost
                    InvoiceState.shipping.shipping_status = 1
                } else {
                    InvoiceState.shippingEnabled = 0
                    InvoiceState.shipping.clear()
                }
                dialog.dismiss()
                refresh()
            }
            .setNegativeButton(getString(R.string.str_cancel), CancelDialogListener)
            .show()
    }

    private fun openSignature(type: Int) {
        val intent = Intent(this, SignatureInvoiceActivity::class.java)
        // typeOne is used for the document's own signature row and typeTwo for the client's; the
        // type travels as an extra.
        intent.putExtra(AppUtils.signatureTypeKey, type)
        startActivityForResult(intent, REQUEST_SIGNATURE)
    }

    private fun openPreview() {
        startActivityForResult(Intent(this, Preview::class.java), REQUEST_PREVIEW)
    }

    /**
     * A saved estimate becomes a new invoice. Its items must be in stock: ManagerStockFirstActivity
     * lets the user refill what is short, and only its RESULT_OK goes on. The lines hold the stock
     * saved with the estimate, so they take the saved items' stock now (-5: the item was removed).
     */
    private fun makeInvoiceFromEstimate() {
        // With no items there is no stock to check, so the conversion happens at once.
        if (InvoiceState.items.isNullOrEmpty()) {
            convertEstimateToInvoice()
        } else {
            // loadCurrentStock answers later, through the callback, with quantities by item id.
            // The stock screen opens only once they are in.
            HistoryFragment.loadCurrentStock(this, InvoiceState.company!!.id) { stock ->
                InvoiceState.items!!.forEach { it.quantity = stock[it.id] ?: -5 }
                startActivityForResult(Intent(this, ManagerStockFirstActivity::class.java), REQUEST_MANAGE_STOCK)
            }
        }
    }

    private fun convertEstimateToInvoice() {
        // The estimate's id moves to estimateId and invoiceId becomes 0. With mode "add" below,
        // refresh hides Save changes and Make invoice.
        InvoiceState.estimateId = InvoiceState.invoiceId
        InvoiceState.invoiceId = 0
        InvoiceState.timestamp = null
        InvoiceState.pdfUrl = ""
        InvoiceState.mode = "add"
        InvoiceState.invoiceType = 1
        InvoiceState.estimateType = 1
        InvoiceState.status = false
        // Worked example: a stored prefix "INV" and number 12 give "INV-12"; with nothing stored
        // the number is "INV-1". The date becomes today.
        InvoiceState.invoiceNumber = Paper.book().read<String>(AppUtils.invNumPreTextKey, "INV") + "-" +
                Paper.book().read<Long>(AppUtils.invNumPreNumberKey, 1L)
        InvoiceState.invoiceDate = Calendar.getInstance().time
        // The new invoice takes its items out of stock when it is saved.
        InvoiceState.stocks.clear()
        // One stock entry per line: a line with count 3 gives that item's itemID, itemQuantity 3
        // and stockAction 2.
        for (item in InvoiceState.items!!) {
            val stock = RetroStock()
            stock.itemID = item.id
            stock.itemQuantity = item.count
            stock.stockAction = 2
            InvoiceState.stocks.add(stock)
        }
        refresh()
    }

    private fun closeEditor() {
        AppUtils.hideKeyboard(this)
        // RESULT_CANCELED tells the caller it has nothing to reload; only a result from Preview
        // sets RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    // endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results reach the when; cancelled ones still fall through to the number
        // check and refresh.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_COMPANY -> {
                    // A different company empties what belonged to the previous one.
                    if (data?.getBooleanExtra("clear", false) == true) {
                        // Runs only when the picker sends clear=true. The !! calls expect
                        // customer, items, taxes and term to exist; the same objects stay in
                        // InvoiceState and clear is called on each.
                        InvoiceState.customer!!.clear()
                        InvoiceState.items!!.clear()
                        InvoiceState.taxes!!.clear()
                        InvoiceState.term!!.clear()
                        InvoiceState.bankDetails?.clear()
                        InvoiceState.stocks.clear()
                    }
                }
                REQUEST_ITEMS -> {
                    // The stock tab's list comes back through AppUtils.invoiceItems; it is only
                    // needed while the items screen is open.
                    AppUtils.invoiceItems = null
                }
                // The estimate becomes an invoice only when the stock screen ends with RESULT_OK;
                // backing out leaves it an estimate.
                REQUEST_MANAGE_STOCK -> convertEstimateToInvoice()
                REQUEST_PREVIEW -> {
                    // Preview saved or exported the document: the list behind MainScreen reloads.
                    setResult(Activity.RESULT_OK)
                }
            }
        }
        // The number format screen is started by InvoiceNumberDialog for this activity; a new
        // document takes the number in the new format.
        if (requestCode == AppUtils.pickerRequestCode && resultCode == Activity.RESULT_OK && InvoiceState.mode == "add") {
            // Only a document being added gets the new number; an edited one keeps its own. Worked
            // example: estimate prefix "EST" and number 7 give "EST-7".
            InvoiceState.invoiceNumber = if (InvoiceState.isEstimate())
                Paper.book().read<String>(AppUtils.estNumPreTextKey, "EST") + "-" + Paper.book().read<Long>(AppUtils.estNumPreNumberKey, 1L)
            else
                Paper.book().read<String>(AppUtils.invNumPreTextKey, "INV") + "-" + Paper.book().read<Long>(AppUtils.invNumPreNumberKey, 1L)
        }
        // Runs after every result, including cancelled ones, so each return redraws the rows.
        refresh()
    }

    override fun onBackPressed() {
        // Back shares the row debounce, so Back pressed right after a row tap is ignored.
        if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
            lastClickTime = SystemClock.elapsedRealtime()
            closeEditor()
        }
    }

    override fun onResume() {
        super.onResume()
        bannerAd?.resume()
    }

    override fun onPause() {
        // The banner is paused before the activity pauses and destroyed before the activity is
        // destroyed, the reverse of the order used in onResume.
        bannerAd?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        bannerAd?.destroy()
        super.onDestroy()
    }
}
