/*
 * Wraps Build.VERSION.SDK_INT so that callers ask one place for the API level.
 */
package platform

import android.os.Build

object SystemInfo {
    @JvmStatic
    fun sdkVersion(): Int = Build.VERSION.SDK_INT
}
