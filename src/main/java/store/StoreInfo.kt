/*
 * Holds process-wide store settings: store and the fallback flag are set from outside and read
 * here, and isRustoreAvailable asks the package manager whether the store app is installed.
 */
package store

import android.content.pm.PackageManager
import appcontext.AppContextHolder

/** The build's store and what the device offers besides it. */
object StoreInfo {
    var store: StoreType = StoreType.PLAY_STORE

    /** Whether a Play build may switch to RuStore billing when Play billing seems blocked. */
    var rustoreFallbackAllowed = false

    fun isRustoreFallbackAllowed(): Boolean = rustoreFallbackAllowed

    /** The RuStore app is installed. */
    fun isRustoreAvailable(): Boolean = try {
        // Throws NameNotFoundException when the package is not installed, caught below;
        // AppContextHolder must already hold the app context.
        AppContextHolder.appContext().packageManager.getPackageInfo(RUSTORE_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private const val RUSTORE_PACKAGE = "ru.vk.store"
}
