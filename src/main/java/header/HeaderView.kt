/*
 * Moves the header down by insetTop and shortens it by the same amount; e.g. height 100 and inset
 * 24 give y 24 and height 76. An unchanged inset skips invalidate.
 */
package header

import app.guide.Header
import app.guide.HeaderController
import app.ui.Widget

/** The screen's header: the header bar of [controller], laid out under the top inset. */
class HeaderView(controller: HeaderController) : Widget() {
    val header = Header(controller)
    private var insetTop = 0f

    init {
        addChild(header)
    }

    fun setInsetTop(value: Float) {
        if (insetTop == value) return
        insetTop = value
        invalidate()
    }

    override fun doLayout() {
        header.y = insetTop
        header.setSize(width, height - insetTop)
    }
}
