/*
 * Wraps one BillingClient that sends both its connection events and its purchase updates back to
 * this class. connect() starts the connection; when setup succeeds, the owned subscriptions are
 * queried into ownedPurchases, and only then does the listener get onBillingConnected, so
 * isPurchased answers from that map. A purchase runs through launchPurchase, which needs
 * SkuDetails, either from skuDetailsCache (filled by querySkuDetails) or fetched on demand.
 * onPurchasesUpdated then records and acknowledges each PURCHASED result before telling the
 * listener. Both maps are plain HashMaps, and every access synchronizes on the map itself.
 */
package app

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import java.math.BigDecimal
import java.math.RoundingMode

private const val LOG_TAG = "GoogleBilling"

/**
 * The app's Play Billing wrapper (subscriptions). Callers reach it as GoogleBilling and, through
 * import aliases, as BillingManager.
 *
 * Owned subscriptions are known only from the store: they are loaded with queryPurchasesAsync once
 * the connection is set up, and added when a purchase flow completes. Until then (or when the
 * store can't be reached: setup fails, isReady() stays false) nothing counts as purchased.
 */
class GoogleBilling(
    context: Context,
    private val activity: Activity,
    private val listener: InvoiceDetailsListener
) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Setup, disconnect and connected events are posted to the main thread by this class.
     * onPurchased, and the status of a launch that failed to open, are called directly from the
     * billing callback or from the caller's thread.
     */
    interface InvoiceDetailsListener {
        /** A subscription was bought and is in the PURCHASED state. */
        fun onPurchased(purchase: Purchase)

        /** The connection is set up and the owned purchases are loaded. */
        fun onBillingConnected()

        /** The store connection is not available: setup failed or the service disconnected. */
        fun onBillingDisconnected()

        /** A billing call ended with this BillingResponseCode (setup, purchase flow). */
        fun onBillingStatus(billingStatus: Int)
    }

    /**
     * Built on the application context, so the client keeps no reference to the Activity. This
     * class is the purchase listener here, and connect passes it as the state listener too.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context.applicationContext)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    /** Owned (PURCHASED) subscriptions by SKU. */
    private val ownedPurchases = HashMap<String, Purchase>()
    /**
     * SkuDetails by SKU, taken from every successful querySkuDetails. Entries are only added or
     * replaced, never removed, so a SKU queried once can start its flow later without another
     * request.
     */
    private val skuDetailsCache = HashMap<String, SkuDetails>()

    fun connect() {
        // Skipping a ready client keeps a live connection from being started a second time.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }

    /**
     * initialize and startConnection are other names for connect, as release is for disconnect.
     */
    fun initialize() = connect()

    fun startConnection() = connect()

    fun disconnect() {
        // Closes the client's connection; isReady() reports false afterwards.
        billingClient.endConnection()
    }

    fun release() = disconnect()

    fun isReady(): Boolean = billingClient.isReady

    /**
     * Reflects the client's state at the moment of the call, not the listener events sent so far.
     */
    fun isConnected(): Boolean = isReady()

    /**
     * Posting through this handler runs listener callbacks on the main thread, after the current
     * call has returned.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // The client may answer startConnection synchronously (no store on the device); the listener
    // is always told later, on the main thread, so it never runs inside the caller's onCreate.
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.d(LOG_TAG, "Setup finished: ${billingResult.responseCode} ${billingResult.debugMessage}")
        // Only OK counts as connected. Any other code is sent through onBillingStatus and then
        // onBillingDisconnected, in one posted block, so the two always arrive in that order.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Owned purchases are loaded before onBillingConnected is sent, so a listener that
            // checks isPurchased inside onBillingConnected already sees the store's answer.
            mainHandler.post { loadOwnedPurchases() }
        } else {
            // Setup failed (e.g. no store on the device): the client stays disconnected.
            mainHandler.post {
                listener.onBillingStatus(billingResult.responseCode)
                listener.onBillingDisconnected()
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        // The owned map is left as it is here; only the next successful load replaces its
        // contents.
        mainHandler.post { listener.onBillingDisconnected() }
    }

    private fun loadOwnedPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // The map is cleared and then refilled, so any subscription the store no longer
                // returns drops out of isPurchased.
                synchronized(ownedPurchases) {
                    ownedPurchases.clear()
                }
                // recordPurchase also acknowledges any purchase still unacknowledged, so an
                // acknowledgement missed earlier is tried again at each connect.
                purchases.forEach { recordPurchase(it) }
            } else {
                // On failure the previous map is kept. onBillingConnected still follows, so the
                // owner always hears that setup ended.
                mainHandler.post { listener.onBillingStatus(billingResult.responseCode) }
            }
            // Posted after any onBillingStatus from the branch above, so the status arrives first.
            mainHandler.post { listener.onBillingConnected() }
        }
    }

    /** Keeps a PURCHASED purchase as owned and acknowledges it; returns whether it was kept. */
    private fun recordPurchase(purchase: Purchase): Boolean {
        // A pending purchase is neither kept nor acknowledged, so it grants nothing until a later
        // update or load sees it as PURCHASED.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return false
        synchronized(ownedPurchases) {
            // Every SKU the purchase holds is mapped to it; a subscription gives a single entry.
            purchase.skus.forEach { ownedPurchases[it] = purchase }
        }
        if (!purchase.isAcknowledged) {
            // The acknowledgement result is only logged. A failed one is tried again the next time
            // this purchase is recorded, for example at the next load.
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(params) { result ->
                Log.d(LOG_TAG, "Acknowledge: ${result.responseCode}")
            }
        }
        // true tells onPurchasesUpdated to pass this purchase on to onPurchased.
        return true
    }

    /**
     * Reads only the in-memory map, so it returns false before the first load completes, whatever
     * the store holds.
     */
    fun isPurchased(sku: String): Boolean = synchronized(ownedPurchases) { ownedPurchases.containsKey(sku) }

    /** Whether any subscription is owned. */
    fun isPurchased(): Boolean = synchronized(ownedPurchases) { ownedPurchases.isNotEmpty() }

    /**
     * isProductPurchased and isProductAvailable both mean isPurchased(sku); an owned SKU counts as
     * available.
     */
    fun isProductPurchased(sku: String): Boolean = isPurchased(sku)

    fun isProductAvailable(sku: String): Boolean = isPurchased(sku)

    /**
     * True when any of the SKUs is owned; an empty list gives false.
     */
    fun hasActiveSubscription(skus: List<String>): Boolean = skus.any { isPurchased(it) }

    /**
     * Loads the store details of these subscription SKUs. The callback gets (null, details) on
     * success, or (responseCode, null) on failure, on the main thread.
     */
    fun querySkuDetails(skus: List<String>, callback: (Int?, List<SkuDetails>?) -> Unit) {
        // Only subscription SKUs are queried, so an id of another product type returns no details
        // here.
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skus)
            .setType(BillingClient.SkuType.SUBS)
            .build()
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            mainHandler.post {
                // The cache is filled before the callback runs, so a launchPurchase made from
                // inside the callback finds the details.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // A null list with OK still counts as success, with no details.
                    val list = skuDetailsList ?: emptyList()
                    synchronized(skuDetailsCache) {
                        list.forEach { skuDetailsCache[it.sku] = it }
                    }
                    callback(null, list)
                } else {
                    // null details tell the caller that the query failed; the code is the one to
                    // report.
                    callback(billingResult.responseCode, null)
                }
            }
        }
    }

    /**
     * fetchSkuDetails is querySkuDetails under another name.
     */
    fun fetchSkuDetails(skus: List<String>, callback: (Int?, List<SkuDetails>?) -> Unit) =
        querySkuDetails(skus, callback)

    /** Starts the store's purchase flow for this subscription SKU (its details are loaded first when needed). */
    fun launchPurchase(sku: String) {
        // On a hit the flow opens at once, on the caller's thread.
        val cached = synchronized(skuDetailsCache) { skuDetailsCache[sku] }
        if (cached != null) {
            launchBillingFlow(cached)
            return
        }
        // On a miss the details are queried first, so the flow opens later, from the callback on
        // the main thread.
        querySkuDetails(listOf(sku)) { responseCode, skuDetailsList ->
            val details = skuDetailsList?.firstOrNull { it.sku == sku }
            // The SKU is matched again because the query can succeed with nothing for it. Example:
            // OK with an empty list gives a null code, and ITEM_UNAVAILABLE is reported; a failed
            // query reports its own code.
            if (details != null) {
                launchBillingFlow(details)
            } else {
                listener.onBillingStatus(responseCode ?: BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
            }
        }
    }

    /**
     * startPurchase is launchPurchase under another name.
     */
    fun startPurchase(sku: String) = launchPurchase(sku)

    private fun launchBillingFlow(skuDetails: SkuDetails) {
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        // The result only tells whether the flow opened. The outcome of the purchase arrives later
        // through onPurchasesUpdated.
        val result = billingClient.launchBillingFlow(activity, flowParams)
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            listener.onBillingStatus(result.responseCode)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Every result other than OK-with-a-list goes to onBillingStatus, including a cancelled
        // flow. OK with a null list takes the else branch too, so onBillingStatus can receive OK.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchases.forEach {
                // Only purchases that were recorded reach onPurchased; a pending one is skipped
                // without a status.
                if (recordPurchase(it)) listener.onPurchased(it)
            }
        } else {
            listener.onBillingStatus(billingResult.responseCode)
        }
    }

    /**
     * movePointLeft(6) divides by one million exactly in BigDecimal, and HALF_UP rounds to cents.
     * Example: 4995000 -> 4.995 -> 5.00 -> 5.0 as a Double.
     */
    companion object {
        /** Store price in micros to a price with two decimals, e.g. 4990000 -> 4.99. */
        fun formatPrice(micros: Long): Double =
            BigDecimal.valueOf(micros).movePointLeft(6).setScale(2, RoundingMode.HALF_UP).toDouble()

        /**
         * toPrice is formatPrice under another name.
         */
        fun toPrice(micros: Long): Double = formatPrice(micros)
    }
}

/** The product id of a subscription purchase (a subscription purchase holds exactly one SKU). */
val Purchase.sku: String
    get() = skus.firstOrNull().orEmpty()
