/*
 * Tests WallpaperStage's key routing and its texture repo. A navigation key first activates focus.
 * After that, keys go to viewport listeners, and the focus manager sees them only if no listener
 * consumed them. The second test loads the asset textures through repoTask and checks that dispose
 * frees them.
 */
package app.wallpaper.view

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.core.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.KeyEvent
import rs.lib.mp.pixi.Renderer

@RunWith(RobolectricTestRunner::class)
class WallpaperStageTest {
    private val renderer = Renderer()
    private val stage = WallpaperStage(renderer)

    @Test
    fun firstNavigationKeyOnlyActivatesFocusThenViewportListenersThenTheFocusManager() {
        // Android key codes for D-pad down, D-pad up and Enter.
        val down = 20
        val up = 19
        val enter = 66
        val focus = stage.getRendererInfo().getFocusManager()
        val first = DisplayObject()
        val second = DisplayObject()
        focus.add(first)
        focus.add(second)
        val seen = mutableListOf<Int>()
        var consume = false
        // Records every key the listener sees, and consumes it when consume is set.
        stage.getViewportEvent().add(EventListener<KeyEvent> {
            seen += it.getKeyCode()
            it.consumed = consume
        })

        // The first navigation key only activates focus on the first item; viewport listeners do
        // not see it.
        assertTrue(stage.handleEvent(KeyEvent(down), 0))
        assertTrue(focus.isActive())
        assertSame(first, focus.getFocused())
        assertEquals(emptyList<Int>(), seen)

        // Once focus is active, the key reaches the listener first and then moves focus to the
        // second item.
        assertTrue(stage.handleEvent(KeyEvent(down), 0))
        assertEquals(listOf(down), seen)
        assertSame(second, focus.getFocused())

        // Consumed by a viewport listener: the focus manager does not see it.
        consume = true
        assertTrue(stage.handleEvent(KeyEvent(up), 0))
        assertSame(second, focus.getFocused())

        // Passed on, but the focus manager has no use for a non-navigation key.
        consume = false
        // handleEvent returns false when nothing uses the key.
        assertFalse(stage.handleEvent(KeyEvent(enter), 0))
        assertEquals(listOf(down, up, enter), seen)
        // The static instance is this stage.
        assertSame(WallpaperStage.getInstance(), stage)

        val overlay = stage.getRendererInfo().getOverlay()!!
        // Disposing the stage also disposes the renderer's overlay.
        stage.dispose()
        assertTrue(overlay.isDisposed)
    }

    @Test
    fun textureRepoLoadsItsAtlasSpriteTreesAndTexturesFromAssets() {
        val textures = stage.textures
        val repo = textures.repoTask
        assertEquals("YCoreTextureRepo", repo.name)
        // The repo loads while a frame is rendered, and it has succeeded by the end of that one
        // frame.
        repo.start()
        renderer.frame(null)
        assertTrue(repo.isSuccess)
        assertEquals(16f, textures.skyAtlasTask.requireAtlas().findRegion("sun").rect.width, 0f)
        assertNotNull(textures.aircraftsTask.requireResource().getDisplayObject("plane"))
        assertNotNull(textures.landscapeShareTask.requireResource().getDisplayObject("tree"))
        val star = textures.starTextureTask.requireTexture()
        val rainbow = textures.rainbowTextureTask.requireTexture()
        assertEquals(4, star.getWidth())
        assertEquals(16, rainbow.getWidth())

        stage.dispose()
        // Dispose frees the loaded textures and the atlas texture.
        assertTrue(star.isDisposed)
        assertTrue(rainbow.isDisposed)
        assertTrue(textures.skyAtlasTask.requireAtlas().texture.isDisposed)
    }
}
