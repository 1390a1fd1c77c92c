package app.guide

import app.ui.Widget
import rs.lib.mp.gl.ui.TreeActor

/** A screen's header bar with its "more" button; sizes are in dp before the UI scale. */
class Header(private val controller: HeaderController) : Widget() {
    val buttonSize = 48f
    val buttonWidth = 56f
    val moreButton = TreeActor()

    init {
        moreButton.setInteractive(true)
        addChild(moreButton)
    }

    fun getController(): HeaderController = controller
}
