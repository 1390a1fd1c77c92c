/*
 * Connects a screen to the window's GL surface. setScreen must come before touches or getScreen,
 * and touches become pointer events on the screen's stage. The inner Controller renders that stage
 * through the subclass's renderer only between start and stop.
 */
package view

import app.phone.screen.BaseScreen
import preload.PreloadTask
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.RsMotionEvent
import window.AppWindow

/** Hosts a screen in a GL surface of the window; touches go to the screen's stage. */
abstract class BaseGlView(val awin: AppWindow, val clientItem: String) {
    private var screen: BaseScreen? = null
    private val controller = Controller()

    fun setScreen(value: BaseScreen) {
        screen = value
    }

    /**
     * Throws IllegalStateException until setScreen has run.
     */
    fun getScreen(): BaseScreen = checkNotNull(screen)

    fun getController(): Controller = controller

    fun isPlaying(): Boolean = controller.isPlaying()

    /** Hands the touch to the stage's interaction manager, as a pointer event in stage pixels. */
    fun handleTouchEvent(e: RsMotionEvent) {
        // A screen without a stage drops the touch.
        val stage = getScreen().stage ?: return
        stage.dispatchRsEvent(PointerEvent(e.action, e.x, e.y, 1), e.time)
    }

    open fun preload(preloadTask: PreloadTask) {
    }

    open fun dispose() {
    }

    abstract fun getRenderer(): Renderer

    /** Plays the view's frames: [frame] renders the screen's stage while playing. */
    inner class Controller {
        private var playing = false

        fun isPlaying(): Boolean = playing

        fun start() {
            playing = true
        }

        fun stop() {
            playing = false
        }

        fun frame() {
            // Inner, so it reads the view's current screen each frame; with no screen the renderer
            // gets null.
            if (playing) getRenderer().frame(screen?.stage)
        }
    }
}
