/*
 * Tests the Stage's registration, size events, frame order, UI atlas and listeners. A new stage
 * becomes the current one, and setSize sends a size event only on a real change, with an
 * orientation event first when portrait flips. frameUpdate moves the world clock before children
 * update. Dispose frees the UI atlas texture and unregisters the stage.
 */
package rs.lib.mp.pixi

import fb.MpFbTextureAtlas
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.event.EventListener
import world.WorldHolder

class StageTest {
    private val renderer = Renderer()
    private val stage = object : Stage(renderer) {}

    @After
    fun tearDown() {
        stage.dispose()
    }

    @Test
    fun registeredStageTellsOrientationThenSize() {
        // Creating the stage registers it as the current one.
        assertSame(stage, Stage.current())
        val events = mutableListOf<String>()
        stage.getOrientationEvent().addListener(EventListener<Any?> { events += "orientation" })
        stage.sizeChanged.addListener(EventListener<Any?> { events += "size" })
        stage.setSize(800, 480)
        stage.setSize(800, 480)
        // The repeated size sends nothing; 800 by 400 is a new size but still landscape, so only a
        // size event.
        stage.setSize(800, 400)
        // Swapping to 400 by 800 turns portrait on, so orientation comes before size.
        stage.setSize(400, 800)
        assertEquals(listOf("size", "size", "orientation", "size"), events)
        assertTrue(stage.isPortrait)
        assertEquals(800, stage.height)
    }

    @Test
    fun frameUpdateAdvancesTheWorldBeforeTheChildren() {
        val world = WorldHolder.getHost().getWorldUpdater()
        val before = world.time
        var seen = Float.NaN
        val child = object : DisplayObject() {
            override fun doFrameUpdate() {
                seen = world.time - before
            }
        }
        child.isFrameUpdateEnabled = true
        stage.addChild(child)
        assertTrue(child.isOnStage())
        // 1500 ms is 1.5 world seconds, already added when the child's doFrameUpdate runs.
        stage.frameUpdate(1500)
        assertEquals(1.5f, seen, 1e-4f)
    }

    @Test
    fun uiAtlasUpdatesTheCacheAndDisposeUnregisters() {
        val texture = BaseTexture(renderer.textureManager)
        val json = Json.parseToJsonElement("""{"properties": {"reserved": 10.7}, "regions": []}""").jsonObject
        val atlas = UiAtlas(texture, MpFbTextureAtlas(json), 0)
        // The file's reserved value of 10.7 comes out as 12.
        assertEquals(12, atlas.reservedSize)
        stage.setUiAtlas(atlas)
        assertSame(atlas, stage.requireCache().uiAtlas)

        // Dispose frees the UI atlas texture and drops the stage from the registry.
        stage.dispose()
        assertTrue(texture.isDisposed)
        assertFalse(Stage.stageMap.containsValue(stage))
    }

    @Test
    fun backgroundColourAndGlListeners() {
        stage.setBackgroundColor(0x317eba)
        // Each colour byte over 255 gives the red, green and blue background values.
        assertArrayEquals(floatArrayOf(49 / 255f, 126 / 255f, 186 / 255f), stage.getBackground(), 1e-6f)
        var ticks = 0
        stage.addGlListener(GlEvent { ticks++ })
        // A tick dispatch reaches each registered GL listener once.
        stage.getTickEvent().dispatch(null)
        assertEquals(1, ticks)
    }
}
