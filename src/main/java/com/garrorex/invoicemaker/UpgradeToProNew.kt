/*
 * Shows the subscription upgrade screen: it connects to Google Play billing through GoogleBilling,
 * requests details for four subscription plans once connected, and fills in prices, per-month
 * figures, savings percentages and free-trial labels. Billing events arrive through the
 * InvoiceDetailsListener methods. onBillingConnected queries the SKU details, SkuDetailsCallback
 * passes them to processSkuDetails, which places them in weekly, monthly, 3-month and yearly slots
 * and hands them to showPrices. showPrices stores the slots in the G lists that the plan click
 * handlers read, so tapping a plan before prices arrive only puts dashes on the purchase button.
 * selectedPlan indexes subscriptionStrings, and the purchase button launches the product at that
 * index, while a subscribed user is left with a disabled button.
 */
package com.garrorex.invoicemaker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import app.GoogleBilling
import app.sku
import app.common.AppMode
import app.common.AppUtils
import app.common.InvoiceState
import app.common.ServerMessages
import app.util.EditTextUtils
import app.util.hide
import app.util.isOne
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R
import kotlinx.android.synthetic.main.activity_upgrade_to_pro_new.*

class UpgradeToProNew : AppCompatActivity(), GoogleBilling.InvoiceDetailsListener {

    // Created and connected in onCreate and disconnected in onDestroy; every subscription-status
    // check on this screen goes through it.
    private lateinit var googleBilling : GoogleBilling
    // Shared debounce timestamp for the back and purchase buttons, so a tap on either within
    // click_time milliseconds of the last accepted tap on either is ignored.
    var lastClickTime: Long = 0
    // Slot-ordered prices (weekly, monthly, 3-month, yearly) appended by showPrices; empty until
    // SKU details arrive, which is why the plan click handlers check the size before reading.
    private var priceListG = arrayListOf<Double>()
    private var currencyListG = arrayListOf<String>()
    private var trialPeriodListG = arrayListOf<String>()
    // Index into subscriptionStrings; changed only by selectPlan, which leaves it untouched when
    // the user is already subscribed.
    private var selectedPlan = 1 // weekly = 0,Monthly = 1, 3 month = 2, and yearly = 3

