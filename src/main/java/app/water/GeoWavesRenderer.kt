/*
 * Renders animated geometric waves into a fixed-size texture through a framebuffer. init must run
 * first to set the renderer, framebuffer and both data textures, and updateShader must run before
 * draw because its first call creates the shader. loadFrames starts 64 asynchronous texture loads,
 * and each one that succeeds decrements a pending counter. Until that counter reaches zero,
 * getActiveData returns a 1x1 dummy texture and draw binds no frame textures. release resets the
 * frames and the counter and can optionally delete GL objects.
 */
package app.water

import android.opengl.GLES20
import debug.DebugFlags
import gl.FrameBuffer
import gl.GlShader
import gl.QuadRenderer
import app.math.Rectangle
import app.math.Vector2
import rs.core.task.TaskEvent
import rs.lib.mp.pixi.BaseTexture
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.TextureLoadTask
import kotlin.math.floor

class GeoWavesRenderer {
    companion object

    private val quadRenderer = QuadRenderer()
    private lateinit var renderer: Renderer
    private lateinit var fbo: FrameBuffer
    private lateinit var geoWavesShader: GlShader

    private lateinit var geoWavesData: BaseTexture
    private lateinit var emptyData: BaseTexture // Dummy data in case geometric waves are not available

    private var initialized = false
    private val framesCount = 64
    private val animFrames = arrayOfNulls<TextureLoadTask>(framesCount)
    /**
     * A failed or cancelled frame never decrements this counter, so allFramesLoaded stays false
     * until loadFrames runs again.
     */
    private var pendingFrames = framesCount

    fun release(deleteGl: Boolean) {
        // Delete GL objects
        if (deleteGl) {
            quadRenderer.releaseGl()
            // The lateinit fields throw here if release(true) comes before init and updateShader.
            renderer.shaderManager.releaseShader(geoWavesShader)
            geoWavesData.release()
            emptyData.release()
        }

        // Unload any animation frames
        for (i in 0 until framesCount) {
            animFrames[i]?.texture?.release()
            animFrames[i]?.dispose()
            animFrames[i] = null
        }

        // Reset so that getActiveData falls back to the dummy texture and the next updateShader
        // call loads a new shader.
        pendingFrames = framesCount
        initialized = false
    }

    // Returns either a dummy texture or the OpenGL texture data at the moment
    // If the animation frames are still loading, a dummy texture is returned.
    fun getActiveData(): BaseTexture {
        return if (allFramesLoaded()) geoWavesData else emptyData
    }

    fun init(renderer: Renderer, fbo: FrameBuffer) {
        this.renderer = renderer
        this.fbo = fbo

        geoWavesData = BaseTexture("geo wave data", renderer.textureManager, 256, 256, 4, 42, 0)

        val arr = byteArrayOf(127, 127, -1, -1)

        emptyData = BaseTexture(renderer.textureManager, 1, 1, 4, arr, 1)
    }

    fun allFramesLoaded(): Boolean {
        return pendingFrames == 0
    }

    fun loadFrames(renderer: Renderer, path: String) {
        pendingFrames = framesCount
        for (i in 0 until framesCount) {
            val task = renderer.textureManager.loadTexture("$path/anim$i.png", 34)
            animFrames[i] = task
            task.setOnFinishCallbackFun {
                onFrameLoaded(task, it)
            }
        }
    }

    private fun onFrameLoaded(frame: TextureLoadTask, event: TaskEvent) {
        if (!frame.isCancelled && frame.error == null) {
            pendingFrames--
        }
    }

    fun updateShader(macros: Set<String>) {
        if (initialized) {
            geoWavesShader.setMacros(macros)
        } else {
            geoWavesShader = renderer.shaderManager.loadShader(renderer, "shaders/water/geo_waves.glsl", macros)
            initialized = true
        }
    }

    fun draw(params3: FloatArray, time: Float, windOffset: Vector2) {
        // Scaling by framesCount * 2 runs through the 64 frames twice per unit of time. For
        // example, time 0.3 gives 38.4, so frameTime is 38, nextFrameTime is 39 and morph is 0.4.
        // Time 0.5 gives 64, which wraps frameTime to 0.
        val time = time * framesCount * 2
        val frameTime = floor(time).toInt() % framesCount
        val nextFrameTime = (frameTime + 1) % framesCount
        val morph = time - floor(time)

        // Set uniform values
        geoWavesShader.use()
        geoWavesShader.setFloat("geo_frame_time", morph) // Interpolation edge between two frames
        geoWavesShader.setFloatArray("params3", params3, 1)
        geoWavesShader.setFloatArray("offset", windOffset.values, 1)

        // Bind frame textures
        if (allFramesLoaded()) {
            val tex0 = animFrames[frameTime]?.texture ?: throw IllegalStateException("Required value was null.")
            val tex1 = animFrames[nextFrameTime]?.texture ?: throw IllegalStateException("Required value was null.")

            tex0.bind(0) // Frame 1
            tex1.bind(1) // Frame 2
        }

        // Bind the frame buffer with geoWavesData as its render target
        fbo.setSize(geoWavesData.getWidth(), geoWavesData.getHeight())
        fbo.bind()
        fbo.attachTexture(0, geoWavesData, true)
        if (DebugFlags.enabled) {
            fbo.checkStatus("GeometricWaves.update() liquid")
        }

        // Disable blending and scissor test
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)

        // Render geometric waves into the frame buffer
        quadRenderer.drawQuad(Rectangle(-1f, -1f, 2f, 2f), Rectangle(0f, 0f, 1f, 1f))

        fbo.unbind()
        geoWavesData.invalidate()
    }
}
