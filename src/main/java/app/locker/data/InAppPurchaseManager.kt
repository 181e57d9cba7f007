/*
 * Connects to Google Play Billing for a single one-time in-app product, loads that product's
 * details, checks purchases the user already owns and starts the purchase flow on request.
 * Creating the object starts the connection. Once setup finishes, product details are queried,
 * then existing purchases are checked, and only then is iapInitialized called, on both success and
 * failure. Purchases from the refresh query and from onPurchasesUpdated both go through
 * processPurchases, which records an outcome with DialogUtil.saveData and acknowledges
 * unacknowledged purchases. launchPurchaseFlow relies on state set during setup: a ready client,
 * the isPremium flag and the cached productDetails.
 */
package app.locker.data

import androidx.lifecycle.lifecycleScope
import app.R
import app.util.AppLogger.logit
import app.util.DialogUtil
import app.util.HostActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers itself as the billing client's purchase listener, so results of launchBillingFlow come
 * back through onPurchasesUpdated.
 */
class InAppPurchaseManager(
    baseActivity: HostActivity,
    private val iapInitialized: () -> Unit
) :
    PurchasesUpdatedListener {
    private val activity: HostActivity = baseActivity

    private val billingClient: BillingClient = BillingClient.newBuilder(baseActivity)
        .setListener(this)
        .enablePendingPurchases()
        .build()
    /**
     * Set to true after a successful billing setup, before any purchase is confirmed;
     * launchPurchaseFlow does nothing while it is false.
     */
    private var isPremium = false

    /**
     * Holds the product found by querySkuDetails2; stays null if that query fails or returns
     * nothing, which makes launchPurchaseFlow show a toast instead.
     */
    private var productDetails: ProductDetails? = null

    // Play Console id of the one-time in-app product
    private val productId: String = "example.videolocker.inapp"

    init {
        // The connection starts as soon as the object exists, so iapInitialized may run at any
        // time after construction.
        startConnection()
    }

    private fun startConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                logit("onBillingSetupFinished")
                // The work runs in the activity's lifecycle scope, so it is cancelled if the
                // activity is destroyed, and iapInitialized is called on the main thread.
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Details are loaded first and purchases refreshed second; both suspend,
                        // so iapInitialized runs only after both have finished.
                        querySkuDetails2()
                        refreshPurchases2()
                        isPremium = true
                        iapInitialized()
                    } else {
                        iapInitialized()
                    }
                }
            }
        })
    }

    // this is a callback after purchase
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        logit("onPurchasesUpdated()")
        // An OK response with a null purchase list falls to the last branch and is only logged.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            activity.lifecycleScope.launch(Dispatchers.Main) {
                processPurchases(purchases, showMessage = true)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            logit("user cancelling the purchase flow")
        } else {
            logit("other error codes")
        }
    }

    private suspend fun processPurchases(purchases: List<Purchase>, showMessage: Boolean) {
        logit("processPurchaseList() :: ${purchases.size}")
        // An empty list records failed without entering the loop.
        if (purchases.isEmpty()) {
            DialogUtil.saveData(activity,"failed")
        }
        // Each purchase writes its own outcome, so a PURCHASED purchase of productId followed by a
        // PENDING one makes saveData receive Success and then failed.
        for (purchase in purchases) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (purchase.products.contains(productId)) {
                    // grant premium
                    DialogUtil.saveData(activity,"Success")
                    logit("User is PREMIUM")
                    logit("purchase.isAcknowledged : ${purchase.isAcknowledged}")
                    if (showMessage) {
                        DialogUtil.showMessageDialog(
                            activity,
                            activity.getString(R.string.message),
                            activity.getString(R.string.inapp_success_message)
                        )
                    }
                    // Acknowledgment runs in its own coroutine, so processPurchases returns
                    // without waiting for the billing call; purchases already acknowledged are
                    // skipped.
                    activity.lifecycleScope.launch {
                        logit("GlobalScope.launch")
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken).build()
                            val acknowledgePurchaseResult =
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams)
                            logit("result : ${acknowledgePurchaseResult.responseCode}")
                            logit("debugMessage : ${acknowledgePurchaseResult.debugMessage}")
                        }
                    }
                } else {
                    DialogUtil.saveData(activity,"failed")
                    logit("User is NOT PREMIUM")

                }
            } else {
                DialogUtil.saveData(activity,"failed")
                logit("purchase state not PURCHASED")

            }
        }
    }

    private suspend fun querySkuDetails2() {
        logit("querySkuDetails()")
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                )
            )
            .build()

        val productDetailsResult = withContext(Dispatchers.IO) {
            billingClient.queryProductDetails(queryProductDetailsParams)
        }

        if (productDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (!productDetailsResult.productDetailsList.isNullOrEmpty()) {
                // Only one product id was requested, so the first entry is taken.
                productDetails = productDetailsResult.productDetailsList?.get(0)
            }
        }
    }

    private suspend fun refreshPurchases2() {
        logit("Refreshing purchases.")

        val queryPurchasesResult = withContext(Dispatchers.IO) {
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
        }

        if (queryPurchasesResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Purchases are processed only on an OK response, and showMessage is false so
            // purchases found here raise no dialog.
            processPurchases(queryPurchasesResult.purchasesList, showMessage = false)
        }

        // This check runs whatever the response code, so a failed query that returns an empty list
        // is logged the same as a user who owns nothing.
        if (queryPurchasesResult.purchasesList.isEmpty()) {
            logit("refreshPurchases() User is NOT PREMIUM")
        }

        logit("Refreshing purchases finished.")
    }

    fun launchPurchaseFlow() {
        // Nothing happens when the client is not ready or setup did not succeed; the toast appears
        // only when setup succeeded but no product details were cached.
        if (billingClient.isReady) {
            if (isPremium) {
                productDetails?.let {
                    val productDetailsParamsList = listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(it)
                            .build()
                    )

                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()

                    billingClient.launchBillingFlow(activity, billingFlowParams)
                } ?: run {
                    DialogUtil.showToast(
                        activity,
                        activity.getString(R.string.payment_not_setup_yet)
                    )
                }
            }
        }
    }
}
