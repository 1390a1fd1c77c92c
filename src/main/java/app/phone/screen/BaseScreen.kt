/*
 * Makes every layout pass dispatch onLayout with the screen; overrides of doLayout must call super
 * to keep that dispatch.
 */
package app.phone.screen

import app.ui.Widget
import rs.core.event.EventDispatcher

/** A screen on the stage: a widget that tells [getOnLayout] listeners after each layout. */
open class BaseScreen : Widget() {
    private val onLayout = EventDispatcher()

    fun getOnLayout(): EventDispatcher = onLayout

    override fun doLayout() {
        onLayout.dispatch(this)
    }
}
