/*
 * Connects a PixiGlSurfaceView to the base GL view: touch events from the surface go to
 * handleTouchEvent, and focus changes are combined with a local enable flag and pushed to the
 * stage's renderer info. Focus is pushed only while isPlaying() is true and a stage exists, so a
 * change made before then waits for the next focus event or flag change.
 */
package app.glview

import android.view.View
import preload.PreloadTask
import rs.lib.mp.android.pixi.AndroidPixiRenderer
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.RsMotionEvent
import app.phone.screen.BaseScreen
import surface.PixiGlSurfaceView
import view.BaseGlView
import window.AppWindow

class LandscapeGlView(awin: AppWindow, private val glSurfaceView: PixiGlSurfaceView, clientItem: String) : BaseGlView(awin, clientItem) {
    /**
     * Combined by AND with the surface's own focus; it starts true, so the surface alone decides
     * until setFocusEnabled(false) is called.
     */
    private var focusEnabled = true

    init {
        glSurfaceView.onTouch.add(::onTouch)
        glSurfaceView.setOnFocusChangeListener { view, hasFocus -> onFocusChanged(view, hasFocus) }
    }

    private fun onFocusChanged(view: View, hasFocus: Boolean) {
        refreshFocus()
    }

    private fun onTouch(event: RsMotionEvent?) {
        handleTouchEvent(event as RsMotionEvent)
    }

    private fun updateFocus(enabled: Boolean) {
        // Repeated calls with the same value, such as two setFocusEnabled(true) calls, skip the
        // refresh.
        if (focusEnabled == enabled) return
        focusEnabled = enabled
        refreshFocus()
    }

    private fun refreshFocus() {
        if (!isPlaying()) return
        val stage = getScreen().stage ?: return
        val rendererInfo = stage.getRendererInfo()
        // The value is computed on the calling thread, so the stage thread applies the state as it
        // was at this moment.
        val hasFocus = focusEnabled && glSurfaceView.hasFocus()
        // Applied on the stage thread
        stage.threadController.post { rendererInfo.setFocused(hasFocus) }
    }

    override fun preload(preloadTask: PreloadTask) {
    }

    override fun dispose() {
        if (getAndroidRenderer().isStarted()) {
            getController().stop()
        }
        glSurfaceView.onTouch.remove(::onTouch)
        glSurfaceView.dispose()
    }

    override fun getRenderer(): Renderer = glSurfaceView.renderer

    fun getAndroidRenderer(): AndroidPixiRenderer = getRenderer() as AndroidPixiRenderer

    fun getStageView(): BaseScreen = getScreen()

    fun getGlSurface(): PixiGlSurfaceView = glSurfaceView

    fun setFocusEnabled(enabled: Boolean) {
        updateFocus(enabled)
    }
}
