/*
 * Holds the current overlay widget, which the code that shows or hides an overlay replaces
 * directly.
 */
package app.phone.screen

import app.ui.Widget

/** The overlay over the landscape (a sheet the host opens); [view] is null while none shows. */
class OverlayController(private val context: ScreenContext) {
    var view: Widget? = null
}
