/*
 * A global flag that switches on the display engine's debug logging; it is off by default.
 */
package rs.lib.mp.pixi

/** Debug logging switch of the display engine. */
object PixiDebug {
    var enabled = false
}
