/*
 * Owns a named, square radar widget and positions it horizontally from an anchor x and the
 * screen's margin.
 */
package app.phone.screen

import app.ui.Widget

/**
 * The radar map, 96 dp square: layout() anchors it at the margin from its anchor, the left edge
 * (anchor 0) or the right edge (anchor = the screen width).
 */
class RadarController(private val screen: AppScreen) : ScreenController(screen) {
    private val view = Widget().apply { setName("radar") }
    private var anchorX = 0f

    init {
        val size = screen.getContext().dp(96f)
        view.setSize(size, size)
    }

    fun getView(): Widget = view

    fun setAnchorX(value: Float) {
        anchorX = value
    }

    fun update() {
        view.validate()
    }

    fun layout() {
        // Anchor 0 puts the left edge at the margin. Any other anchor puts the right edge one
        // margin left of it: anchor 1080, width 288 and margin 24 give x 768.
        view.x = if (anchorX == 0f) screen.margin else anchorX - view.width - screen.margin
    }

    /** Lays out the radar's legend in the screen's legend box. */
    fun updateLegend() {
        screen.getLegendBox().validate()
    }

    fun dispose() {
        view.dispose()
    }
}
