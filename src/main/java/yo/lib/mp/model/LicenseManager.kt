package yo.lib.mp.model

/** Licence state. Nothing here grants a licence. */
class LicenseManager {
    /** Cross-check mode: purchases from Play, rustore_new and rustore are merged. */
    var toCheckRustorePurchasesInPlay = false

    /** The currency of Play's price list, as Play reports it. */
    var playCurrencyCode: String? = null

    /** Play billing is taken as unusable when Play prices the products in roubles. */
    fun isPlayBillingBlockedEstimation(): Boolean = playCurrencyCode == "RUB"
}
