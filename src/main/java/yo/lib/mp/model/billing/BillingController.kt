/*
 * Chooses one BillingService as the attached service, keeps the created services cached by id, and
 * mirrors purchase state between the attached service and YoModel.billingModel. start() must run
 * first, because attach sets the service that the service getter, collectProductIds and most
 * public calls need. When licenseManager.toCheckRustorePurchasesInPlay is set, it instead queries
 * the "play", "rustore_new" and "rustore" services together and merges their results into the
 * model. Services report back through the onPurchasesUpdated lambda, which attach installs.
 */
package yo.lib.mp.model.billing

import billingservice.BillingService
import billingservice.PurchasesCallback
import billingservice.Subscription
import feature.BillingFeature
import reporting.ErrorReporter
import rs.core.MpLogger
import rs.core.event.Signal
import rs.core.p
import rs.core.severe
import rs.core.task.Task
import rs.core.task.TaskGroup
import store.StoreInfo
import store.StoreType
import yo.lib.mp.model.YoModel

class BillingController {
    private var serviceMap: MutableMap<String, BillingService?> = mutableMapOf()
    private var _service: BillingService? = null
    val onStart = Signal<Any?>()
    /**
     * onStart fires only when the value actually changes, so setting the same value twice fires
     * nothing.
     */
    var isStarted = false
        set(value) {
            if (field == value) return
            field = value
            onStart.fire()
        }

    /**
     * Runs when the attached service reports new purchases. In the combined mode the first
     * non-null purchase wins, in the order play, rustore_new, rustore. check(false) throws
     * IllegalStateException when this mode is reached off the Play Store outside rd builds.
     */
    private val onPurchasesUpdated: () -> Unit = {
        if (YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            if (StoreInfo.store != StoreType.PLAY_STORE && !MpLogger.rd) {
                check(false)
            }
            val playService = requestService("play")
            val rustoreNewService = requestService("rustore_new")
            val rustoreService = requestService("rustore")
            model.purchase = playService.purchase ?: rustoreNewService.purchase ?: rustoreService.purchase
            model.werePurchasesUpdated = true
            model.apply()
        } else
            if (StoreInfo.store == StoreType.RUSTORE) {
                val rustoreNewService = requestService("rustore_new")
                // On RuStore the attached service must be the "rustore_new" instance; the older
                // "rustore" service only supplies a fallback purchase.
                check(rustoreNewService == service)
                val rustoreService = requestService("rustore")
                model.purchase = rustoreNewService.purchase ?: rustoreService.purchase
                model.hasUserTriedIntroductorySubscription = rustoreNewService.hasUserTriedIntroductorySubscription
                model.werePurchasesUpdated = true
                model.apply()
            } else {
                model.purchase = service.purchase
                model.hasUserTriedIntroductorySubscription = service.hasUserTriedIntroductorySubscription
                model.werePurchasesUpdated = true
                model.apply()
            }
    }

    /**
     * Throws IllegalStateException until attach has set a service.
     */
    val service: BillingService
        get() {
            return checkNotNull(_service)
        }

    val model: BillingModel
        get() = YoModel.billingModel

    val isServiceAttached: Boolean
        get() = _service != null

    /**
     * On Play or Beta builds it picks "play", unless Play billing looks blocked and RuStore
     * fallback is allowed. On other stores it picks "rustore_new" when RuStore is available,
     * otherwise "huawei" on the Huawei store, otherwise "play".
     */
    private fun findPreferredServiceId(): String {
        val licenseManager = YoModel.licenseManager
        val result = when (StoreInfo.store) {
            StoreType.BETA,
            StoreType.PLAY_STORE -> {
                if (licenseManager.isPlayBillingBlockedEstimation() && StoreInfo.isRustoreFallbackAllowed()) {
                    "rustore_new"
                } else {
                    "play"
                }
            }

            else -> if (StoreInfo.isRustoreAvailable()) {
                "rustore_new"
            } else if (StoreInfo.store == StoreType.HUAWEI) {
                "huawei"
            } else {
                "play"
            }
        }
        return result
    }

