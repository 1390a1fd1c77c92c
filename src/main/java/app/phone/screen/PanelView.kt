/*
 * Derives the panel's visibility from two flags, allowed and requested. Each setter calls refresh,
 * which sets isVisible. The overridden setVisible dispatches onVisibleChange only on a real
 * change, and update dispatches onChange after laying out.
 */
package app.phone.screen

import app.ui.Widget
import rs.core.event.EventDispatcher

/**
 * A side panel, 240 x 160 dp: it shows only while allowed and requested; with auto-hide, being
 * disallowed also drops the request. Visibility changes go to [onVisibleChange], content
 * updates to [onChange].
 */
class PanelView(context: ScreenContext) : Widget() {
    val onVisibleChange = EventDispatcher()
    val onChange = EventDispatcher()
    private var allowed = true
    private var requested = false
    private var autoHide = false

    init {
        setSize(context.dp(240f), context.dp(160f))
    }

    fun setAutoHide(value: Boolean) {
        autoHide = value
    }

    fun setAllowed(value: Boolean) {
        allowed = value
        refresh()
    }

    fun isRequested(): Boolean = requested

    fun setRequested(value: Boolean) {
        requested = value
        refresh()
    }

    private fun refresh() {
        // With auto-hide on, disallowing also clears the request. So requested, then
        // setAllowed(false), then setAllowed(true) leaves the panel hidden until it is requested
        // again.
        if (!allowed && autoHide) requested = false
        isVisible = allowed && requested
    }

    override fun setVisible(visible: Boolean) {
        // Equal values are skipped, so a refresh that changes nothing sends no event.
        if (visible == isVisible) return
        super.setVisible(visible)
        onVisibleChange.dispatch(this)
    }

    /** Lays the content out now and tells [onChange]. */
    fun update() {
        validate()
        onChange.dispatch(this)
    }
}
