/*
 * Stores the forecast mode, FULL at first, and asks for layout on every set, even an unchanged
 * one.
 */
package app.phone.screen

import app.ui.Widget

/** The inspector's forecast, in one of the ForecastModes. */
class ForecastView : Widget() {
    private var mode = ForecastModes.FULL

    fun getMode(): Int = mode

    fun setMode(value: Int) {
        mode = value
        invalidate()
    }
}
