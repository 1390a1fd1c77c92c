/*
 * One global flag, off by default; @JvmField exposes it to Java as a plain static field.
 */
package app.debug

/** The app's debug mode switch. */
object DebugConfig {
    @JvmField
    var enabled = false
}
