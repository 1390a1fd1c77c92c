/*
 * Renders display objects straight through the renderer and checks the matrices, shader uniforms
 * and ownership. A renderable initialises once, on its first render, and again after the surface
 * is dropped. The matrix it draws with combines its world transform, the renderer's screen
 * transform and the projection. Shapes share one loaded shader per path; release with true
 * disposes it, and an object's dispose gives back what it took.
 */
package rs.lib.mp.pixi

import app.math.Vector2
import color.ColorTransforms
import gl.Shader
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RenderableTest {
    private val renderer = Renderer()
    private val stage = object : Stage(renderer) {}
    /**
     * A 4 by 4 identity: every fifth entry, the diagonal, is 1.
     */
    private val identity = FloatArray(16).also { for (i in 0 until 4) it[i * 5] = 1f }

    /**
     * Counts initialisations and keeps a copy of the last matrix handed to doRender.
     */
    private class Probe : RenderableBase() {
        var inits = 0
        var last: FloatArray? = null

        override fun doInit() {
            inits++
            shader = renderer.shaderLoader.load(renderer, "shaders/circle.glsl")
        }

        override fun doRender(transform: FloatArray) {
            // Copied so the assertions see the matrix as it was at render time.
            last = transform.copyOf()
        }

        fun currentShader(): Shader = requireShader()
    }

    @After
    fun tearDown() {
        stage.dispose()
    }

    @Test
    fun renderComposesWorldScreenAndProjectionAndReinitialisesAfterASurfaceDrop() {
        val probe = Probe().apply { x = 10f; y = 20f; scaleX = 2f }
        stage.addChild(probe)
        // A 2 by 3 screen transform whose only effect is a shift of 5 in x and 7 in y.
        renderer.screenTransform = floatArrayOf(1f, 0f, 5f, 0f, 1f, 7f)
        val projection = identity.copyOf().also { it[0] = 0.5f }

        // The second render reuses the first initialisation.
        probe.render(renderer, projection)
        probe.render(renderer, projection)
        assertEquals(1, probe.inits)
        // Column-major: x scale 2 * 0.5, translation (10 + 5) * 0.5 and 20 + 7.
        val m = probe.last!!
        assertEquals(1f, m[0], 1e-6f)
        assertEquals(7.5f, m[12], 1e-6f)
        assertEquals(27f, m[13], 1e-6f)

        val shader = probe.currentShader()
        // Dropping the surface makes the next render initialise again.
        renderer.dropSurface()
        probe.render(renderer, identity)
        assertEquals(2, probe.inits)

        probe.dispose()
        // The test's own release with true disposes the shader the probe held.
        renderer.shaderLoader.release(shader, true)
        assertTrue(shader.isDisposed)
    }

    @Test
    fun circleDrawsItsColourAndCentreAndReleasesItsShaderOnDispose() {
        stage.setSize(100, 200)
        val circle = CircleShape().apply { radius = 10f; x = 30f; y = 50f; alpha = 0.5f }
        stage.addChild(circle)
        circle.render(renderer, identity)
        // Loading the path again returns the circle's shared shader, and the release balances that
        // extra load.
        val shader = renderer.shaderLoader.load(renderer, "shaders/circle.glsl")
        renderer.shaderLoader.release(shader, true)
        // White at alpha 0.5 gives 0.5 for each channel; the centre's y of 50 comes out as 150 on
        // the 200 high stage, then the radius of 10.
        assertArrayEquals(floatArrayOf(0.5f, 0.5f, 0.5f, 0.5f, 30f, 150f, 10f, -1000f), shader.uniforms[2], 1e-6f)

        circle.dispose()
        // The circle's dispose drops the last hold on the shader, so the next load creates a new
        // one.
        assertTrue(shader.isDisposed)
        val again = renderer.shaderLoader.load(renderer, "shaders/circle.glsl")
        assertNotSame(shader, again)
    }

    @Test
    fun circleDrawsInItsTint() {
        val circle = CircleShape().apply { radius = 10f; setColorTransform(ColorTransforms.fromTint(0x3366cc)) }
        stage.addChild(circle)
        circle.render(renderer, identity)
        val shader = renderer.shaderLoader.load(renderer, "shaders/circle.glsl")
        renderer.shaderLoader.release(shader, true)
        // The tint's bytes 0x33, 0x66 and 0xcc over 255 give 0.2, 0.4 and 0.8, with alpha 1.
        assertArrayEquals(floatArrayOf(0.2f, 0.4f, 0.8f, 1f), shader.uniforms[2]!!.copyOf(4), 1e-6f)
        circle.dispose()
    }

    @Test
    fun polygonRendersWithItsTextureBoundAndOwnsIt() {
        val texture = BaseTexture(renderer.textureManager).apply { upload(64, 32, 1) }
        val polygon = BatchedPolygon().apply {
            this.texture = SubTexture(texture, app.math.Rectangle(16f, 0f, 16f, 16f))
            points = arrayOf(Vector2(0f, 0f), Vector2(16f, 0f), Vector2(0f, 16f))
            offsets = arrayOf(Vector2(0f, 0f), Vector2(16f, 0f), Vector2(0f, 16f))
        }
        stage.addChild(polygon)
        polygon.render(renderer, identity)
        // Rendering binds the region's base texture to unit 0.
        assertSame(texture, renderer.textureManager.boundAt(0))
        polygon.dispose()
        // The polygon owns its texture, so disposing it disposes the texture too.
        assertTrue(texture.isDisposed)
    }
}
