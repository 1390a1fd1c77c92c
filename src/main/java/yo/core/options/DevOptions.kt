/*
 * Node "dev" of the options tree with one switch; setting it to a different value marks the node
 * and its parents changed.
 */
package yo.core.options

/** Developer options. */
object DevOptions : OptionsNode("dev") {
    private var billingShutdownForced = false

    /** Treats the billing SDK shutdown as due now, whatever the days left. */
    fun isBillingShutdownForced(): Boolean = billingShutdownForced

    fun setBillingShutdownForced(value: Boolean) {
        invalidateOnChange(billingShutdownForced, value)
        billingShutdownForced = value
    }
}
