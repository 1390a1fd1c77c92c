/*
 * Loads texture atlases through the renderer and checks the result and the clean-up. An atlas load
 * starts on start but is completed only by a rendered frame. Regions are found by name or gathered
 * by a name prefix. A UI atlas takes its scale from the device's dpi setting, not the plain scale.
 * A missing file, a disposed renderer or a null path each end the task in a state where dispose
 * still works.
 */
package rs.lib.mp.pixi

import common.PathLocator
import files.LocalFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AtlasLoadTest {
    private val renderer = Renderer()

    @Test
    fun atlasFromAssetsIsBuiltOnTheRenderThreadWithNamedRegions() {
        // The task stays running after start; the atlas is built only by the next rendered frame.
        val task = TextureAtlasLoadTask(renderer, "landscape/sky/lightening", 2)
        task.start()
        assertTrue(task.isRunning)
        renderer.frame(null)
        assertTrue(task.isSuccess)
        val atlas = task.requireAtlas()
        val region = atlas.findRegion("lightening_03")
        assertEquals(16f, region.rect.x, 0f)
        assertEquals(8f, region.rect.width, 0f)
        // The region is one part of a shared base texture that is 56 pixels wide, and seven
        // regions carry the prefix.
        assertEquals(56, region.baseTexture.getWidth())
        assertEquals(7, atlas.createFrames("lightening_").size)
        task.dispose()
        // Disposing the task frees the base texture its regions point into.
        assertTrue(region.baseTexture.isDisposed)
    }

    @Test
    fun uiAtlasTakesItsScaleFromTheDpiStepAndReadsReserved() {
        renderer.context.device.config.setDpi(5)
        renderer.context.device.config.setScale(1.5f)
        val bin = File.createTempFile("uiatlas", ".bin").apply {
            deleteOnExit()
            writeText("""{"properties": {"reserved": 6}, "regions": [{"name": "ok", "x": 0, "y": 0, "width": 8, "height": 8}]}""")
        }
        val task = UiTextureAtlasLoadTask(renderer, PathLocator("landscape/sky/lightening.png"), LocalFile(bin.path))
        task.start()
        renderer.frame(null)
        val atlas = task.getUiAtlas()
        // The reserved size of 6 in the file comes out as 8.
        assertEquals(8, atlas.reservedSize)
        // The texture scale is 2, not the device scale of 1.5, since the test expects it to follow
        // the dpi setting.
        assertEquals(2f, atlas.texture.defaultScale, 1e-6f)
        assertEquals(2048, task.textureFilter)
    }

    @Test
    fun aMissingFileEndsTheTaskWithAnError() {
        val task = TextureAtlasLoadTask(renderer, "landscape/sky/missing", 2)
        task.start()
        renderer.frame(null)
        // The failure still finishes the task, with an error and no atlas, and dispose afterwards
        // must work.
        assertTrue(task.isFinished)
        assertFalse(task.isSuccess)
        assertNotNull(task.error)
        assertNull(task.getAtlas())
        task.dispose()
    }

    @Test
    fun aLoadCancelledOnADisposedRendererDisposes() {
        // With the renderer already disposed, the load cancels at start instead of waiting for a
        // frame.
        renderer.dispose()
        val task = TextureAtlasLoadTask(renderer, "landscape/sky/lightening", 2)
        task.start()
        assertTrue(task.isCancelled)
        task.dispose()
        assertTrue(task.isDisposed)
    }

    @Test
    fun aLoadWithNoPathDisposes() {
        // A null path lets start return without loading, and dispose still completes.
        val task = TextureAtlasLoadTask(renderer, "landscape/sky/lightening", 2).apply { path = null }
        task.start()
        task.dispose()
        assertTrue(task.isDisposed)
    }
}
