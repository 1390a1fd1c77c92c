// Stand-in for the billing SDK's error of a failed request.
package billingservice

class BillingError(private val description: String) {
    fun getDescription(): String = description
}
