package yo.lib.mp.model.billing

import billingservice.Subscription
import rs.core.event.Signal

/** The purchase state; apply() tells listeners that it changed. */
class BillingModel {
    var purchase: Subscription? = null
    var werePurchasesUpdated = false
    var hasUserTriedIntroductorySubscription = false

    /** A service chosen by the user or a setting; null lets the store decide. */
    var selectedServiceId: String? = null

    val lifetimeSku = "unlimited_lifetime"

    val onChange = Signal<BillingModel>()

    fun apply() {
        onChange.dispatch(this)
    }
}
