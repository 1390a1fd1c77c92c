// Stand-in for the billing SDK's purchase record.
package billingservice

class Subscription(val productId: String)
