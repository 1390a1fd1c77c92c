/*
 * Keeps one process-wide Context and prefers the application context; the last set wins, and
 * appContext throws until set has been called once.
 */
package appcontext

import android.content.Context

/** Holds the Android application Context, set once by the app's start. */
object AppContextHolder {
    private var context: Context? = null

    @JvmStatic
    fun set(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun appContext(): Context = checkNotNull(context) { "AppContextHolder.set() was not called" }
}