    // Product ids in the same 0..3 order as selectedPlan; the purchase button launches
    // subscriptionStrings[selectedPlan], so the order of the adds in onCreate must stay matched to
    // the plan indices.
    private var subscriptionStrings = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade_to_pro_new)

        AppUtils.logFirebaseEvent(getString(R.string.event_upgrade_to_pro_actv_s_view), applicationContext)

        // Subscribed users get no free-tier limit rows; otherwise the limits are filled in, with
        // the items row hidden for special countries and a separate item limit used in test mode.
        if(AppUtils.isSubModeActive()) {
            hide(upgradeToProInvoicesLayout)
            hide(upgradeToProEstimatesLayout)
            hide(upgradeToProCompaniesLayout)
            hide(upgradeToProFreeItemsLayout)
            hide(upgradeToProEditSignatureLayout)
        } else {

            EditTextUtils.setTextValue(upgradeToProFreeInvoices, AppUtils.getBaseMaxInvoices(applicationContext).toString() + " " + getString(R.string.str_invoices))
            EditTextUtils.setTextValue(upgradeToProFreeEstimates, AppUtils.getBaseMaxInvoices(applicationContext).toString()+ " " + getString(R.string.str_estimates_norma))
            EditTextUtils.setTextValue(upgradeToProFreeCompanies, resources.getInteger(R.integer.number_of_max_companies).toString() + " " + getString(R.string.str_companies_normal))
            if(AppUtils.isSpecialCountry())
                hide(upgradeToProFreeItemsLayout)
            else if(isOne(AppUtils.getTestMode()))
                EditTextUtils.setTextValue(upgradeToProFreeItems, resources.getInteger(R.integer.number_of_max_invoice_items_test_condition).toString() + " " + getString(R.string.str_items_simple))
            else
                EditTextUtils.setTextValue(upgradeToProFreeItems, resources.getInteger(R.integer.number_of_max_invoice_items).toString() + " " + getString(R.string.str_items_simple))
        }

        LoaderDialog(this)

        // The order of these adds defines the plan index: weekly 0, monthly 1, 3-month 2, yearly
        // 3.
        subscriptionStrings.add(getString(R.string.inAppKey_weekly_new))
        subscriptionStrings.add(getString(R.string.inAppKey))
        subscriptionStrings.add(getString(R.string.str_inAppKey_3_month_new))
        subscriptionStrings.add(getString(R.string.inAppKey_yearly_new))

        setupPlanClickListeners()

        val softInputFlags = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        getWindow().setSoftInputMode(softInputFlags)

        // Connection results come back later through the listener methods; prices are only
        // requested in onBillingConnected.
        googleBilling = GoogleBilling(this, this, this)
        googleBilling.connect()

        upgradeToProBack.setOnClickListener {
            // RESULT_OK is set only when the user is not subscribed; a subscribed user leaves with
            // the activity's default result, which is RESULT_CANCELED unless set elsewhere.
            if (SystemClock.elapsedRealtime() - lastClickTime >resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()

                val isAppPurchased = AppUtils.refreshSubscriptionStatus(googleBilling, this)
                if(!isAppPurchased)
                    setResult(Activity.RESULT_OK)
                finish()
            }
        }

        upgradeToProPurchase.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime >resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()

                // Offline, the tap does nothing; a subscribed user gets a toast instead of a
                // second purchase flow.
                if (!ServerMessages.isNetworkConnected(this))
                    return@setOnClickListener
                else if (AppUtils.refreshSubscriptionStatus(googleBilling,this)) {
                    Toast.makeText(this, getString(R.string.str_already_subscribed), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // One analytics event per plan index, logged before the purchase flow starts.
                if(selectedPlan == 0)
                    AppUtils.logFirebaseEvent("weekly_subscription_press", this)

                if(selectedPlan == 1)
                    AppUtils.logFirebaseEvent("monthly_subscription_press", this)

                if(selectedPlan == 2)
                    AppUtils.logFirebaseEvent("month3_subscription_press", this)

                if(selectedPlan == 3)
                    AppUtils.logFirebaseEvent("yearly_subscription_press", this)

                // If no plan card was selected, this launches the monthly id, the default value of
                // selectedPlan.
                googleBilling.launchPurchase(subscriptionStrings[selectedPlan])
            }
        }

        // If already purchased then disable the button
        val isAppPurchased = AppUtils.refreshSubscriptionStatus(googleBilling,this)
        // This check runs right after connect() is called; it is repeated in onBillingConnected
        // and after each plan selection.
        if (isAppPurchased) {
            upgradeToProPurchase.text = this.getString(R.string.str_already_subscribed)
            upgradeToProPurchase.isEnabled = false
        }
    }

    override fun onDestroy() {
        // Paired with connect() in onCreate, so each screen releases its own billing connection.
        googleBilling.disconnect()
        super.onDestroy()
    }

    // Left empty: a lost connection leaves the screen as it is.
    override fun onBillingDisconnected() {
    }

    // Final prices will come from this method
    override fun onBillingConnected() {
        Log.e("Subscription1Text", "Initialize")

        // If already purchased then disable the button
        val isAppPurchased = AppUtils.refreshSubscriptionStatus(googleBilling,this)
        if (isAppPurchased) {
            upgradeToProPurchase.text = this.getString(R.string.str_already_subscribed)
            upgradeToProPurchase.isEnabled = false
        }


        // Stops here if the screen is already closing, so no SKU query is sent for a screen that
        // will not show the result.
        if(isDestroyed || isFinishing) return
        Log.e("Subscription1Text", "InitializeA")

        val strings = ArrayList<String>()
        // For weekly and yearly, the older product id is queried when GoogleBilling reports it
        // available, otherwise the new id; monthly and 3-month always use one id each.
        if(googleBilling.isProductAvailable(getString(R.string.inAppKey_weekly))) {
            strings.add(getString(R.string.inAppKey_weekly))
        } else {
            strings.add(getString(R.string.inAppKey_weekly_new))
        }
        strings.add(getString(R.string.inAppKey))
        strings.add(getString(R.string.str_inAppKey_3_month_new))

        if(googleBilling.isProductAvailable(getString(R.string.inAppKey_yearly))) {
            strings.add(getString(R.string.inAppKey_yearly))
        } else {
            strings.add(getString(R.string.inAppKey_yearly_new))
        }

        Log.e("Subscription1Text", "InitializeB")
        // Results arrive in SkuDetailsCallback, which feeds processSkuDetails.
        googleBilling.querySkuDetails(strings, SkuDetailsCallback())
    }

    // Implements the two-argument function type that querySkuDetails expects; declared inner so it
    // can reach processSkuDetails on this activity.
    private inner class SkuDetailsCallback() : Function2<Int?, List<SkuDetails>?, Unit> {

        override fun invoke(responseCode: Int?, skuDetailsList: List<SkuDetails>?) {
            onSkuDetails(responseCode,skuDetailsList)
        }

        fun onSkuDetails(responseCode: Int?,skuDetailsList: List<SkuDetails>?) {

            Log.e("Subscription1Text", "InitializeC")

            // A null responseCode counts as success; a non-null code is only logged, and the plan
            // cards keep their layout defaults.
            if(responseCode == null) {
                if(skuDetailsList != null) {
                    // Copied into an ArrayList because processSkuDetails takes one.
                    val skuDetails = ArrayList<SkuDetails>(skuDetailsList)
                    processSkuDetails(skuDetails)
                }
            } else {
                Log.e("Subscription1Text", "Error: " + responseCode)
            }
        }
    }

    // Logs the purchase fields, records analytics for whichever of the four product ids matches,
    // then closes the screen.
    override fun onPurchased(purchase: Purchase) {

        Log.e("Subscription1","SubscriptionObject "+purchase)
        Log.e("Subscription1","ResponseData "+purchase.originalJson)
        Log.e("Subscription1","AccountIdentifier "+purchase.accountIdentifiers)
        Log.e("Subscription1","AccountIdentifierProfile "+purchase.accountIdentifiers?.obfuscatedProfileId)
        Log.e("Subscription1","AccountIdentifierAccount "+purchase.accountIdentifiers?.obfuscatedAccountId)

        Log.e("Subscription1","Signature "+purchase.signature)

        Log.e("Subscription1","OrderId "+purchase.orderId)
        Log.e("Subscription1","PackageName "+purchase.packageName)
        Log.e("Subscription1","productId "+purchase.sku)
        Log.e("Subscription1","PurchaseTime "+purchase.purchaseTime)
        Log.e("Subscription1","PurchaseState "+purchase.purchaseState)
        Log.e("Subscription1","DeveloperPayLoad "+purchase.developerPayload)
        Log.e("Subscription1","PurchaseToken "+purchase.purchaseToken)
        Log.e("Subscription1","AutoRenewing "+purchase.isAutoRenewing)

        // Each product id is compared separately; a sku matching none of the four ids gets no
        // analytics but still reaches the closing steps below.
        val productIdWeekly= this.getString(R.string.inAppKey_weekly_new)
        if(purchase.sku == productIdWeekly) {
            Log.e("Subscription", this.getString(R.string.event_weekly_subscribed))
            FirebaseAnalytics.getInstance(this).setUserProperty(this.getString(R.string.event_in_app_subscribed_plan), this.getString(R.string.event_weekly_subscribed))
            AppUtils.logFirebaseEvent(this.getString(R.string.event_weekly_subscribed), this)
        }

        val productIdMonthly= this.getString(R.string.inAppKey)
        if(purchase.sku == productIdMonthly) {
            Log.e("Subscription", this.getString(R.string.event_monthly_subscribed))
            FirebaseAnalytics.getInstance(this).setUserProperty(this.getString(R.string.event_in_app_subscribed_plan), this.getString(R.string.event_monthly_subscribed))
            AppUtils.logFirebaseEvent(this.getString(R.string.event_monthly_subscribed), this)
        }

        val productId3Month= this.getString(R.string.str_inAppKey_3_month_new)
        if(purchase.sku == productId3Month) {
            Log.e("Subscription", this.getString(R.string.event_month3_subscribed))
            FirebaseAnalytics.getInstance(this).setUserProperty(this.getString(R.string.event_in_app_subscribed_plan), this.getString(R.string.event_month3_subscribed))
            AppUtils.logFirebaseEvent(this.getString(R.string.event_month3_subscribed), this)
        }

        val productIdYearly= this.getString(R.string.inAppKey_yearly_new)
        if(purchase.sku == productIdYearly) {
            Log.e("Subscription", this.getString(R.string.event_yearly_subscribed))
            FirebaseAnalytics.getInstance(this).setUserProperty(this.getString(R.string.event_in_app_subscribed_plan), this.getString(R.string.event_yearly_subscribed))
            AppUtils.logFirebaseEvent(this.getString(R.string.event_yearly_subscribed), this)
        }

        // After a purchase, InvoiceState.setReadOnly(true) runs first; in the default AppMode the
        // screen is replaced by SignIn, in any other mode it just closes. Starting an activity
        // after finish() still works because finish only schedules the close.
        InvoiceState.setReadOnly(true)
        if (AppMode.currentMode() == AppMode.defaultMode()) {
            finish()
            val signIn = Intent(this, SignIn::class.java)
            startActivity(signIn)
        } else {
            finish()
        }
    }

    override fun onBillingStatus(responseCode: Int) {
        // 0 is the Play Billing OK code; any other code is stored as a user property and logged as
        // a failed-purchase event, and every code is written to the log.
        if(responseCode != 0) {
            FirebaseAnalytics.getInstance(this).setUserProperty(this.getString(R.string.str_in_app_failed_cause), responseCode.toString())
            AppUtils.logFirebaseEvent(this.getString(R.string.str_in_app_failed_pro_screen), this)
        }
        Log.e("SubscriptionTest", "Error Code: " + responseCode)
    }

    // Places each SKU in a fixed slot by its billing period rather than by list position, so the
    // order of the query does not matter.
    private fun processSkuDetails(skuDetailsArray: ArrayList<SkuDetails>) {

        val priceList = arrayListOf<Double>()
        val currencyList = arrayListOf<String>()
        val trialPeriodList = arrayListOf<String>()
        // Four placeholder slots: price -5.0 and currency "----" mark a plan with no details, and
        // showPrices tests price >= 0 to skip it; an empty trial hides that plan's trial badge.
        for(i in 0..3) {
            priceList.add(-5.0)
            currencyList.add("----")
            trialPeriodList.add("")
        }
        for(i in 0 .. (skuDetailsArray.size - 1)) {

            val subscriptionPeriod = skuDetailsArray[i].subscriptionPeriod

            // Keeps only the digits of the ISO 8601 period, e.g. "P3M" gives "3"; a period with no
            // digits is skipped.
            var value = Regex("[^0-9]").replace(subscriptionPeriod, "")

            if(value == "")
                continue

            // 5 means no slot. The number plus the period letter picks the slot: "P1W" gives 0,
            // "P1M" 1, "P3M" 2, "P1Y" 3; any other period such as "P6M" stays at 5 and is dropped.
            var position = 5
            value.toIntOrNull()?.let {

                if(it == 1 && subscriptionPeriod.contains("W")) {
                    position = 0
                } else if(it == 1 && subscriptionPeriod.contains("M")) {
                    position = 1
                } else if(it == 3 && subscriptionPeriod.contains("M")) {
                    position = 2
                } else if(it == 1 && subscriptionPeriod.contains("Y")) {
                    position = 3
                }
            }

            // If two SKUs map to the same slot, the later one in the list overwrites the earlier.
            if(position < 5) {

                Log.e("SubscriptionTest", "PriceValue: " + skuDetailsArray[i].price)
                Log.e("SubscriptionTest", "OriginalPrice: " + skuDetailsArray[i].originalPrice)
                Log.e("SubscriptionTest", "priceMicros: " + skuDetailsArray[i].priceAmountMicros)
                Log.e("SubscriptionTest", "originalPriceMicros: " + skuDetailsArray[i].originalPriceAmountMicros)

                // The price comes from the micro-unit amount through GoogleBilling.formatPrice,
                // and the currency stored is the ISO currency code rather than a symbol.
                priceList[position] = GoogleBilling.formatPrice(skuDetailsArray[i].priceAmountMicros)
                currencyList[position] = skuDetailsArray[i].priceCurrencyCode
                Log.e("SubscriptionTest", "CurrencyCode: " + skuDetailsArray[i].priceCurrencyCode)
                Log.e("SubscriptionTest", "Trial: " + skuDetailsArray[i].freeTrialPeriod)
                trialPeriodList[position] = skuDetailsArray[i].freeTrialPeriod
            }
        }

        showPrices(priceList, currencyList, trialPeriodList)
    }

    // Stores the slot lists for the click handlers, then fills the four plan cards, the trial
    // badges and the initial selection. The whole price block depends on the weekly slot, since
    // every savings figure is measured against weekly payments.
    fun showPrices(priceList: ArrayList<Double>, currencyList: ArrayList<String>, trialPeriodList: ArrayList<String>) {
        // Appended, not replaced; the plan click handlers read indices 0 to 3 of these lists.
        priceListG.addAll(priceList)
        currencyListG.addAll(currencyList)
        trialPeriodListG.addAll(trialPeriodList)

        // When the weekly slot still holds the -5.0 placeholder, none of the prices, per-month
        // texts or savings are set.
        if(priceList[0].compareTo(0.0) >= 0) {
            // Per-month figures: weekly times 4, yearly divided by 12, 3-month divided by 3,
            // monthly divided by 1; e.g. a yearly price of 24.0 shows 2.0 per month.
            val weeklyText = currencyList[0] + ServerMessages.formatDecimal(4 * priceList[0])+ "/" + getString(
                R.string.str_month
            )
            upgradeToProWeeklybottomText.text = weeklyText

            val yearlyText = currencyList[3] + ServerMessages.formatDecimal(priceList[3] / 12)+ "/" +  getString(
                R.string.str_month
            )
            upgradeToProYearlybottomText.text = yearlyText

            val threeMonthText = currencyList[2]+ ServerMessages.formatDecimal(priceList[2] / 3)+ "/" +  getString(
                R.string.str_month
            )
            upgradeToPro3MonthbottomText.text = threeMonthText

            val oneMonthText = currencyList[1] + ServerMessages.formatDecimal(priceList[1] / 1)+ "/" +  getString(
                R.string.str_month
            )
            upgradeToProMonthlybottomText.text = oneMonthText

            val weeklyPrice = currencyList[0] + " " + priceList[0]
            upgradeToProWeeklyPrice.text = weeklyPrice
            if(priceList[1].compareTo(0.0) >= 0) {
                val oneMonthPrice = currencyList[1] + " " + priceList[1]
                upgradeToProMonthlyPrice.text = oneMonthPrice

                // Saving truncated to two decimals
                var savedPercentage = ((100.0 - ((priceList[1] / (4.0 * priceList[0])) * 100.0)) * 100.0).toInt()
                // Example with weekly 3.0 and monthly 10.0: 10 / 12 = 0.8333, times 100 = 83.33,
                // 100 minus that = 16.667, times 100 = 1666.7, toInt gives 1666, so 16.66% is
                // shown. A plan costing more than four weekly payments gives a negative value,
                // which is clamped to 0.0.
                var savedPercentage100 = (savedPercentage / 100.0)
                if(savedPercentage100 < 0.0)
                    savedPercentage100 = 0.0
                upgradeToProMonthlySaveMoneyPercentage.text = savedPercentage100.toString() + "%"
            }

            if(priceList[2].compareTo(0.0) >= 0) {
                val threeMonthPrice = currencyList[2] + " " + priceList[2]
                upgradeToPro3MonthPrice.text = threeMonthPrice

                // The 3-month price is compared with 12 weekly payments; e.g. weekly 2.0 and
                // 3-month 18.0 give 18 / 24 = 0.75, so 25.0% is shown.
                var savedPercentage = ((100.0 - ((priceList[2] / (12.0 * priceList[0])) * 100.0)) * 100.0).toInt()
                var savedPercentage100 = (savedPercentage / 100.0)
                if(savedPercentage100 < 0.0)
                    savedPercentage100 = 0.0
                upgradeToPro3MonthSaveMoneyPercentage.text = savedPercentage100.toString() + "%"
            }

            if(priceList[3].compareTo(0.0) >= 0) {
                val yearlyPrice = currencyList[3] + " " + priceList[3]
                upgradeToProYearlyPrice.text = yearlyPrice

                // The yearly price is compared with 48 weekly payments; e.g. weekly 2.0 and yearly
                // 48.0 give 48 / 96 = 0.5, so 50.0% is shown.
                var savedPercentage = ((100.0 - ((priceList[3] / (48.0 * priceList[0])) * 100.0)) * 100.0).toInt()
                var savedPercentage100 = (savedPercentage / 100.0)
                if(savedPercentage100 < 0.0)
                    savedPercentage100 = 0.0
                upgradeToProYearlySaveMoneyPercentage.text = savedPercentage100.toString() + "%"
            }
        }

        // An empty trial period, which includes any slot without a SKU, hides that plan's trial
        // badge; the other badges get text such as "7 days" from formatTrialDuration.
        if (trialPeriodList[0] == "") {
            upgradeToProWeeklyTrialLayout.visibility = View.GONE
        } else
            upgradeToProWeeklyTrial.text = formatTrialDuration(trialPeriodList[0])

        if (trialPeriodList[1] == "") {
            upgradeToProMonthlyTrialLayout.visibility = View.GONE
        } else
            upgradeToProMonthlyTrial.text = formatTrialDuration(trialPeriodList[1])

        if (trialPeriodList[2] == "") {
            upgradeToPro3MonthTrialLayout.visibility = View.GONE
        } else
            upgradeToPro3MonthTrial.text = formatTrialDuration(trialPeriodList[2])

        if (trialPeriodList[3] == "") {
            upgradeToProYearlyTrialLayout.visibility = View.GONE
        } else
            upgradeToProYearlyTrial.text = formatTrialDuration(trialPeriodList[3])

        // For a subscribed user selectPlan returns at once, so these clicks only restyle the
        // cards, and each later click overrides the earlier styling, so the last available product
        // in weekly, monthly, 3-month, yearly order ends up highlighted. Otherwise the 3-month
        // card is clicked, which sets selectedPlan to 2 and the purchase button text.
        if(AppUtils.refreshSubscriptionStatus(googleBilling, this)) {
            if (googleBilling.isProductAvailable(getString(R.string.inAppKey_weekly))) {
                upgradeToProWeeklyLayout.performClick()
            } else if (googleBilling.isProductAvailable(getString(R.string.inAppKey_weekly_new))) {
                upgradeToProWeeklyLayout.performClick()
            }

            if (googleBilling.isProductAvailable(getString(R.string.inAppKey)))
                upgradeToProMonthlyLayout.performClick()

            if (googleBilling.isProductAvailable(getString(R.string.str_inAppKey_3_month_new)))
                upgradeToPro3MonthLayout.performClick()

            if (googleBilling.isProductAvailable(getString(R.string.inAppKey_yearly))) {
                upgradeToProYearlyLayout.performClick()
            } else if (googleBilling.isProductAvailable(getString(R.string.inAppKey_yearly_new))) {
                upgradeToProYearlyLayout.performClick()
            }
        } else
            upgradeToPro3MonthLayout.performClick()
    }

    // Turns an ISO 8601 trial period into "number unit". With one unit letter the digits are kept
    // and the label is singular only for "1": "P7D" gives "7 days", "P1M" gives "1 month". Mixed
    // units are converted to days, with years as 365, months as 30 and weeks as 7: "P1W3D" gives 7
    // + 3 = 10 days.
    fun formatTrialDuration(trialPeriod: String): String {

        if(trialPeriod == "")
            return ""

        var periodText: String
        // Digits and dots only; with a single unit letter, this is the number that is shown.
        var trialDuration: String = Regex("[^0-9.]").replace(trialPeriod, "")
        periodText = "---"
        Log.e("trialDetails", trialPeriod)

        // Counts which unit letters appear, not how many times each one does.
        var units = 0
        if(trialPeriod.contains("D")) {
            units += 1
        }
        if(trialPeriod.contains("W")) {
            units += 1
        }
        if(trialPeriod.contains("M")) {
            units += 1
        }
        if(trialPeriod.contains("Y")) {
            units += 1
        }

        // Mixed units are summed up in days
        if(units > 1) {
            var duration = 0
            // Parses the text after "P" from the largest unit down, and each split leaves the
            // remainder for the next unit. Example "P1M2W": "1M2W" adds 30, then "2W" adds 14,
            // giving 44 days.
            var time = trialPeriod.split("P")[1]

            if(time.contains("Y")) {
                var years = time.split("Y")
                duration += (years[0].toInt()*365)
                time = years[1]
            }

            if(time.contains("M")) {
                var months = time.split("M")
                duration += (months[0].toInt()*30)
                time = months[1]
            }

            if(time.contains("W")) {
                var weeks = time.split("W")
                duration += (weeks[0].toInt()*7)
                time = weeks[1]
            }

            if(time.contains("D")) {
                var days = time.split("D")
                duration += (days[0].toInt())
            }

            trialDuration = duration.toString()
            // A sum of mixed units is always labelled in days.
            if(trialDuration == "1")
                periodText = getString(R.string.str_day)
            else
                periodText = getString(R.string.str_days)
        } else {

            // Letters are checked in D, M, Y, W order; with a single unit only one can match, and
            // if none does the "---" label stays.
            if (trialPeriod.contains("D")) {
                if (trialDuration == "1") {
                    periodText = getString(R.string.str_day)
                } else {
                    periodText = getString(R.string.str_days)
                }
            } else if (trialPeriod.contains("M")) {
                if (trialDuration == "1") {
                    periodText = getString(R.string.str_month)
                } else {
                    periodText = getString(R.string.str_months)
                }
            } else if (trialPeriod.contains("Y")) {
                if (trialDuration == "1") {
                    periodText = getString(R.string.str_year)
                } else {
                    periodText = getString(R.string.str_years)
                }
            } else if (trialPeriod.contains("W")) {
                if (trialDuration == "1") {
                    periodText = getString(R.string.str_week)
                } else {
                    periodText = getString(R.string.str_weeks_norma)
                }
            }

        }

        val duration = trialDuration + " " + periodText
        return duration
    }

    // Computes the same duration as formatTrialDuration and wraps it as the purchase button's
    // lead-in: str_try_free_for, the duration, a line break, str_then and a trailing space, so
    // updatePurchaseButton can append currency, price and period directly.
    fun formatTrialText(trialPeriod: String): String {

        if(trialPeriod == "")
            return ""

        var periodText: String
        var trialDuration: String = Regex("[^0-9.]").replace(trialPeriod, "")
        periodText = "---"
        Log.e("trialDetails", trialPeriod)

        var units = 0
        if(trialPeriod.contains("D")) {
            units += 1
        }
        if(trialPeriod.contains("W")) {
            units += 1
        }
        if(trialPeriod.contains("M")) {
            units += 1
        }
        if(trialPeriod.contains("Y")) {
            units += 1
        }

        // Mixed units are summed up in days
        if(units > 1) {
            var duration = 0
            var time = trialPeriod.split("P")[1]

            if(time.contains("Y")) {
                var years = time.split("Y")
                duration += (years[0].toInt()*365)
                time = years[1]
            }

            if(time.contains("M")) {
                var months = time.split("M")
                duration += (months[0].toInt()*30)
                time = months[1]
            }

            if(time.contains("W")) {
                var weeks = time.split("W")
                duration += (weeks[0].toInt()*7)
                time = weeks[1]
            }

            if(time.contains("D")) {
                var days = time.split("D")
                duration += (days[0].toInt())
            }

            trialDuration = duration.toString()
            if(trialDuration == "1")
                periodText = getString(R.string.str_day)
            else
                periodText = getString(R.string.str_days)
        } else {

            if (trialPeriod.contains("D")) {
                if (trialDuration == "1") {
                    periodText = getString(R.string.str_day)
                } else {
                    periodText = getString(R.string.str_days)
                }
            } else if (trialPeriod.contains("M")) {
                if (trialDuration == "1") {
                    periodText = getString(R.string.str_month)
                } else {
                    periodText = getString(R.string.str_months)
                }
            } else if (trialPeriod.contains("Y")) {
                if (trialDuration == "1") {
                    periodText = getString(R.string.str_year)
                } else {
                    periodText = getString(R.string.str_years)
                }
            } else if (trialPeriod.contains("W")) {
                if (trialDuration == "1") {
                    periodText = getString(R.string.str_week)
                } else {
                    periodText = getString(R.string.str_weeks_norma)
                }
            }

        }

        var duration = getString(R.string.str_try_free_for) + " " + trialDuration + " " + periodText + "\n" + getString(R.string.str_then) + " "
        return duration
    }

    // Returns without changes for a subscribed user, so selectedPlan and the button keep their
    // state. Otherwise it builds the period label from the position: week, month, "3 " plus month,
    // or year, and any other position keeps month.
    private fun selectPlan(price: Double, currency: String, trial: String, position: Int) {

        if(AppUtils.refreshSubscriptionStatus(googleBilling, this))
            return

        var period = this.getString(R.string.str_month)
        selectedPlan = position
        when(position) {
            0 -> {
                period = this.getString(R.string.str_week)
            }
            1 -> {
                period = this.getString(R.string.str_month)
            }
            2 -> {
                period = "3 " + this.getString(R.string.str_month)
            }
            3 -> {
                period = this.getString(R.string.str_year)
            }
        }
        updatePurchaseButton(currency, price, period, trial)
    }

    // A negative price (the -5.0 placeholder) prints as empty text. Without a trial, the button
    // shows the generic upgrade text and no price; with one, it shows the formatTrialText lead-in
    // followed by currency code, price and unit, such as "USD4.99/week".
    fun updatePurchaseButton(currency: String, price: Double, unit: String, trial: String) {

        val priceText: String
        if(price >= 0)
            priceText = price.toString()
        else
            priceText = ""

        if(trial == "") {
            val priceButtonText = this.getString(R.string.str_upgrade_now)
            upgradeToProPurchase.text = priceButtonText
        } else {
            val priceButtonText = formatTrialText(trial) + currency + priceText + "/" + unit
            upgradeToProPurchase.text = priceButtonText
        }

        // If already purchased then disable the button
        val isAppPurchased = AppUtils.refreshSubscriptionStatus(googleBilling,this)
        // Runs last, so a subscribed user always ends up with the disabled "already subscribed"
        // text, whatever was set above.
        if (isAppPurchased) {
            upgradeToProPurchase.text = this.getString(R.string.str_already_subscribed)
            upgradeToProPurchase.isEnabled = false
        }
    }

    // Each card's listener selects its plan once prices are stored, and otherwise puts dashes on
    // the purchase button. It then restyles all four cards: the tapped one black with the scale
    // animation on its trial badge, the other three grey. The styling is applied even when
    // selectPlan refuses the change for a subscribed user.
    fun setupPlanClickListeners() {
        upgradeToProWeeklyLayout.setOnClickListener {
            var animation = AnimationUtils.loadAnimation(this, R.anim.scale)

            // The size check protects the index read before showPrices has run.
            if(priceListG.size > 0 && currencyListG.size > 0 && trialPeriodListG.size > 0) {
                selectPlan(priceListG[0], currencyListG[0], trialPeriodListG[0], 0)
            } else {
                upgradeToProPurchase.text = "----------"
            }

            // setPlanStyle uses 1-based positions, 1 weekly to 4 yearly, one more than the index
            // passed to selectPlan.
            setPlanStyle(R.drawable.black_border_selector_upgrade_screen, R.drawable.round_corner_box_black, R.drawable.round_corner_box_black, R.color.white, 1,animation)
            setPlanStyle(R.drawable.border_upgrade_screen_new, R.drawable.round_corner_box_grey, null, R.color.grey_text_free_trial, 2, null)
            setPlanStyle(R.drawable.border_upgrade_screen_new, R.drawable.round_corner_box_grey, null, R.color.grey_text_free_trial, 3, null)
            setPlanStyle(R.drawable.border_upgrade_screen_new, R.drawable.round_corner_box_grey, null, R.color.grey_text_free_trial, 4, null)
        }

        upgradeToProMonthlyLayout.setOnClickListener {
            var animation = AnimationUtils.loadAnimation(this, R.anim.scale)

            if(priceListG.size > 1 && currencyListG.size > 1 && trialPeriodListG.size > 1) {
                selectPlan(priceListG[1], currencyListG[1], trialPeriodListG[1], 1)
            } else {
                upgradeToProPurchase.text = "----------"
            }

            setPlanStyle(R.drawable.black_border_selector_upgrade_screen, R.drawable.round_corner_box_black, R.drawable.round_corner_box_black, R.color.white, 2 ,animation)
            setPlanStyle(R.drawable.border_upgrade_screen_new, R.drawable.round_corner_box_grey, null, R.color.grey_text_free_trial, 1, null)
            setPlanStyle(R.drawable.border_upgrade_screen_new, R.drawable.round_corner_box_grey, null, R.color.grey_text_free_trial, 3, null)
            setPlanStyle(R.drawable.border_upgrade_screen_new, R.drawable.round_corner_box_grey, null, R.color.grey_text_free_trial, 4, null)

        }

        upgradeToPro3MonthLayout.setOnClickListener {
            var animation = AnimationUtils.loadAnimation(this, R.anim.scale)

            if(priceListG.size > 2 && currencyListG.size > 2 && trialPeriodListG.size > 2) {
                selectPlan(priceListG[2], currencyListG[2], trialPeriodListG[2], 2)
            } else {
                upgradeToProPurchase.text = "----------"
            }

            setPlanStyle(R.drawable.black_border_selector_upgrade_screen, R.drawable.round_corner_box_black, R.drawable.round_corner_box_black, R.color.white, 3, animation)
            setPlanStyle(R.drawable.border_upgrade_screen_new, R.drawable.round_corner_box_grey, null, R.color.grey_text_free_trial, 1, null)
            setPlanStyle(R.drawable.border_upgrade_screen_new, R.drawable.round_corner_box_grey, null, R.color.grey_text_free_trial, 2, null)
            setPlanStyle(R.drawable.border_upgrade_screen_new, R.drawable.round_corner_box_grey, null, R.color.grey_text_free_trial, 4, null)
        }

        upgradeToProYearlyLayout.setOnClickListener {
            var animation = AnimationUtils.loadAnimation(this, R.anim.scale)

            if(priceListG.size > 3 && currencyListG.size > 3 && trialPeriodListG.size > 3) {
                selectPlan(priceListG[3], currencyListG[3], trialPeriodListG[3], 3)
            } else {
                upgradeToProPurchase.text = "----------"
            }

            setPlanStyle(R.drawable.black_border_selector_upgrade_screen, R.drawable.round_corner_box_black, R.drawable.round_corner_box_black, R.color.white, 4, animation)
            setPlanStyle(R.drawable.border_upgrade_screen_new, R.drawable.round_corner_box_grey, null, R.color.grey_text_free_trial, 1, null)
            setPlanStyle(R.drawable.border_upgrade_screen_new, R.drawable.round_corner_box_grey, null, R.color.grey_text_free_trial, 2, null)
            setPlanStyle(R.drawable.border_upgrade_screen_new, R.drawable.round_corner_box_grey, null, R.color.grey_text_free_trial, 3, null)

        }

    }

    // Sets the card and bottom-strip backgrounds for one position from 1 to 4; the trial badge
    // animates only when an animation is passed, which the listeners do for the tapped card alone.
    // Positions outside 1 to 4 change nothing.
    private fun setPlanStyle(backgroundId: Int, bottomBackgroundId: Int, trialBackgroundId: Int?, textColor: Int, position: Int, animation: Animation?) {
        when(position) {
            1 -> {
                upgradeToProWeeklyLayout.setBackgroundResource(backgroundId)
                upgradeToProWeeklybottomTextLayout.setBackgroundResource(bottomBackgroundId)
                if(animation != null)
                    upgradeToProWeeklyTrialLayout.startAnimation(animation)
            }

            2 -> {
                upgradeToProMonthlyLayout.setBackgroundResource(backgroundId)
                upgradeToProMonthlybottomTextLayout.setBackgroundResource(bottomBackgroundId)
                if(animation != null)
                    upgradeToProMonthlyTrialLayout.startAnimation(animation)
            }

            3 -> {
                upgradeToPro3MonthLayout.setBackgroundResource(backgroundId)
                upgradeToPro3MonthbottomTextLayout.setBackgroundResource(bottomBackgroundId)
                if(animation != null)
                    upgradeToPro3MonthTrialLayout.startAnimation(animation)
            }

            4 -> {
                upgradeToProYearlyLayout.setBackgroundResource(backgroundId)
                upgradeToProYearlybottomTextLayout.setBackgroundResource(bottomBackgroundId)
                if(animation != null)
                    upgradeToProYearlyTrialLayout.startAnimation(animation)
            }
        }
    }


    // Same result rule as the back button, RESULT_OK only while not subscribed, but without the
    // click debounce; default back handling then closes the screen.
    override fun onBackPressed() {

        val isAppPurchased = AppUtils.refreshSubscriptionStatus(googleBilling,this)
        if(!isAppPurchased)
            setResult(Activity.RESULT_OK)

        super.onBackPressed()
    }

}
