// Stand-in for a store billing SDK backend (Play, RuStore, Huawei): always ready, nothing
// bought; only a caller's own `purchase = ...` (a test's) sets a purchase.
package billingservice

import rs.core.p
import rs.core.task.Task

class BillingService(val id: String) {
    var purchase: Subscription? = null
    var hasUserTriedIntroductorySubscription = false
    var onPurchasesUpdated: (() -> Unit)? = null

    /** Play and RuStore sell the lifetime product; other stores do not. */
    val isLifetimeSupported: Boolean = id == "play" || id.startsWith("rustore")

    /** The product ids that a SKU details request asks for. */
    var productIds: List<String> = emptyList()
        private set

    fun setSubscriptionNames(names: List<String>) {
        productIds = names.toList()
    }

    fun whenReady(callback: (Boolean) -> Unit) {
        callback(true)
    }

    /** Reports the purchase this service holds: none unless one was set on it. */
    fun requestPurchases(
        callback: PurchasesCallback?,
        force: Boolean,
        done: ((Boolean, BillingError?) -> Unit)? = null
    ) {
        p("BillingService($id).requestPurchases(), force=$force, purchase=${purchase?.productId}")
        onPurchasesUpdated?.invoke()
        callback?.onPurchases(listOfNotNull(purchase))
        done?.invoke(true, null)
    }

    /** A task, not started, that queries the product ids set now. */
    fun requestSkuDetails(nagUser: Boolean): Task {
        val ids = productIds
        return object : Task() {
            override fun doStart() {
                p("BillingService($id).requestSkuDetails(), nagUser=$nagUser, ids=$ids")
                done()
            }
        }
    }

    fun openSubscriptionPage(productId: String) {
        p("BillingService($id).openSubscriptionPage($productId)")
    }

    /** The purchase is one of the discounted products ("yearly_40_off", "one_year_40_off"). */
    fun isDiscountStillGranted(): Boolean = purchase?.productId?.endsWith("_off") == true
}
