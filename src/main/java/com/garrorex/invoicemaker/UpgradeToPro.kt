/*
 * Shows the paid subscription plans, loads their store prices and starts a purchase for the plan
 * the user picks. onCreate fills the free-tier limits, wires the plan cards and buttons, and
 * connects the billing client. When onBillingConnected fires, it queries four subscription
 * products. parseSkuDetails then sorts the replies by billing period into weekly, monthly,
 * three-month and yearly slots, and showPrices writes prices, per-month figures, savings and trial
 * labels before selecting a card. A card tap goes through selectPlan and updatePurchaseButton,
 * which store selectedPlan and relabel the purchase button, while stylePlan recolours all four
 * cards. The purchase button buys subscriptionStrings[selectedPlan], and onPurchased records the
 * bought plan and closes the screen.
 */
package com.garrorex.invoicemaker

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R
import app.GoogleBilling as BillingManager
import app.sku
import app.common.AppUtils
import app.common.AppMode.current
import app.common.ServerMessages.formatDecimal
import app.common.ServerMessages.isNetworkConnected
import app.common.InvoiceState.setReadOnly
import app.common.AppMode.signIn
import app.util.hideView
import app.util.showView

/**
 * Receives billing callbacks through InvoiceDetailsListener. googleBilling is created in onCreate
 * and released in onDestroy, and every click handler and callback below reads it between those two
 * points.
 */
class UpgradeToPro : AppCompatActivity(), BillingManager.InvoiceDetailsListener {
    /**
     * Elapsed-realtime milliseconds of the last accepted tap. The back and purchase buttons share
     * it, so a tap on either button within click_time milliseconds of the last accepted one is
     * ignored.
     */
    var lastClickTime = 0L
    /**
     * Set in onCreate after setupPlanClickListeners registers its listeners; those listeners read
     * it only when a card is tapped.
     */
    private lateinit var googleBilling: BillingManager
    /**
     * Per-slot price, currency code and free-trial period, indexed 0 weekly, 1 monthly, 2
     * three-month and 3 yearly, and appended to by showPrices. A price of -5.0 marks a slot the
     * store returned nothing for. The lists stay empty until showPrices runs, so card taps before
     * then only put dashes on the purchase button.
     */
    private var prices = ArrayList<Double>()
    private var currencies = ArrayList<String>()
    private var trialPeriods = ArrayList<String>()

    /**
     * Index into subscriptionStrings for the plan the purchase button buys. It starts at 1, the
     * monthly key, and only selectPlan changes it.
     */
    private var selectedPlan = 1
    /**
     * Product keys in the same 0..3 slot order as prices. It always holds the new weekly and
     * yearly keys, even when onBillingConnected queries legacy keys for display.
     */
    private var subscriptionStrings = ArrayList<String>()

