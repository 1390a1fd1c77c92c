/*
 * Robolectric tests of BillingController, which picks a billing service by store, region and user
 * choice, mirrors the purchase state into the billing model and builds the product id list from
 * remote config. setUp resets the shared singletons (store, fallback flag, currency, model, SKU
 * keys) before each test, because YoModel state outlives a test. skuIds runs the controller's SKU
 * details task synchronously and reads the ids the service was asked for.
 */
package yo.lib.mp.model.billing

import android.content.pm.PackageInfo
import appcontext.AppContextHolder
import billingservice.BillingServiceFactory
import billingservice.Subscription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.core.task.Task
import store.StoreInfo
import store.StoreType
import yo.lib.mp.model.RemoteConfig
import yo.lib.mp.model.YoModel
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class BillingControllerTest {
    private val model = YoModel.billingModel

    @Before
    fun setUp() {
        AppContextHolder.set(RuntimeEnvironment.getApplication())
        YoModel.billingServiceFactory = BillingServiceFactory()
        StoreInfo.store = StoreType.PLAY_STORE
        StoreInfo.rustoreFallbackAllowed = false
        YoModel.licenseManager.playCurrencyCode = null
        model.selectedServiceId = null
        model.purchase = null
        model.werePurchasesUpdated = false
        // Puts each SKU key back to the default that a fresh RemoteConfig gives.
        for (key in listOf("month_sku", "year_sku", "sale_year_sku")) YoModel.remoteConfig[key] = RemoteConfig().getString(key)
    }

    /**
     * Makes the package manager report the package named below as installed.
     */
    private fun installRustore() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "ru.vk.store" })
    }

    private fun skuIds(controller: BillingController): List<String> {
        var task: Task? = null
        // The task is handed over through the callback and run here on the test thread.
        controller.requestSkuDetailsTask(false) { task = it }
        task!!.start()
        assertTrue(task!!.isSuccess)
        return controller.service.productIds
    }

    @Test
    fun startSyncsThePurchaseStateIntoTheModel() {
        var applied = 0
        model.onChange.add { applied++ }
        val controller = BillingController()
        controller.start()

        assertEquals("play", controller.service.id)
        assertNull(model.purchase)
        assertTrue(model.werePurchasesUpdated)
        assertTrue(applied > 0)

        val bought = Subscription("unlimited_yearly")
        controller.service.purchase = bought
        // A purchase the service holds reaches the model after requestPurchases.
        controller.requestPurchases(null, true)
        assertSame(bought, model.purchase)
        assertEquals(listOf("unlimited_monthly", "unlimited_yearly", "unlimited_lifetime", "yearly_40_off"), skuIds(controller))
    }

    @Test
    fun theRemoteConfigCarriesTheYearlyProductSoNothingIsReported() {
        val err = ByteArrayOutputStream()
        val old = System.err
        System.setErr(PrintStream(err))
        // System.err is restored in finally even if start throws, so later tests still print
        // normally.
        try { BillingController().start() } finally { System.setErr(old) }
        assertFalse(err.toString().contains("yearSku is null"))
    }

    @Test
    fun choosesTheServiceByStore() {
        fun startedOn(store: StoreType): String {
            StoreInfo.store = store
            return BillingController().also { it.start() }.service.id
        }
        assertEquals("play", startedOn(StoreType.APPBAZAR))
        assertEquals("huawei", startedOn(StoreType.HUAWEI))

        // With a RUB currency and fallback off, the Play Store keeps play. With fallback allowed,
        // a beta build goes to rustore_new.
        YoModel.licenseManager.playCurrencyCode = "RUB"
        assertEquals("play", startedOn(StoreType.PLAY_STORE))
        StoreInfo.rustoreFallbackAllowed = true
        assertEquals("rustore_new", startedOn(StoreType.BETA))

        // Once the package is installed, even a Huawei store gets rustore_new, but a service id
        // the user selected wins over the store.
        installRustore()
        assertEquals("rustore_new", startedOn(StoreType.HUAWEI))
        model.selectedServiceId = "huawei"
        assertEquals("huawei", startedOn(StoreType.RUSTORE))
    }

    @Test
    fun emptyRemoteSkuDropsAProductAndNullFallsBack() {
        StoreInfo.store = StoreType.HUAWEI
        // An empty month SKU drops the monthly product, and year_sku replaces the yearly one.
        YoModel.remoteConfig["month_sku"] = ""
        YoModel.remoteConfig["year_sku"] = "yearly_2"
        val controller = BillingController()
        controller.start()
        assertEquals(listOf("yearly_2", "yearly_40_off", "one_year_40_off"), skuIds(controller))

        // Null falls back to the default monthly id, while empty strings drop both yearly
        // products, leaving only one_year_40_off.
        YoModel.remoteConfig["month_sku"] = null
        YoModel.remoteConfig["year_sku"] = ""
        YoModel.remoteConfig["sale_year_sku"] = ""
        assertEquals(listOf("unlimited_monthly", "one_year_40_off"), skuIds(controller))
    }
}
