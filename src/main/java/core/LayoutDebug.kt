/*
 * A process-wide flag, off at start; setting it tells no listeners.
 */
package core

/** Draws layout guide lines on screens when enabled. */
object LayoutDebug {
    private var enabled = false

    fun isEnabled(): Boolean = enabled

    fun setEnabled(value: Boolean) {
        enabled = value
    }
}
