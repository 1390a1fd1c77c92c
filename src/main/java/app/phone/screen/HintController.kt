/*
 * Keeps a hint widget and an enabled flag; setting the flag changes nothing on the widget itself.
 */
package app.phone.screen

import app.ui.Widget

/** A hint text under the bottom bar, while enabled. */
class HintController {
    private var enabled = false
    private val view = Widget().apply { setName("hint") }

    fun isEnabled(): Boolean = enabled

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun getView(): Widget = view
}
