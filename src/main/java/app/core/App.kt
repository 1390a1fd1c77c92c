/*
 * Holds process-wide flags and the time speed factor; creaturesHidden is an observable property.
 */
package app.core

import rs.core.event.ValueProperty

/** App-wide state: creatures hidden by the user, preview and test modes, the time speed-up factor. */
object App {
    val creaturesHidden = ValueProperty(false)
    var isPreview = false
    var isTest = false

    /** Times are divided by it. */
    var timeSpeed = 1f
}
