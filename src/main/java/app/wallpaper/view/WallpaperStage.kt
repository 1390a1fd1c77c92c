/*
 * Holds a wallpaper stage's textures and its lazily created model and controller, passes key
 * events first to the viewport and then to the focus manager, and disposes of everything it owns.
 */
package app.wallpaper.view

import controller.StageController
import model.StageModel
import rs.lib.mp.pixi.KeyEvent
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage

class WallpaperStage(renderer: Renderer) : Stage(renderer) {
    val textures = WallpaperTextures(renderer)

    /**
     * Model and controller are created on first access; doDispose reads both, so it creates them
     * if they were never used.
     */
    private val lazyModel = lazy { createModel() }
    private val lazyController = lazy { createController() }

    val model get() = lazyModel.value
    val controller: StageController get() = lazyController.value

    private fun createModel() = StageModel()

    private fun createController() = StageController()

    fun handleEvent(rsEvent: KeyEvent, time: Long): Boolean {
        val focusManager = getRendererInfo().getFocusManager()

        val keyCode = rsEvent.getKeyCode()
        // The first navigation key only switches focus on and is reported as handled without being
        // dispatched.
        if (KeyEvent.isNavigationKey(keyCode) && !focusManager.isActive()) {
            focusManager.setActive(true)
            return true
        }
        getViewportEvent().dispatch(rsEvent)
        if (rsEvent.consumed) return true
        return focusManager.onKeyEvent(rsEvent)
    }

    override fun doDispose() {
        getRendererInfo().getOverlay()?.dispose()
        textures.dispose()
        controller.dispose()
        model.dispose()
        super.doDispose()
    }

    companion object {
        fun getInstance(): WallpaperStage {
            // The cast throws if the current stage is not a WallpaperStage.
            return Stage.current() as WallpaperStage
        }
    }
}
