/*
 * Node "general" of the options tree; the two sale switches mark it changed only when the value
 * differs, and seen features form a set that only grows.
 */
package yo.core.options

/** General options: the sale badge and offer switches and the features the user has seen. */
object GeneralOptions : OptionsNode("general") {
    private val seenFeatures = mutableSetOf<String>()
    private var saleBadgeEnabled = true
    private var saleOfferAllowed = true

    fun isFeatureSeen(featureId: String): Boolean = featureId in seenFeatures

    fun setFeatureSeen(featureId: String) {
        // add returns false for an id already seen, so repeats change nothing.
        if (seenFeatures.add(featureId)) invalidate()
    }

    fun isSaleBadgeEnabled(): Boolean = saleBadgeEnabled

    fun setSaleBadgeEnabled(value: Boolean) {
        invalidateOnChange(saleBadgeEnabled, value)
        saleBadgeEnabled = value
    }

    fun isSaleOfferAllowed(): Boolean = saleOfferAllowed

    fun setSaleOfferAllowed(value: Boolean) {
        invalidateOnChange(saleOfferAllowed, value)
        saleOfferAllowed = value
    }
}
