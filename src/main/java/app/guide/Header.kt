/*
 * Builds a screen's header widget around its controller and holds back the more button until the
 * stage's UI atlas exists. Frame updates poll for the atlas and then switch themselves off, so the
 * badge setup and the adding of the button happen only once.
 */
package app.guide

import app.ui.Widget
import rs.lib.mp.gl.ui.TreeActor

/** A screen's header bar with its "more" button; sizes are in dp before the UI scale. */
class Header(private val controller: HeaderController) : Widget() {
    val buttonSize = 48f
    val buttonWidth = 56f
    val moreButton = TreeActor()
    private val saleBadge = HeaderSaleBadge(this)

    init {
        moreButton.setInteractive(true)
        isFrameUpdateEnabled = true
    }

    /**
     * At the first frame on a stage with its UI atlas, the more button is set up through its sale
     * badge and only then added, so that the badge is checked when the button reaches the stage.
     */
    override fun doFrameUpdate() {
        // Until the atlas is loaded, the update returns here and runs again on the next frame.
        if (requireStage().requireCache().uiAtlas == null) return
        isFrameUpdateEnabled = false
        saleBadge.setupSkin()
        addChild(moreButton)
    }

    override fun doDispose() {
        saleBadge.dispose()
        super.doDispose()
    }

    fun getController(): HeaderController = controller
}
