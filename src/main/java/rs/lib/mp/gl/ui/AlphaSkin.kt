/*
 * A container holding one small coloured box as a badge, hidden at first and toggled by showBadge
 * and hideBadge. setSize keeps the badge at the top, against the right edge.
 */
package rs.lib.mp.gl.ui

import rs.lib.mp.pixi.ColorBox
import rs.lib.mp.pixi.DisplayObjectContainer

/** A see-through button skin with a badge dot at the top right, hidden until shown. */
class AlphaSkin : DisplayObjectContainer() {
    private val badge = ColorBox()

    init {
        badge.isVisible = false
        badge.setSize(BADGE_SIZE, BADGE_SIZE)
        badge.color = DEFAULT_BADGE_COLOR
        addChild(badge)
    }

    fun isBadgeVisible(): Boolean = badge.isVisible

    fun showBadge() {
        badge.isVisible = true
    }

    fun hideBadge() {
        badge.isVisible = false
    }

    /** 0xRRGGBB; -1 is the default colour. */
    fun setBadgeColor(color: Int) {
        badge.color = if (color == -1) DEFAULT_BADGE_COLOR else color
    }

    override fun setSize(width: Float, height: Float) {
        super.setSize(width, height)
        // Example: a width of 48 puts the 8-unit badge at x 40, flush with the right edge, while y
        // stays 0.
        badge.x = width - BADGE_SIZE
    }

    companion object {
        private const val BADGE_SIZE = 8f
        private const val DEFAULT_BADGE_COLOR = 0xFFB300
    }
}
