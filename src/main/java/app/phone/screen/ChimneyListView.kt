/*
 * Holds the chimney list's scroll offset, side margin and collapsed state, switching its height
 * between the expanded size and the strip height.
 */
package app.phone.screen

import app.ui.Widget

/**
 * The chimney: a scrolling list of day columns with a strip under them, 120 dp high, or only its
 * strip when collapsed. The side margin insets the columns from the edges.
 */
class ChimneyListView(private val context: ScreenContext) : Widget() {
    private val stripRenderer = StripRenderer(this)
    private var scrollX = 0f
    private var sideMargin = 0
    private var collapsed = false

    init {
        setSize(0f, context.dp(EXPANDED_DP))
    }

    fun getStripRenderer(): StripRenderer = stripRenderer

    fun resetScroll() {
        scrollX = 0f
    }

    fun setSideMargin(value: Int) {
        sideMargin = value
    }

    fun isCollapsed(): Boolean = collapsed

    fun setCollapsed(value: Boolean) {
        // Returns early when the state is unchanged, so a repeated call does not resize. Only the
        // height switches and the width is kept; expanding, for example, sets dp(120f).
        if (collapsed == value) return
        collapsed = value
        setSize(width, if (value) StripRenderer.STRIP_HEIGHT else context.dp(EXPANDED_DP))
    }

    companion object {
        const val EXPANDED_DP = 120f
    }
}
