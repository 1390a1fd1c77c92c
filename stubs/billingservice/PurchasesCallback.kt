// Stand-in for the billing SDK's purchases-loaded callback.
package billingservice

fun interface PurchasesCallback {
    fun onPurchases(purchases: List<Subscription>)
}
