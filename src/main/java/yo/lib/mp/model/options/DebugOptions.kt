/*
 * Node "debug" of the options tree; its setting marks the node changed only when the value
 * differs.
 */
package yo.lib.mp.model.options

import yo.core.options.OptionsNode

/** Debug options. */
object DebugOptions : OptionsNode("debug") {
    /** Shows the nano monitor (frame timings) on the screen. */
    var isNanoMonitorVisible = false
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }
}
