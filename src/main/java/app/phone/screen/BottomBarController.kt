/*
 * Owns the bottom bar widget and places it when asked.
 */
package app.phone.screen

import app.ui.Widget

/** The bar at the bottom of the HUD, 56 dp high, across the screen. */
class BottomBarController(private val screen: AppScreen) : ScreenController(screen) {
    private val view = Widget().apply { setName("bottomBarView") }

    fun getView(): Widget = view

    /** Puts the bar at [y], the screen's width wide. */
    fun layout(y: Float) {
        // Reads the screen's width at call time, so call it after the screen is sized; the height
        // is always 56 dp.
        view.setBounds(0f, y, screen.width, screen.getContext().dp(56f))
    }

    fun dispose() {
        view.dispose()
    }
}