    /**
     * Setup order: free-tier labels, plan keys, card listeners, then the billing client, the
     * button listeners and an initial subscription check. Prices appear only later, through
     * onBillingConnected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade_to_pro)
        AppUtils.logFirebaseEvent(getString(R.string.event_upgrade_to_pro_actv_s_view), applicationContext)

        // Invoices and estimates both show the same limit from getBaseMaxInvoices.
        findViewById<TextView>(R.id.upgradeToProFreeInvoices).text =
            AppUtils.getBaseMaxInvoices(applicationContext).toString() + " " + getString(R.string.str_invoices)
        findViewById<TextView>(R.id.upgradeToProFreeEstimates).text =
            AppUtils.getBaseMaxInvoices(applicationContext).toString() + " " + getString(R.string.str_estimates_norma)

        findViewById<TextView>(R.id.upgradeToProFreeCompanies).text =
            resources.getInteger(R.integer.number_of_max_companies).toString() + " " + getString(R.string.str_companies_normal)

        // For a special country the free items row is hidden instead of being filled.
        if (AppUtils.isSpecialCountry()) {
            hideView(findViewById(R.id.upgradeToProFreeItemsLayout))
        } else {
            findViewById<TextView>(R.id.upgradeToProFreeItems).text =
                resources.getInteger(R.integer.number_of_max_invoice_items).toString() + " " + getString(
                    R.string.str_items_simple
                )
        }


        LoaderDialog(this)

        // Order matters here: index i must be the plan that card i and parseSkuDetails slot i
        // stand for, because the purchase button indexes this list with selectedPlan.
        subscriptionStrings.add(getString(R.string.inAppKey_weekly_new))
        subscriptionStrings.add(getString(R.string.inAppKey))
        subscriptionStrings.add(getString(R.string.str_inAppKey_3_month_new))
        subscriptionStrings.add(getString(R.string.inAppKey_yearly_new))

        setupPlanClickListeners()

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        val backImage = findViewById<ImageView>(R.id.upgradeToProBackImage)
        showView(backImage)
        // The activity is passed in as the listener, so the billing callbacks below act on this
        // screen's views.
        googleBilling = BillingManager(this, this, this)
        googleBilling.connect()
        findViewById<RelativeLayout>(R.id.upgradeToProBack).setOnClickListener {
            // Debounce: a tap counts only if more than click_time milliseconds have passed since
            // the last accepted tap on either button.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                // Leaving without a reported subscription returns RESULT_OK to the caller. With
                // one, no result is set, so the caller receives the default RESULT_CANCELED.
                if(!AppUtils.refreshSubscriptionStatus(googleBilling, this)){
                    setResult(RESULT_OK)}
                finish()
            }
        }
        findViewById<TextView>(R.id.upgradeToProPurchase).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                // Offline taps do nothing and show no message.
                if (isNetworkConnected(this)) {
                    // An already reported subscription shows a toast instead of starting a second
                    // purchase.
                    if (AppUtils.refreshSubscriptionStatus(googleBilling, this)) {
                        Toast.makeText(
                            this, getString(
                                R.string.str_already_subscribed
                            ), Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // One analytics event per plan index, logged before the purchase flow
                        // starts.
                        if (selectedPlan == 0) {
                            AppUtils.logFirebaseEvent("weekly_subscription_press", this)
                        }
                        if (selectedPlan == 1) {
                            AppUtils.logFirebaseEvent("monthly_subscription_press", this)
                        }
                        if (selectedPlan == 2) {
                            AppUtils.logFirebaseEvent("month3_subscription_press", this)
                        }
                        if (selectedPlan == 3) {
                            AppUtils.logFirebaseEvent("yearly_subscription_press", this)
                        }
                        // Buys whatever selectedPlan holds. That is the monthly key until a card
                        // tap or showPrices changes it.
                        googleBilling.startPurchase(subscriptionStrings[selectedPlan])
                    }
                }
            }
        }

        // Disables the button at once when a subscription is already reported. onBillingConnected
        // and updatePurchaseButton repeat this check later.
        if (AppUtils.refreshSubscriptionStatus(googleBilling, this)) {
            findViewById<TextView>(R.id.upgradeToProPurchase).text =
                getString(R.string.str_already_subscribed)
            findViewById<TextView>(R.id.upgradeToProPurchase).isEnabled = false
        }

    }

    /**
     * Registers one listener per plan card. Each listener first tries to select its own slot. It
     * then styles its own card as selected, with the scale animation, and the other three cards as
     * unselected. showPrices also fires these listeners through performClick.
     */
    fun setupPlanClickListeners() {
        findViewById<RelativeLayout>(R.id.upgradeToProWeeklyLayout).setOnClickListener {
            val scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale)
            // Slot 0 needs at least one entry in each list; the later cards need more entries, one
            // above their slot index.
            if (prices.size > 0 && currencies.size > 0 && trialPeriods.size > 0) {
                selectPlan(prices[0], currencies[0], trialPeriods[0], 0)
            } else {
                // Dashes replace the button text while the slot is not loaded. selectedPlan keeps
                // its old value, so the purchase button still buys the previous plan.
                findViewById<TextView>(R.id.upgradeToProPurchase).text = "----------"
            }
            // stylePlan numbers cards 1..4, one above the slot index used for prices and
            // selectedPlan.
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape_selected,
                planTitle = R.color.white,
                label = R.color.white,
                tagBg = R.drawable.svg_save_mony_background_selected,
                tagText = R.color.white,
                source = 1,
                anim = scaleAnimation
            )
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape,
                planTitle = R.color.black,
                label = R.color.light_grey_text,
                tagBg = R.drawable.svg_save_money_background,
                tagText = R.color.purple,
                source = 2,
                anim = null
            )
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape,
                planTitle = R.color.black,
                label = R.color.light_grey_text,
                tagBg = R.drawable.svg_save_money_background,
                tagText = R.color.purple,
                source = 3,
                anim = null
            )
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape,
                planTitle = R.color.black,
                label = R.color.light_grey_text,
                tagBg = R.drawable.svg_save_money_background,
                tagText = R.color.purple,
                source = 4,
                anim = null
            )
        }
        findViewById<RelativeLayout>(R.id.upgradeToProMonthlyLayout).setOnClickListener {
            val scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale)
            if (prices.size > 1 && currencies.size > 1 && trialPeriods.size > 1) {
                selectPlan(prices[1], currencies[1], trialPeriods[1], 1)
            } else {
                findViewById<TextView>(R.id.upgradeToProPurchase).text = "----------"
            }
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape_selected,
                planTitle = R.color.white,
                label = R.color.white,
                tagBg = R.drawable.svg_save_mony_background_selected,
                tagText = R.color.white,
                source = 2,
                anim = scaleAnimation
            )
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape,
                planTitle = R.color.black,
                label = R.color.light_grey_text,
                tagBg = R.drawable.svg_save_money_background,
                tagText = R.color.purple,
                source = 1,
                anim = null
            )
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape,
                planTitle = R.color.black,
                label = R.color.light_grey_text,
                tagBg = R.drawable.svg_save_money_background,
                tagText = R.color.purple,
                source = 3,
                anim = null
            )
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape,
                planTitle = R.color.black,
                label = R.color.light_grey_text,
                tagBg = R.drawable.svg_save_money_background,
                tagText = R.color.purple,
                source = 4,
                anim = null
            )
        }
        findViewById<RelativeLayout>(R.id.upgradeToPro3MonthLayout).setOnClickListener {
            val scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale)
            if (prices.size > 2 && currencies.size > 2 && trialPeriods.size > 2) {
                selectPlan(prices[2], currencies[2], trialPeriods[2], 2)
            } else {
                findViewById<TextView>(R.id.upgradeToProPurchase).text = "----------"
            }
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape_selected,
                planTitle = R.color.white,
                label = R.color.white,
                tagBg = R.drawable.svg_save_mony_background_selected,
                tagText = R.color.white,
                source = 3,
                anim = scaleAnimation
            )
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape,
                planTitle = R.color.black,
                label = R.color.light_grey_text,
                tagBg = R.drawable.svg_save_money_background,
                tagText = R.color.purple,
                source = 2,
                anim = null
            )
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape,
                planTitle = R.color.black,
                label = R.color.light_grey_text,
                tagBg = R.drawable.svg_save_money_background,
                tagText = R.color.purple,
                source = 1,
                anim = null
            )
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape,
                planTitle = R.color.black,
                label = R.color.light_grey_text,
                tagBg = R.drawable.svg_save_money_background,
                tagText = R.color.purple,
                source = 4,
                anim = null
            )
        }
        findViewById<RelativeLayout>(R.id.upgradeToProYearlyLayout).setOnClickListener {
            val scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale)
            if (prices.size > 3 && currencies.size > 3 && trialPeriods.size > 3) {
                selectPlan(prices[3], currencies[3], trialPeriods[3], 3)
            } else {
                findViewById<TextView>(R.id.upgradeToProPurchase).text = "----------"
            }
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape_selected,
                planTitle = R.color.white,
                label = R.color.white,
                tagBg = R.drawable.svg_save_mony_background_selected,
                tagText = R.color.white,
                source = 4,
                anim = scaleAnimation
            )
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape,
                planTitle = R.color.black,
                label = R.color.light_grey_text,
                tagBg = R.drawable.svg_save_money_background,
                tagText = R.color.purple,
                source = 2,
                anim = null
            )
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape,
                planTitle = R.color.black,
                label = R.color.light_grey_text,
                tagBg = R.drawable.svg_save_money_background,
                tagText = R.color.purple,
                source = 3,
                anim = null
            )
            stylePlan(
                planRoot = R.drawable.border_upgrade_shape,
                planTitle = R.color.black,
                label = R.color.light_grey_text,
                tagBg = R.drawable.svg_save_money_background,
                tagText = R.color.purple,
                source = 1,
                anim = null
            )
        }
    }

    /**
     * Applies one colour scheme to the card chosen by source: 1 weekly, 2 monthly, 3 three-month,
     * 4 yearly; any other value changes nothing. planTitle colours both the plan name and the
     * price, label colours the bottom per-month text, and tagText colours the save-money texts.
     * The weekly card has no percentage view, so only cards 2 to 4 recolour one. anim is non-null
     * only for the selected card and plays on that card's trial row.
     */
    private fun stylePlan(
        @DrawableRes planRoot: Int,
        @ColorRes planTitle: Int,
        @ColorRes label: Int,
        @DrawableRes tagBg: Int,
        @ColorRes tagText: Int,
        source: Int,
        anim: Animation?
    ) {
        when (source) {
            1 -> {
                findViewById<LinearLayout>(R.id.upgradeToProWeeklySubLayout).setBackgroundResource(
                    planRoot
                )
                findViewById<TextView>(R.id.upgradeToProWeeklyPlanText).setTextColor(
                    ContextCompat.getColor(this, planTitle)
                )
                findViewById<TextView>(R.id.upgradeToProWeeklybottomText).setTextColor(
                    ContextCompat.getColor(this, label)
                )
                findViewById<TextView>(R.id.upgradeToProWeeklyPrice).setTextColor(
                    ContextCompat.getColor(this, planTitle)
                )
                findViewById<RelativeLayout>(R.id.upgradeToProWeeklySaveMoneyTag).setBackgroundResource(
                    tagBg
                )
                findViewById<TextView>(R.id.upgradeToProWeeklySaveMoneyText).setTextColor(
                    ContextCompat.getColor(this, tagText)
                )
                anim?.let { findViewById<LinearLayout>(R.id.upgradeToProWeeklyTrialLayout).startAnimation(it) }
            }

            2 -> {
                findViewById<LinearLayout>(R.id.upgradeToProMonthlySubLayout).setBackgroundResource(
                    planRoot
                )
                findViewById<TextView>(R.id.upgradeToProMonthlyPlanText).setTextColor(
                    ContextCompat.getColor(this, planTitle)
                )
                findViewById<TextView>(R.id.upgradeToProMonthlybottomText).setTextColor(
                    ContextCompat.getColor(this, label)
                )
                findViewById<TextView>(R.id.upgradeToProMonthlyPrice).setTextColor(
                    ContextCompat.getColor(this, planTitle)
                )
                findViewById<RelativeLayout>(R.id.upgradeToProMonthlySaveMoneyTag).setBackgroundResource(
                    tagBg
                )
                findViewById<TextView>(R.id.upgradeToProMonthlySaveMoneyText).setTextColor(
                    ContextCompat.getColor(this, tagText)
                )
                findViewById<TextView>(R.id.upgradeToProMonthlySaveMoneyPercentage).setTextColor(
                    ContextCompat.getColor(this, tagText)
                )
                anim?.let { findViewById<LinearLayout>(R.id.upgradeToProMonthlyTrialLayout).startAnimation(it) }
            }

            3 -> {
                findViewById<LinearLayout>(R.id.upgradeToPro3MonthSubLayout).setBackgroundResource(
                    planRoot
                )
                findViewById<TextView>(R.id.upgradeToPro3MonthPlanText).setTextColor(
                    ContextCompat.getColor(this, planTitle)
                )
                findViewById<TextView>(R.id.upgradeToPro3MonthbottomText).setTextColor(
                    ContextCompat.getColor(this, label)
                )
                findViewById<TextView>(R.id.upgradeToPro3MonthPrice).setTextColor(
                    ContextCompat.getColor(this, planTitle)
                )
                findViewById<RelativeLayout>(R.id.upgradeToPro3MonthSaveMoneyTag).setBackgroundResource(
                    tagBg
                )
                findViewById<TextView>(R.id.upgradeToPro3MonthSaveMoneyText).setTextColor(
                    ContextCompat.getColor(this, tagText)
                )
                findViewById<TextView>(R.id.upgradeToPro3MonthSaveMoneyPercentage).setTextColor(
                    ContextCompat.getColor(this, tagText)
                )
                anim?.let { findViewById<LinearLayout>(R.id.upgradeToPro3MonthTrialLayout).startAnimation(it) }
            }

            4 -> {
                findViewById<LinearLayout>(R.id.upgradeToProYearlySubLayout).setBackgroundResource(
                    planRoot
                )
                findViewById<TextView>(R.id.upgradeToProYearlyPlanText).setTextColor(
                    ContextCompat.getColor(this, planTitle)
                )
                findViewById<TextView>(R.id.upgradeToProYearlybottomText).setTextColor(
                    ContextCompat.getColor(this, label)
                )
                findViewById<TextView>(R.id.upgradeToProYearlyPrice).setTextColor(
                    ContextCompat.getColor(this, planTitle)
                )
                findViewById<RelativeLayout>(R.id.upgradeToProYearlySaveMoneyTag).setBackgroundResource(
                    tagBg
                )
                findViewById<TextView>(R.id.upgradeToProYearlySaveMoneyText).setTextColor(
                    ContextCompat.getColor(this, tagText)
                )
                findViewById<TextView>(R.id.upgradeToProYearlySaveMoneyPercentage).setTextColor(
                    ContextCompat.getColor(this, tagText)
                )
                anim?.let { findViewById<LinearLayout>(R.id.upgradeToProYearlyTrialLayout).startAnimation(it) }

            }

        }
    }


    /**
     * Runs when the billing client reports it is ready. It refreshes the purchase button, then
     * asks the store for details of four plan products and hands a successful reply to
     * parseSkuDetails.
     */
    override fun onBillingConnected() {
        Log.e("Subscription1Text", "Initialize")

        if (AppUtils.refreshSubscriptionStatus(googleBilling, this)) {
            findViewById<TextView>(R.id.upgradeToProPurchase).text =
                getString(R.string.str_already_subscribed)
            findViewById<TextView>(R.id.upgradeToProPurchase).isEnabled = false
        }


        // The product query starts only while the activity is neither destroyed nor finishing,
        // because its reply writes into this screen's views.
        if (!isDestroyed && !isFinishing) {
            var inAppSkuList = ArrayList<String>()
            Log.e("Subscription1Text", "InitializeA")
            // A user who owns the legacy weekly product sees that product's price instead of the
            // new one's; the yearly pair below works the same way.
            if (googleBilling.isProductPurchased(getString(R.string.inAppKey_weekly))) {
                inAppSkuList.add(getString(R.string.inAppKey_weekly))
            } else {
                inAppSkuList.add(
                    getString(
                        R.string.inAppKey_weekly_new
                    )
                )
            }

            // Monthly and three-month each have a single key.
            inAppSkuList.add(getString(R.string.inAppKey))
            inAppSkuList.add(getString(R.string.str_inAppKey_3_month_new))


            if (googleBilling.isProductPurchased(getString(R.string.inAppKey_yearly))) {
                inAppSkuList.add(getString(R.string.inAppKey_yearly))
            } else {
                inAppSkuList.add(
                    getString(
                        R.string.inAppKey_yearly_new
                    )
                )
            }

            Log.e("Subscription1Text", "InitializeB")
            // Query order does not decide the slots; parseSkuDetails places each reply by its
            // billing period.
            googleBilling.querySkuDetails(
                inAppSkuList
            ) { result, listData ->
                Log.e("Subscription1Text", "InitializeC")

                // A null result is treated as success. Any other result is only logged, and the
                // cards keep their layout defaults.
                if (result == null) {
                    // The reply is copied into a java.util.ArrayList because parseSkuDetails takes
                    // that type; a null list is skipped.
                    listData?.let { parseSkuDetails(java.util.ArrayList(it)) }
                } else {
                    Log.e("Subscription1Text", "Error: " + result)
                }
            }


        }


    }

    /**
     * Nothing happens on disconnect, and any prices already shown stay on screen.
     */
    override fun onBillingDisconnected() {

    }

    /**
     * A non-zero code is stored as a user property and logged as a failure event. A code of zero
     * is only written to the log.
     */
    override fun onBillingStatus(errorCode: Int) {
        if (errorCode != 0) {
            FirebaseAnalytics.getInstance(this)
                .setUserProperty(getString(R.string.str_in_app_failed_cause), errorCode.toString())
            AppUtils.logFirebaseEvent(
                getString(R.string.str_in_app_failed_pro_screen),
                this
            )
        }

        Log.e("SubscriptionTest", "Error Code: " + errorCode.toString())
    }


    /**
     * Logs the purchase fields, records which of the four new plan keys was bought, then closes
     * the screen.
     */
    override fun onPurchased(purchase: Purchase) {
        // The purchase token is a credential and is masked in the logs
        val purchaseToken = purchase.purchaseToken
        // The empty check matters: String.replace with an empty search string would insert the
        // mask between every character. Only occurrences of the token itself are masked; the other
        // fields are logged as they are.
        fun hideToken(text: String) = if (purchaseToken.isEmpty()) text else text.replace(purchaseToken, "***")
        Log.e("Subscription1", "SubscriptionObject " + hideToken(purchase.toString()))
        Log.e("Subscription1", "ResponseData " + hideToken(purchase.originalJson))
        Log.e("Subscription1", "AccountIdentifier " + purchase.accountIdentifiers)
        Log.e("Subscription1", "AccountIdentifierProfile " + purchase.accountIdentifiers?.obfuscatedProfileId)
        Log.e("Subscription1", "AccountIdentifierAccount " + purchase.accountIdentifiers?.obfuscatedAccountId)
        Log.e("Subscription1", "Signature " + purchase.signature)
        Log.e("Subscription1", "OrderId " + purchase.orderId)
        Log.e("Subscription1", "PackageName " + purchase.packageName)
        Log.e("Subscription1", "productId " + purchase.sku)
        Log.e("Subscription1", "PurchaseTime " + purchase.purchaseTime.toString())
        Log.e("Subscription1", "PurchaseState " + purchase.purchaseState.toString())
        Log.e("Subscription1", "DeveloperPayLoad " + purchase.developerPayload)
        Log.e("Subscription1", "PurchaseToken " + hideToken(purchaseToken))
        Log.e("Subscription1", "AutoRenewing " + purchase.isAutoRenewing.toString())
        // Only the four keys in subscriptionStrings are matched, so buying a legacy weekly or
        // yearly key records no plan event or user property.
        if (purchase.sku == getString(R.string.inAppKey_weekly_new)) {
            Log.e("Subscription", getString(R.string.event_weekly_subscribed))
            FirebaseAnalytics.getInstance(this)
                .setUserProperty(getString(R.string.event_in_app_subscribed_plan), getString(R.string.event_weekly_subscribed))
            AppUtils.logFirebaseEvent(getString(R.string.event_weekly_subscribed), this)
        }
        if (purchase.sku == getString(R.string.inAppKey)) {
            Log.e("Subscription", getString(R.string.event_monthly_subscribed))
            FirebaseAnalytics.getInstance(this)
                .setUserProperty(getString(R.string.event_in_app_subscribed_plan), getString(R.string.event_monthly_subscribed))
            AppUtils.logFirebaseEvent(getString(R.string.event_monthly_subscribed), this)
        }
        if (purchase.sku == getString(R.string.str_inAppKey_3_month_new)) {
            Log.e("Subscription", getString(R.string.event_month3_subscribed))
            FirebaseAnalytics.getInstance(this)
                .setUserProperty(getString(R.string.event_in_app_subscribed_plan), getString(R.string.event_month3_subscribed))
            AppUtils.logFirebaseEvent(getString(R.string.event_month3_subscribed), this)
        }
        if (purchase.sku == getString(R.string.inAppKey_yearly_new)) {
            Log.e("Subscription", getString(R.string.event_yearly_subscribed))
            FirebaseAnalytics.getInstance(this)
                .setUserProperty(getString(R.string.event_in_app_subscribed_plan), getString(R.string.event_yearly_subscribed))
            AppUtils.logFirebaseEvent(
                getString(R.string.event_yearly_subscribed),
                this
            )
        }
        // Runs for every purchase, matched or not, before the screen closes.
        setReadOnly(true)
        // When AppMode.current() equals signIn(), the SignIn screen is opened after this one
        // finishes. Otherwise the screen just closes, and no result is set on this path.
        if (current() == signIn()) {
            finish()
            startActivity(Intent(this, SignIn::class.java))
        } else {
            finish()
        }
    }



    /**
     * Places each product detail into one of four slots by its ISO 8601 subscription period: P1W
     * to 0, P1M to 1, P3M to 2 and P1Y to 3. Other periods are dropped. A slot no product fills
     * keeps price -5.0, currency "----" and an empty trial. When two products share a period, the
     * later one in the list overwrites the earlier.
     */
    private fun parseSkuDetails(skuDetails: ArrayList<SkuDetails>) {
        val localPrices = ArrayList<Double>()
        val localCurrencies = ArrayList<String>()
        val localTrialPeriods = ArrayList<String>()

        // Four placeholder entries, so showPrices can index 0..3 even when the store returns fewer
        // products.
        for (index in 0..3) {
            localPrices.add(-5.0)
            localCurrencies.add("----")
            localTrialPeriods.add("")
        }
        for (item in skuDetails) {
            val subscriptionTime = item.subscriptionPeriod

            // Keeps only the digits: "P3M" gives "3" and "P1Y" gives "1". A period with no digit
            // is skipped.
            var numbers = Regex("[^0-9]").replace(subscriptionTime, "")
            if (numbers == "") {
                continue
            }
            var numericValue = 0
            // A digit string too long for Int leaves numericValue at 0, which matches no slot.
            try {
                numericValue = numbers.toInt()
            } catch (e: Exception) {

            }
            // 5 means no slot. The tests below pair the number with the unit letter, so "P6M" or
            // "P2Y" keep 5 and are dropped.
            var priceIndex = 5

            // index 0 is weekly, 1 is monthly, 2 is 3 month, 3 is yearly
            if (numericValue == 1 && subscriptionTime.contains("W")) {
                priceIndex = 0
            } else if (numericValue == 1 && subscriptionTime.contains("M")) {
                priceIndex = 1
            } else if (numericValue == 3 && subscriptionTime.contains("M")) {
                priceIndex = 2
            } else if (numericValue == 1 && subscriptionTime.contains("Y")) {
                priceIndex = 3
            }
            if (priceIndex < 5) {
                Log.e("SubscriptionTest", "PriceValue: " + item.price)
                Log.e("SubscriptionTest", "OriginalPrice: " + item.originalPrice)
                Log.e("SubscriptionTest", "priceMicros: " + item.priceAmountMicros)
                Log.e("SubscriptionTest", "originalPriceMicros: " + item.originalPriceAmountMicros)
                // The price comes from priceAmountMicros through BillingManager.toPrice, not from
                // the formatted price string, so showPrices can do arithmetic on it. The formatted
                // strings are only logged.
                localPrices[priceIndex] =
                    BillingManager.toPrice(item.priceAmountMicros)
                localCurrencies[priceIndex] = item.priceCurrencyCode
                Log.e("SubscriptionTest", "CurrencyCode: " + item.priceCurrencyCode)
                Log.e("SubscriptionTest", "Trial: " + item.freeTrialPeriod)
                // freeTrialPeriod is stored as returned; an empty value later hides the card's
                // trial row.
                localTrialPeriods[priceIndex] = item.freeTrialPeriod
            }
        }
        showPrices(localPrices, localCurrencies, localTrialPeriods)
    }

    /**
     * Appends the four slots to the fields the card listeners read, fills every card's texts, then
     * selects a card. Per-month figures and savings are written only when the weekly price is
     * present, because every saving is measured against the weekly plan.
     */
    fun showPrices(
        localPrices: ArrayList<Double>,
        localCurrencies: ArrayList<String>,
        localTrialPeriods: ArrayList<String>
    ) {
        prices.addAll(localPrices)
        currencies.addAll(localCurrencies)
        trialPeriods.addAll(localTrialPeriods)
        // Without a weekly price (still -5.0), no price text, per-month text or saving is written
        // for any card.
        if (localPrices[0] >= 0) {
            // The weekly price times four is shown as a per-month figure: 2.50 weekly gives 10.0
            // per month before formatDecimal.
            var perWeekPrice =
                localCurrencies[0] + formatDecimal(localPrices[0] * 4.0) + "/" + getString(R.string.str_month)
            findViewById<TextView>(R.id.upgradeToProWeeklybottomText).text =
                perWeekPrice
            // Yearly is divided by 12, three-month by 3 and monthly by 1, each labelled per month.
            // For example, 60.0 yearly shows 5.0 per month.
            var perMonthPrice =
                localCurrencies[3] + formatDecimal((localPrices[3] / 12)) + "/" + getString(R.string.str_month)
            findViewById<TextView>(R.id.upgradeToProYearlybottomText).text =
                perMonthPrice
            var per3MonthPrice =
                localCurrencies[2] + formatDecimal((localPrices[2] / 3)) + "/" + getString(R.string.str_month)
            findViewById<TextView>(R.id.upgradeToPro3MonthbottomText).text =
                per3MonthPrice
            var perSingleMonthPrice =
                localCurrencies[1] + formatDecimal((localPrices[1] / 1)) + "/" + getString(R.string.str_month)
            findViewById<TextView>(R.id.upgradeToProMonthlybottomText).text =
                perSingleMonthPrice


            // Full prices use Double.toString, so 4.99 shows as "USD 4.99" and 5.0 as "USD 5.0",
            // unlike the per-month figures, which go through formatDecimal.
            var weeklyPrice = localCurrencies[0] + " " + localPrices[0]
            findViewById<TextView>(R.id.upgradeToProWeeklyPrice).text = weeklyPrice
            if (localPrices[1] >= 0) {
                var monthlyPrice = localCurrencies[1] + " " + localPrices[1]
                findViewById<TextView>(R.id.upgradeToProMonthlyPrice).text = monthlyPrice
                // Saving measured against four weeks of the weekly plan: weekly 2.0 and monthly
                // 6.0 give 100 - 6/8*100 = 25.0. Multiplying by 100, truncating to Int and
                // dividing back keeps two decimals and drops the rest, so 33.3333 becomes 33.33. A
                // plan dearer than its weekly equivalent shows 0.0.
                var monthlySavedMoney = 100.0 - (localPrices[1]/(localPrices[0] * 4.0) * 100.0)
                monthlySavedMoney = ((monthlySavedMoney * 100).toInt()).toDouble() / 100
                if (monthlySavedMoney < 0.0) {
                    monthlySavedMoney = 0.0
                }
                val savedMoneyText = monthlySavedMoney.toString() + " %"
                findViewById<TextView>(R.id.upgradeToProMonthlySaveMoneyPercentage).text =
                    savedMoneyText
            }
            if (localPrices[2] >= 0) {
                var threeMonthPrice = localCurrencies[2] + " " + localPrices[2]
                findViewById<TextView>(R.id.upgradeToPro3MonthPrice).text = threeMonthPrice
                // Three months are measured against 12 weeks: weekly 2.0 and three-month 18.0 give
                // 100 - 18/24*100 = 25.0.
                var threeMonthsavedMoney = 100.0 - (localPrices[2]/(localPrices[0] * 12.0) * 100.0)
                threeMonthsavedMoney = ((threeMonthsavedMoney * 100).toInt()).toDouble() / 100
                if (threeMonthsavedMoney < 0.0) {
                    threeMonthsavedMoney = 0.0
                }
                val savedMoneyText = threeMonthsavedMoney.toString() + " %"
                findViewById<TextView>(R.id.upgradeToPro3MonthSaveMoneyPercentage).text =
                    savedMoneyText
            }
            if (localPrices[3] >= 0) {
                var yearlyPrice = localCurrencies[3] + " " + localPrices[3]
                findViewById<TextView>(R.id.upgradeToProYearlyPrice).text = yearlyPrice
                // A year is measured against 48 weeks: weekly 2.0 and yearly 60.0 give 100 -
                // 60/96*100 = 37.5.
                var yearlySavedMoney = 100.0 - (localPrices[3]/(localPrices[0] * 48.0) * 100.0)
                yearlySavedMoney = ((yearlySavedMoney * 100).toInt()).toDouble() / 100
                if (yearlySavedMoney < 0.0) {
                    yearlySavedMoney = 0.0
                }
                val savedMoneyText = yearlySavedMoney.toString() + " %"
                findViewById<TextView>(R.id.upgradeToProYearlySaveMoneyPercentage).text =
                    savedMoneyText
            }


        }



        // Trial rows are set for every slot, whether or not the weekly price exists. An empty
        // trial hides the card's trial row; otherwise formatTrialPeriod fills it, so "P7D" becomes
        // 7 and the plural day word.
        if (localTrialPeriods[0] == "") {
            findViewById<LinearLayout>(
                R.id.upgradeToProWeeklyTrialLayout
            ).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.upgradeToProWeeklyTrial).text =
                formatTrialPeriod(
                localTrialPeriods[0])
        }
        if (localTrialPeriods[1] == "") {
            findViewById<LinearLayout>(R.id.upgradeToProMonthlyTrialLayout).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.upgradeToProMonthlyTrial).text =
                formatTrialPeriod(
                localTrialPeriods[1]
            )
        }
        if (localTrialPeriods[2] == "") {
            findViewById<LinearLayout>(R.id.upgradeToPro3MonthTrialLayout).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.upgradeToPro3MonthTrial).text =
                formatTrialPeriod(
                localTrialPeriods[2]
            )
        }
        if (localTrialPeriods[3] == "") {
            findViewById<LinearLayout>(R.id.upgradeToProYearlyTrialLayout).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.upgradeToProYearlyTrial).text =
                formatTrialPeriod(
                localTrialPeriods[3]
            )

        }
        // With a reported subscription, the card of each owned product is clicked, which restyles
        // it as selected. selectPlan does nothing in that state, so selectedPlan is unchanged. If
        // several products are owned, the last click, in weekly, monthly, three-month, yearly
        // order, decides which card stays highlighted.
        if (AppUtils.refreshSubscriptionStatus(googleBilling, this)) {
            if (googleBilling.isProductPurchased(getString(R.string.inAppKey_weekly)) || googleBilling.isProductPurchased(
                    getString(R.string.inAppKey_weekly_new))
            ) {
                findViewById<RelativeLayout>(R.id.upgradeToProWeeklyLayout).performClick()

            }
            if (googleBilling.isProductPurchased(getString(R.string.inAppKey))) {
                findViewById<RelativeLayout>(R.id.upgradeToProMonthlyLayout).performClick()
            }
            if (googleBilling.isProductPurchased(getString(R.string.str_inAppKey_3_month_new))) {
                findViewById<RelativeLayout>(R.id.upgradeToPro3MonthLayout).performClick()
            }
            if (googleBilling.isProductPurchased(getString(R.string.inAppKey_yearly))
                || googleBilling.isProductPurchased(getString(R.string.inAppKey_yearly_new))
                ) {
                findViewById<RelativeLayout>(R.id.upgradeToProYearlyLayout).performClick()
            }

        }else{
        // Without a subscription the three-month card is preselected. Since showPrices always
        // stores four entries, this click always reaches selectPlan and sets selectedPlan to 2.
        findViewById<RelativeLayout>(R.id.upgradeToPro3MonthLayout).performClick()}
    }

    /**
     * Stores planType as selectedPlan and relabels the purchase button, but only while no
     * subscription is reported; otherwise card taps only restyle the cards. planType 0..3 picks
     * the period word, and any other value keeps the month word.
     */
    private fun selectPlan(price: Double, currency: String, trialPeriod: String, planType: Int) {
        if (!AppUtils.refreshSubscriptionStatus(googleBilling, this)) {
            var planPeriod = getString(R.string.str_month)
            selectedPlan = planType
            when (planType) {
                0 -> planPeriod = getString(R.string.str_week)
                1 -> planPeriod = getString(R.string.str_month)
                2 -> planPeriod = "3 " + getString(R.string.str_month)
                3 -> planPeriod = getString(R.string.str_year)
            }
            updatePurchaseButton(currency, price, planPeriod, trialPeriod)
        }
    }



    /**
     * Builds the purchase button label. A price below zero, the -5.0 placeholder, leaves the price
     * text empty. Without a trial the label is the plain upgrade text and no price is shown. With
     * a trial it is formatTrialText's prefix followed by currency, price, "/" and period. For
     * example, "P7D", "USD", 4.99 and the month word give the try-free text, 7, the days word, a
     * line break, the then-text and "USD4.99/" plus the month word.
     */
    fun updatePurchaseButton(currency: String, price: Double, planPeriod: String, trialPeriod: String) {
        var priceText = ""
        if (price >= 0) {
            priceText = price.toString()
        }
        if (trialPeriod == "") {
            findViewById<TextView>(R.id.upgradeToProPurchase).text =
                getString(R.string.str_upgrade_now)
        } else {
            var trialPeriodFormatted = formatTrialText(trialPeriod)
            findViewById<TextView>(R.id.upgradeToProPurchase).text =
                trialPeriodFormatted + currency + priceText + "/" + planPeriod
        }
        // A reported subscription overrides the label just written and disables the button.
        if (AppUtils.refreshSubscriptionStatus(googleBilling, this)) {
            findViewById<TextView>(R.id.upgradeToProPurchase).text =
                getString(R.string.str_already_subscribed)
            findViewById<TextView>(R.id.upgradeToProPurchase).isEnabled = false

        }
    }

    /**
     * Turns an ISO 8601 trial period into the two-line prefix of the purchase button. The result
     * is the try-free text, the amount and unit word, a line break, then the then-text with a
     * trailing space before the price that follows. Empty input gives an empty string.
     */
    fun formatTrialText(trialPeriod: String): String {
        if (trialPeriod == "") {
            return ""
        }
        var tryFreeFor = getString(R.string.str_try_free_for)
        Log.e("trialDetails", trialPeriod)
        // Keeps digits and dots, so "P2W" gives "2". This value is used as it is only for
        // single-unit periods.
        var number = Regex("[^0-9.]").replace(trialPeriod, "")
        var trialWord = ""
        // Counts how many different unit letters occur; more than one means a mixed period, which
        // is converted to days.
        var timeFactorOccurrences = 0
        if (trialPeriod.contains("D")) {
            timeFactorOccurrences += 1
        }
        if (trialPeriod.contains("W")) {
            timeFactorOccurrences += 1
        }
        if (trialPeriod.contains("M")) {
            timeFactorOccurrences += 1
        }
        if (trialPeriod.contains("Y")) {
            timeFactorOccurrences += 1
        }
        // Mixed periods are summed in days with fixed factors of 365, 30 and 7, taking units off
        // in Y, M, W, D order. For example, "P1W3D" gives 7 + 3 = 10 days and "P1Y2M" gives 365 +
        // 60 = 425 days. Splitting on "P" drops the leading designator.
        if (timeFactorOccurrences > 1) {
            var trialPeriodSplit = trialPeriod.split("P")
            var asPeriod = trialPeriodSplit[1]
            var daysOfFree = 0
            if (asPeriod.contains("Y")) {
                var splitedTrial = asPeriod.split("Y")
                asPeriod = splitedTrial[1]
                daysOfFree = daysOfFree + (splitedTrial[0].toInt() * 365)
            }
            if (asPeriod.contains("M")) {
                var splitedTrial = asPeriod.split("M")
                asPeriod = splitedTrial[1]
                daysOfFree = daysOfFree + (splitedTrial[0].toInt() * 30)
            }
            if (asPeriod.contains("W")) {
                var splitedTrial = asPeriod.split("W")
                asPeriod = splitedTrial[1]
                daysOfFree = daysOfFree + (splitedTrial[0].toInt() * 7)
            }
            if (asPeriod.contains("D")) {
                var splitedTrial = asPeriod.split("D")
                daysOfFree = daysOfFree + (splitedTrial[0].toInt())
            }
            number = daysOfFree.toString()
            // Only an amount of exactly 1 takes the singular word.
            if (number == "1") {
                trialWord = getString(R.string.str_day)
            } else {
                trialWord = getString(R.string.str_days)
            }

        } else if (trialPeriod.contains("D")) {
            // Single-unit periods keep their number and take the matching unit word, tested in D,
            // M, Y, W order. A period with none of these letters gets "---".
            if (number == "1") {
                trialWord = getString(R.string.str_day)
            } else {
                trialWord = getString(R.string.str_days)
            }
        } else if (trialPeriod.contains("M")) {
            if (number == "1") {
                trialWord = getString(R.string.str_month)
            } else {
                trialWord = getString(R.string.str_months)
            }
        } else if (trialPeriod.contains("Y")) {
            if (number == "1") {
                trialWord = getString(R.string.str_year)
            } else {
                trialWord = getString(R.string.str_years)
            }
        } else if (trialPeriod.contains("W")) {
            if (number == "1") {
                trialWord = getString(R.string.str_week)
            } else {
                trialWord = getString(R.string.str_weeks_norma)
            }
        } else {
            trialWord = "---"
        }
        return tryFreeFor + " " + number + " " + trialWord + "\n" + getString(R.string.str_then) + " "
    }

    /**
     * Same parsing as formatTrialText, but it returns only the amount and unit word shown on a
     * card's trial row. For example, "P1M" gives 1 and the singular month word, and "P1W3D" gives
     * 10 and the plural day word.
     */
    fun formatTrialPeriod(trialPeriod: String): String {
        if (trialPeriod == "") {
            return ""
        }
        var number = Regex("[^0-9.]").replace(trialPeriod, "")
        var trialWord = ""
        var timeFactorOccurrences = 0
        Log.e("trialDetails", trialPeriod)
        if (trialPeriod.contains("D")) {
            timeFactorOccurrences += 1
        }
        if (trialPeriod.contains("W")) {
            timeFactorOccurrences += 1
        }
        if (trialPeriod.contains("M")) {
            timeFactorOccurrences += 1
        }
        if (trialPeriod.contains("Y")) {
            timeFactorOccurrences += 1
        }
        if (timeFactorOccurrences > 1) {
            var trialPeriodSplit = trialPeriod.split("P")
            var asPeriod = trialPeriodSplit[1]
            var daysOfFree = 0
            if (asPeriod.contains("Y")) {
                var splitedTrial = asPeriod.split("Y")
                asPeriod = splitedTrial[1]
                daysOfFree = daysOfFree + (splitedTrial[0].toInt() * 365)
            }
            if (asPeriod.contains("M")) {
                var splitedTrial = asPeriod.split("M")
                asPeriod = splitedTrial[1]
                daysOfFree = daysOfFree + (splitedTrial[0].toInt() * 30)
            }
            if (asPeriod.contains("W")) {
                var splitedTrial = asPeriod.split("W")
                asPeriod = splitedTrial[1]
                daysOfFree = daysOfFree + (splitedTrial[0].toInt() * 7)
            }
            if (asPeriod.contains("D")) {
                var splitedTrial = asPeriod.split("D")
                daysOfFree = daysOfFree + (splitedTrial[0].toInt())
            }
            number = daysOfFree.toString()
            if (number == "1") {
                trialWord = getString(R.string.str_day)
            } else {
                trialWord = getString(R.string.str_days)
            }

        } else if (trialPeriod.contains("D")) {
            if (number == "1") {
                trialWord = getString(R.string.str_day)
            } else {
                trialWord = getString(R.string.str_days)
            }
        } else if (trialPeriod.contains("M")) {
            if (number == "1") {
                trialWord = getString(R.string.str_month)
            } else {
                trialWord = getString(R.string.str_months)
            }
        } else if (trialPeriod.contains("Y")) {
            if (number == "1") {
                trialWord = getString(R.string.str_year)
            } else {
                trialWord = getString(R.string.str_years)
            }
        } else if (trialPeriod.contains("W")) {
            if (number == "1") {
                trialWord = getString(R.string.str_week)
            } else {
                trialWord = getString(R.string.str_weeks_norma)
            }
        } else {
            trialWord = "---"
        }
        return number + " " + trialWord
    }

    /**
     * Same result rule as the on-screen back button: RESULT_OK only when no subscription is
     * reported, otherwise the default RESULT_CANCELED.
     */
    override fun onBackPressed() {
        if(!AppUtils.refreshSubscriptionStatus(googleBilling, this) ){
        setResult(RESULT_OK)}
        super.onBackPressed()

    }

    /**
     * The billing connection is released before the activity's own teardown.
     */
    override fun onDestroy() {
        googleBilling.release()
        super.onDestroy()
    }
}
