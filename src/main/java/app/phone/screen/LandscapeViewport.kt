/*
 * Keeps the shown landscape's info and its ground-bottom y, and sizes every child to the
 * viewport's own size.
 */
package app.phone.screen

import app.ui.Widget
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * The landscape's place on the screen: setBounds then apply() fits the shown content to the
 * bounds; the bottom y is where the landscape's ground ends on the screen.
 */
class LandscapeViewport : Widget() {
    private var bottomY = 0
    private var landscapeInfo: LandscapeInfo? = null

    /** The info of the landscape shown. */
    fun getLandscapeInfo(): LandscapeInfo = checkNotNull(landscapeInfo) { "no landscape shown" }

    fun setLandscapeInfo(value: LandscapeInfo) {
        landscapeInfo = value
    }

    fun getBottomY(): Int = bottomY

    fun setBottomY(value: Int) {
        bottomY = value
    }

    /** Lays the content out for the current bounds now. */
    fun apply() {
        // Invalidating first makes validate run doLayout even when nothing else changed, so the
        // children are resized at once.
        invalidate()
        validate()
    }

    override fun doLayout() {
        for (child in children) child.setSize(width, height)
    }
}
