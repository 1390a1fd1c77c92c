package app.phone.screen

import app.ui.Widget
import rs.lib.mp.pixi.ColorBox

/** The landscape's copyright notice bar; over the landscape (overlay) its background is half see-through. */
class CopyrightBar : Widget() {
    private val background = ColorBox().apply { setColor(0) }
    private var overlay = false

    init {
        addChild(background)
    }

    fun setOverlay(value: Boolean) {
        overlay = value
        // Alpha changes only here, so it keeps the box's default until setOverlay is first called.
        background.alpha = getBackgroundAlpha()
    }

    fun getBackgroundAlpha(): Float = if (overlay) 0.5f else 1f

    override fun doLayout() {
        background.setSize(width, height)
    }
}
