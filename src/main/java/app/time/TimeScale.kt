/*
 * Reads the speed scale from Config on every call and never caches it.
 */
package app.time

import app.config.Config

/** The global time multiplier of scripted clips: the global speed scale. */
object TimeScale {
    fun current(): Float = Config.speedScale()
}
