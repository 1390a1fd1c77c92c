/*
 * Reads the factory on every call rather than caching the answer.
 */
package feature

import yo.lib.mp.model.YoModel

/** Billing is on when the app has billing backends. */
object BillingFeature {
    fun isEnabled(): Boolean = YoModel.billingServiceFactory != null
}