    /**
     * Returns the last purchase of a known subscription or lifetime product.
     */
    private fun findPurchase(purchases: List<Subscription>): Subscription? {
        var result: Subscription? = null
        for (purchase in purchases) {
            val productId = purchase.productId
            // Because && binds tighter than ||, the store condition applies only to
            // "unlimited_lifetime". Monthly, yearly and test ids count as known on any store.
            val isKnownProduct = productId.contains("monthly") || productId.contains("yearly")
                    || productId == "unlimited_lifetime" && (StoreInfo.store == StoreType.PLAY_STORE || StoreInfo.store == StoreType.RUSTORE)
                    || productId == "test_inapp_40" || productId == "test_day_2" || productId == "test_day_16"
            if (!isKnownProduct) continue
            result = purchase
        }
        return result
    }

    /**
     * The new service is created or fetched before detach runs. detach saves the old service's
     * purchase into the model, and the new service is then seeded from that saved state, so the
     * purchase carries over across the switch.
     */
    fun attach(serviceId: String) {
        val newService = requestService(serviceId)
        if (isServiceAttached) {
            detach()
        }
        _service = newService

        newService.setSubscriptionNames(collectProductIds())
        newService.purchase = model.purchase
        newService.hasUserTriedIntroductorySubscription = model.hasUserTriedIntroductorySubscription
        newService.onPurchasesUpdated = onPurchasesUpdated
    }

    private fun onUserOriginChange() {
        updateService()
    }

    fun start() {
        val serviceId = model.selectedServiceId

        // A service id the user selected, as stored in the model, overrides the preferred one.
        val newServiceId = if (serviceId != null) serviceId else findPreferredServiceId()
        attach(newServiceId)
        if (YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            requestService("play").requestPurchases(null, true)
        } else {
            if (StoreInfo.isRustoreAvailable()) {
                requestService("rustore").requestPurchases(null, true)
            }
            // When the attached service is ready on the Play Store, the play service is also
            // queried for purchases and SKU details. When it is not ready, the controller's own
            // request methods are used instead.
            service.whenReady { isReady ->
                if (isReady) {
                    if (StoreInfo.store == StoreType.PLAY_STORE) {
                        val playService = requestService("play")
                        playService.requestPurchases(null, false)
                        playService.setSubscriptionNames(collectProductIds())
                        playService.requestSkuDetails(false).start()
                    }
                } else {
                    requestPurchases(null, false)
                    requestSkuDetailsTask(false) { task ->
                        task.start()
                    }
                }
            }
        }
    }

    /**
     * Detach service. Save detached service state.
     */
    private fun detach() {
        // In the combined mode nothing is saved; the model's purchase state is cleared instead.
        if (!YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            val service = service
            service.onPurchasesUpdated = null
            val model = model
            model.purchase = service.purchase
            model.hasUserTriedIntroductorySubscription = service.hasUserTriedIntroductorySubscription
            model.apply()
        } else {
            model.purchase = null
            model.hasUserTriedIntroductorySubscription = false
            model.werePurchasesUpdated = false
            model.apply()
        }
    }

    private fun requestService(serviceId: String): BillingService {
        // Keeps one instance per id, so the same id always returns the same service; the factory
        // must be set before the first call.
        serviceMap[serviceId]?.let { return it }
        val factory = checkNotNull(YoModel.billingServiceFactory)
        val service = factory.createBillingService(serviceId)
        serviceMap[serviceId] = service
        return service
    }

    private fun onPlayCurrencyRubChange(value: String?) {
        p("onPlayCurrencyRubChange(), value=$value, preferred serviceId=${findPreferredServiceId()}")

        // Re-runs service selection, since the preferred service may depend on this value.
        updateService()
    }

    private fun updateService() {
        val model = model
        val serviceId = model.selectedServiceId
        // Switches only when the user has not selected a service and the preferred id differs from
        // the attached service's id.
        if (serviceId == null) {
            val preferredServiceId = findPreferredServiceId()
            if (preferredServiceId != service.id) {
                attach(preferredServiceId)
            }
        }
    }


