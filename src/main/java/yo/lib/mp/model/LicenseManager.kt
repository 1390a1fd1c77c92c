package yo.lib.mp.model

/** Licence state. Nothing here grants a licence. */
class LicenseManager {
    /** Cross-check mode: purchases from Play, rustore_new and rustore are merged. */
    var toCheckRustorePurchasesInPlay = false

    /** The currency of Play's price list, as Play reports it. */
    var playCurrencyCode: String? = null

    /** Free until billing records a purchase. */
    val isFree: Boolean
        get() = YoModel.billingModel.purchase == null

    /** A discount sale runs (remote setting "sale_mode"). */
    val isSaleMode: Boolean
        get() = YoModel.remoteConfig.getBoolean("sale_mode")

    /** The feature that presents the running sale (remote setting "sale_feature_id"). */
    val discountSaleFeatureId: String?
        get() = YoModel.remoteConfig.getString("sale_feature_id")

    /** Play billing is taken as unusable when Play prices the products in roubles. */
    fun isPlayBillingBlockedEstimation(): Boolean = playCurrencyCode == "RUB"
}
