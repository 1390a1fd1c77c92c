/*
 * Holds one instance of each model for the process, all created on first access to YoModel; models
 * such as BillingModel and LicenseManager read each other through it rather than holding
 * references.
 */
package yo.lib.mp.model

import billingservice.BillingServiceFactory
import location.LocationManager
import yo.lib.mp.model.appdata.AppdataRepo
import yo.lib.mp.model.billing.BillingModel
import yo.lib.mp.model.options.RootOptions

/** The app's models. */
object YoModel {
    val options = RootOptions()
    val remoteConfig = RemoteConfig()
    val licenseManager = LicenseManager()
    val billingModel = BillingModel()

    /** Builds the billing backends; set by the app's start. */
    var billingServiceFactory: BillingServiceFactory? = null

    val locationManager = LocationManager()
    val appdataRepo = AppdataRepo()
}