    /**
     * Builds the product ids to request. A null remote value falls back to a default, and an empty
     * string drops that entry. For example, month_sku null, year_sku "y" and sale_year_sku "" on
     * Play with lifetime support give ["unlimited_monthly", "y", lifetimeSku]. It reads service,
     * so a service must be attached.
     */
    private fun collectProductIds(): ArrayList<String> {
        val result = ArrayList<String>()
        val monthSku = YoModel.remoteConfig.getString("month_sku") ?: "unlimited_monthly"
        if (monthSku != "") {
            result.add(monthSku)
        }

        var yearSku = YoModel.remoteConfig.getString("year_sku")
        // In rd builds on RuStore and AppBazar, the test product ids replace the configured yearly
        // id.
        if (StoreInfo.store == StoreType.RUSTORE && MpLogger.rd) {
            yearSku = "test_day_2"
        }
        if (StoreInfo.store == StoreType.APPBAZAR && MpLogger.rd) {
            yearSku = "test_day_16"
        }
        if (yearSku == null) {
            ErrorReporter.captureException(IllegalStateException("yearSku is null"))
            yearSku = "unlimited_yearly"
        }

        if (yearSku != "") {
            result.add(yearSku)
        }

        if (StoreInfo.store == StoreType.RUSTORE || service.isLifetimeSupported) {
            result.add(model.lifetimeSku)
        }

        var discountYearlySku = YoModel.remoteConfig.getString("sale_year_sku") ?: "yearly_40_off"
        if (discountYearlySku != "") {
            result.add(discountYearlySku)
        }
        // On Huawei this id is added as well as, not in place of, the configured discount id.
        if (StoreInfo.store == StoreType.HUAWEI) {
            discountYearlySku = "one_year_40_off"
            result.add(discountYearlySku)
        }

        return result
    }

    fun openSubscriptionPage(subscription: Subscription) {
        service.openSubscriptionPage(subscription.productId)
    }

    fun requestPurchases(callback: PurchasesCallback?, force: Boolean) {
        // Does nothing while the billing feature is disabled, and callback is then never invoked.
        if (!BillingFeature.isEnabled()) return

        if (!YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            service.whenReady { _ ->
                service.requestPurchases(callback, force) { _, e ->
                    if (e != null) {
                        severe("Purchases load error: ${e.getDescription()}")
                    }
                }
            }
        } else {
            if (StoreInfo.store != StoreType.PLAY_STORE && (!MpLogger.rd || StoreInfo.store == StoreType.RUSTORE)) {
                check(false)
            }
            val playService = requestService("play")
            val rustoreNewService = requestService("rustore_new")
            val rustoreService = requestService("rustore")
            // In the combined mode play is always queried, while both RuStore services are queried
            // only when forced or when rustore_new is not ready.
            playService.requestPurchases(callback, force)
            rustoreNewService.whenReady { isReady ->
                if (force || !isReady) {
                    rustoreNewService.requestPurchases(callback, force)
                    rustoreService.requestPurchases(callback, force)
                }
            }
        }
    }

    /**
     * With one attached service the SKU task is handed to callback directly. Otherwise callback
     * receives a TaskGroup only after rustore_new reports readiness, and the group includes the
     * RuStore task only when nagUser is set or rustore_new is not ready.
     */
    fun requestSkuDetailsTask(nagUser: Boolean, callback: (Task) -> Unit) {
        if (!YoModel.licenseManager.toCheckRustorePurchasesInPlay) {
            val service = service
            service.setSubscriptionNames(collectProductIds())
            callback(service.requestSkuDetails(nagUser))
            return
        }
        val taskGroup = TaskGroup()
        val playService = requestService("play")
        val rustoreNewService = requestService("rustore_new")
        playService.setSubscriptionNames(collectProductIds())
        taskGroup.add(playService.requestSkuDetails(nagUser))
        rustoreNewService.whenReady { isReady ->
            if (nagUser || !isReady) {
                rustoreNewService.setSubscriptionNames(collectProductIds())
                taskGroup.add(rustoreNewService.requestSkuDetails(nagUser))
            }
            callback(taskGroup)
        }
    }

    /**
     * Delegates to the attached service, so attach must have run first.
     */
    fun isDiscountStillGranted(): Boolean {
        return service.isDiscountStillGranted()
    }
}
