/*
 * Reads the debuggable flag from the app's ApplicationInfo on each access.
 */
package platform

import android.content.pm.ApplicationInfo
import appcontext.AppContextHolder

object BuildInfo {
    /** The app is a debuggable build. */
    val isDebug: Boolean
        get() = AppContextHolder.appContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
