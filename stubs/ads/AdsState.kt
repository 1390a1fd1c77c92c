// Stand-in for the ad network SDK's state: no ads are fetched or shown.
package ads

import yo.lib.mp.model.YoModel

/** The ads state: ads are blocked for a paid licence (one that billing recorded). */
object AdsState {
    fun isBlocked(): Boolean = !YoModel.licenseManager.isFree
}
