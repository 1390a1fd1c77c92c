// Stand-in for the app's factory of store billing backends: builds the BillingService stand-in.
package billingservice

class BillingServiceFactory {
    fun createBillingService(id: String): BillingService = BillingService(id)
}
