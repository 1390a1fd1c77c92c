/*
 * Builds an activity whose content view is a GL surface, a wallpaper stage on the surface's
 * renderer, and a landscape view. One test follows the view through its life. A tap reaches a tree
 * actor on the view's screen. The renderer's focus follows the surface only after the controller
 * starts and while focus is enabled, and only from the next frame. After dispose the view has
 * stopped playing, the renderer is stopped, and touches no longer arrive.
 */
package app.glview

import android.app.Activity
import android.view.MotionEvent
import app.phone.screen.BaseScreen
import app.wallpaper.view.WallpaperStage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import rs.core.event.EventListener
import rs.lib.mp.gl.ui.TreeActor
import surface.PixiGlSurfaceView
import window.AppWindow

@RunWith(RobolectricTestRunner::class)
class LandscapeGlViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val surface = PixiGlSurfaceView(activity).also { activity.setContentView(it) }
    private val stage = WallpaperStage(surface.renderer)
    /**
     * Made after the surface is set as the activity's content view.
     */
    private val view = LandscapeGlView(AppWindow(activity), surface, "landscape")

    private fun touch(action: Int) {
        // Down and up both land at (10, 10), inside the 48 by 48 actor at the screen's origin.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))
    }

    @Test
    fun touchesReachTheStageAndFocusReachesTheRendererOnlyWhilePlayingAndEnabled() {
        val screen = BaseScreen()
        stage.addChild(screen)
        view.setScreen(screen)
        var taps = 0
        screen.addChild(TreeActor().apply {
            setInteractive(true)
            setSize(48f, 48f)
            onAction.add(EventListener<TreeActor> { taps++ })
        })
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        assertEquals(1, taps)

        val info = stage.getRendererInfo()
        assertTrue(view.getAndroidRenderer().isStarted())
        assertTrue(surface.requestFocus())
        // Even with the surface focused, a frame before the controller starts leaves the renderer
        // info unfocused.
        surface.renderer.frame(stage)
        assertFalse(info.isFocused())

        view.getController().start()
        view.setFocusEnabled(false)
        view.setFocusEnabled(true)
        // A focus change shows only after the next frame, not at the call.
        assertFalse(info.isFocused())
        surface.renderer.frame(stage)
        assertTrue(info.isFocused())
        view.setFocusEnabled(false)
        surface.renderer.frame(stage)
        assertFalse(info.isFocused())

        view.dispose()
        assertFalse(view.isPlaying())
        assertFalse(view.getAndroidRenderer().isStarted())
        // After dispose the same tap no longer reaches the actor, so the count stays 1.
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        assertEquals(1, taps)
    }
}
