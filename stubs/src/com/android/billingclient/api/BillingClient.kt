// Stand-in for Google Play Billing (not served by any registry here): only the members this app calls.
// It always answers "not purchased": setup reports OK (posted to the main Looper), queries return OK with
// empty lists, and launchBillingFlow buys nothing (ITEM_UNAVAILABLE). It never reports a purchase.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

/** Client for the (absent) Play Billing service. */
class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private var ready = false

    /** True once setup has finished. */
    val isReady: Boolean
        get() = ready

    /** Posts onBillingSetupFinished(OK) to the main Looper. */
    fun startConnection(listener: BillingClientStateListener) {
        Handler(Looper.getMainLooper()).post {
            ready = true
            listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK, ""))
        }
    }

    /** Nothing can be bought: answers ITEM_UNAVAILABLE and opens no purchase screen. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult =
        BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "stand-in: no product can be bought")

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun enablePendingPurchases(): Builder = this

        fun build(): BillingClient {
            val l = requireNotNull(listener) { "a PurchasesUpdatedListener must be set" }
            return BillingClient(l)
        }
    }

    /** Response codes (the public Play Billing values). */
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_UNAVAILABLE = 4
    }

    /** Product types. */
    object ProductType {
        const val INAPP = "inapp"
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)
    }
}

/** A response code with a message. */
class BillingResult internal constructor(val responseCode: Int, val debugMessage: String)

/** Connection events of [BillingClient.startConnection]. */
interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}

/** Purchase updates; this stand-in never calls it. */
fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

/** A purchase. No instance is ever created: nothing is ever bought. */
class Purchase internal constructor(
    val purchaseState: Int,
    val products: List<String>,
    val isAcknowledged: Boolean,
    val purchaseToken: String,
) {
    /** Purchase states (the public Play Billing values). */
    object PurchaseState {
        const val PURCHASED = 1
    }
}

/** A product's details. No instance is ever created: queries return no products. */
class ProductDetails private constructor()

/** Parameters of [queryProductDetails]. */
class QueryProductDetailsParams private constructor(internal val productList: List<Product>) {

    class Builder internal constructor() {
        private var productList: List<Product> = emptyList()

        fun setProductList(productList: List<Product>): Builder {
            this.productList = productList.toList()
            return this
        }

        fun build(): QueryProductDetailsParams = QueryProductDetailsParams(productList)
    }

    /** One product asked for. */
    class Product private constructor(internal val productId: String, internal val productType: String) {

        class Builder internal constructor() {
            private var productId: String? = null
            private var productType: String? = null

            fun setProductId(productId: String): Builder {
                this.productId = productId
                return this
            }

            fun setProductType(productType: String): Builder {
                this.productType = productType
                return this
            }

            fun build(): Product = Product(
                requireNotNull(productId) { "product id is required" },
                requireNotNull(productType) { "product type is required" },
            )
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

/** Parameters of [queryPurchasesAsync]. */
class QueryPurchasesParams private constructor(internal val productType: String) {

    class Builder internal constructor() {
        private var productType: String? = null

        fun setProductType(productType: String): Builder {
            this.productType = productType
            return this
        }

        fun build(): QueryPurchasesParams =
            QueryPurchasesParams(requireNotNull(productType) { "product type is required" })
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

/** Parameters of [acknowledgePurchase]. */
class AcknowledgePurchaseParams private constructor(internal val purchaseToken: String) {

    class Builder internal constructor() {
        private var purchaseToken: String? = null

        fun setPurchaseToken(purchaseToken: String): Builder {
            this.purchaseToken = purchaseToken
            return this
        }

        fun build(): AcknowledgePurchaseParams =
            AcknowledgePurchaseParams(requireNotNull(purchaseToken) { "purchase token is required" })
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

/** Parameters of [BillingClient.launchBillingFlow]. */
class BillingFlowParams private constructor(internal val productDetailsParamsList: List<ProductDetailsParams>) {

    class Builder internal constructor() {
        private var productDetailsParamsList: List<ProductDetailsParams> = emptyList()

        fun setProductDetailsParamsList(productDetailsParamsList: List<ProductDetailsParams>): Builder {
            this.productDetailsParamsList = productDetailsParamsList.toList()
            return this
        }

        fun build(): BillingFlowParams = BillingFlowParams(productDetailsParamsList)
    }

    /** One product to buy. */
    class ProductDetailsParams private constructor(internal val productDetails: ProductDetails) {

        class Builder internal constructor() {
            private var productDetails: ProductDetails? = null

            fun setProductDetails(productDetails: ProductDetails): Builder {
                this.productDetails = productDetails
                return this
            }

            fun build(): ProductDetailsParams =
                ProductDetailsParams(requireNotNull(productDetails) { "product details are required" })
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

/** Result of [queryProductDetails]. */
class ProductDetailsResult internal constructor(
    val billingResult: BillingResult,
    val productDetailsList: List<ProductDetails>?,
)

/** Result of [queryPurchasesAsync]. */
class PurchasesResult internal constructor(
    val billingResult: BillingResult,
    val purchasesList: List<Purchase>,
)

/** No products are offered: OK with an empty list. */
suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult =
    ProductDetailsResult(BillingResult(BillingClient.BillingResponseCode.OK, ""), emptyList())

/** Nothing has been bought: OK with an empty list. */
suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult =
    PurchasesResult(BillingResult(BillingClient.BillingResponseCode.OK, ""), emptyList())

/** There is never a purchase to acknowledge; the call is answered OK. */
suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    BillingResult(BillingClient.BillingResponseCode.OK, "")
