/*
 * Holds the purchase and billing flags and derives the old SDK's shutdown countdown from the
 * remote config; listeners hear only through apply(), so callers set fields first and apply once.
 */
package yo.lib.mp.model.billing

import billingservice.Subscription
import rs.core.event.Signal
import time.TimeUtils
import yo.lib.mp.model.YoModel
import kotlin.math.floor

/**
 * Milliseconds per day, a Double so the division keeps fractions before floor rounds down: 1.5
 * days gives 1, half a day past gives -1.
 */
private const val DAY_MS = 86_400_000.0

/** The purchase state; apply() tells listeners that it changed. */
class BillingModel {
    var purchase: Subscription? = null
    var werePurchasesUpdated = false
    var hasUserTriedIntroductorySubscription = false

    /** A service chosen by the user or a setting; null lets the store decide. */
    var selectedServiceId: String? = null

    val lifetimeSku = "unlimited_lifetime"

    val onChange = Signal<BillingModel>()

    /** The announced end of the old RuStore billing SDK (remote setting "billing_sdk_shutdown"). */
    private val shutdownTime: Long
        get() = TimeUtils.parseTimestamp(YoModel.remoteConfig.getString("billing_sdk_shutdown"))

    /** Whole days left until that end; negative once passed. */
    val daysLeftToBillingSdkShutdown: Int
        get() = floor((shutdownTime - TimeUtils.now()) / DAY_MS).toInt()

    /** The service to move to while the old SDK ("rustore") is in use and its end is announced. */
    fun findRuStoreSdkUpgradeInfo(): String? =
        if (selectedServiceId == "rustore" && shutdownTime != 0L) "rustore_new" else null

    fun apply() {
        onChange.dispatch(this)
    }
}
