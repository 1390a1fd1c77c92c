/*
 * Links the Android GL view to the pixi renderer: attaching starts the renderer, dispose stops and
 * frees it, and every touch is copied into a platform-free event for listeners of onTouch.
 */
package surface

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.MotionEvent
import rs.core.event.Signal
import rs.lib.mp.android.pixi.AndroidPixiRenderer
import rs.lib.mp.pixi.RsMotionEvent

/**
 * The GL surface that owns the pixi renderer. Its touches are passed on as [RsMotionEvent]s on
 * [onTouch]; the renderer starts when the surface is attached to a window.
 */
class PixiGlSurfaceView(context: Context) : GLSurfaceView(context) {
    val renderer = AndroidPixiRenderer()
    val onTouch = Signal<RsMotionEvent?>()

    init {
        // Focusable, so the view can take key events.
        isFocusable = true
        isFocusableInTouchMode = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        renderer.start()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // actionMasked drops the pointer index bits from the action code.
        onTouch.dispatch(RsMotionEvent(event.actionMasked, event.x, event.y, event.eventTime))
        // Returning true claims the gesture, so Android keeps sending the later moves and the up.
        return true
    }

    fun dispose() {
        renderer.stop()
        renderer.dispose()
    }
}
