/*
 * A single process-wide switch, false until set.
 */
package debug

/** Debug-only checks (GL status and the like) are on. */
object DebugFlags {
    var enabled = false
}
