/*
 * Tests GeoWavesRenderer. Until all wave frames have loaded, it shows a 1×1 flat texel. A frame
 * then switches it to the 256-wide wave texture. draw blends two frames into the FrameBuffer and
 * sets the shader uniforms. release brings back the flat texel, and a missing frame never replaces
 * it.
 */
package app.water

import app.math.Vector2
import debug.DebugFlags
import gl.FrameBuffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.Renderer

@RunWith(RobolectricTestRunner::class)
class GeoWavesRendererTest {
    private val renderer = Renderer()
    private val fbo = FrameBuffer()
    /**
     * init binds the renderer and the FrameBuffer that draw renders into.
     */
    private val waves = GeoWavesRenderer().apply { init(renderer, fbo) }

    @After
    fun tearDown() {
        // DebugFlags is global, so it is switched off after each test.
        DebugFlags.enabled = false
    }

    @Test
    fun theFlatTexelShowsUntilAllFramesLoadThenDrawBlendsTwoFramesIntoTheWaveTexture() {
        val flat = waves.getActiveData()
        assertEquals(1, flat.getWidth())
        assertArrayEquals(byteArrayOf(127, 127, -1, -1), flat.data)
        waves.loadFrames(renderer, "landscape/water/waves")
        // loadFrames does not swap the active data; the swap happens during a rendered frame, once
        // all frames are in.
        assertSame(flat, waves.getActiveData())
        renderer.frame(null)
        val data = waves.getActiveData()
        assertEquals(256, data.getWidth())

        DebugFlags.enabled = true
        // Rebuilds the shader with the WIND define; after this the shader manager holds exactly
        // one shader.
        waves.updateShader(setOf("WIND"))
        waves.draw(floatArrayOf(1f, 2f, 3f), 0.3f, Vector2(0.5f, 0.25f))
        val shader = renderer.shaderManager.shaders.single()
        // Time 0.3 binds frames 38 and 39 to units 0 and 1 and sets geo_frame_time to 0.4, the
        // weight between them.
        assertEquals(0.4f, shader.uniforms.getValue("geo_frame_time")[0], 1e-4f)
        assertArrayEquals(floatArrayOf(1f, 2f, 3f), shader.uniforms.getValue("params3"), 0f)
        assertArrayEquals(floatArrayOf(0.5f, 0.25f), shader.uniforms.getValue("offset"), 0f)
        // Textures are registered in order: the wave texture, the flat texel, then frames 0..63.
        val textures = renderer.textureManager.textures
        assertSame(textures[2 + 38], renderer.textureManager.boundAt(0))
        assertSame(textures[2 + 39], renderer.textureManager.boundAt(1))
        // The wave texture is the FrameBuffer's attachment, and one draw gives it content version
        // 1.
        assertSame(data, fbo.attachments[0])
        assertEquals(256, fbo.width)
        assertEquals(1, data.contentVersion)

        // release(true) switches back to the flat texel.
        waves.release(true)
        assertSame(flat, waves.getActiveData())
    }

    @Test
    fun aMissingFrameKeepsTheFlatTexel() {
        // A frame directory that does not exist keeps the flat texel, even after a frame is
        // rendered.
        waves.loadFrames(renderer, "landscape/water/missing")
        renderer.frame(null)
        assertEquals(1, waves.getActiveData().getWidth())
    }
}
