// Stand-in for the GL renderer (outside code that cannot be had): it keeps what callers set
// (screen transform, device config, shaders, textures), runs the render-thread queue, the ticker
// and a frame when asked, and draws nothing.
package rs.lib.mp.pixi

import gl.Shader
import gl.ShaderManager
import rs.core.event.Signal
import rs.core.thread.DeferredAction
import rs.core.thread.ThreadController
import time.Timer
import util.Clock

open class Renderer {
    val ticker = Ticker()
    /** The GL thread's queue, run at the start of each frame. */
    val renderThread = ThreadController()
    val textureManager = TextureManager(this)
    val shaderLoader = ShaderLoader()
    val shaderManager = ShaderManager()
    val context = Context()

    /** Told when the GL surface is dropped; renderables then re-initialise on their next render. */
    val onSurfaceDropped = mutableListOf<() -> Unit>()

    /** Told when the GL context comes back after a loss. */
    val onContextRestored = mutableListOf<() -> Unit>()

    /** A low-end device: effects such as fades are skipped. */
    var lowEnd = false

    fun isLowEnd(): Boolean = lowEnd

    /** An optional 2x3 transform applied after the world transform. */
    var screenTransform: FloatArray? = null
    var isDisposed = false
        private set

    fun dropSurface() {
        for (l in onSurfaceDropped.toList()) l()
    }

    fun restoreContext() {
        for (l in onContextRestored.toList()) l()
    }

    /** One frame: the posted blocks, the ticker (timers), pending layouts, then the stage. */
    fun frame(stage: Stage?) {
        renderThread.thread = Thread.currentThread()
        try {
            ThreadController.runAll()
            val delta = ticker.tick()
            DeferredAction.runPending()
            if (stage != null) {
                stage.frameId++
                stage.frameUpdate(delta)
            }
        } finally {
            renderThread.thread = null
        }
    }

    fun dispose() {
        isDisposed = true
    }

    /** Frame clock: each tick advances the timers and tells [onTick] the ms since the last one. */
    class Ticker {
        val onTick = Signal<Long>()
        private var last = Clock.now()

        fun tick(): Long {
            val now = Clock.now()
            val delta = now - last
            last = now
            Timer.tickAll()
            onTick.dispatch(delta)
            return delta
        }
    }

    /** Shared shaders by path, counted: release(s, true) frees one when no user is left. */
    class ShaderLoader {
        private val shaders = HashMap<String, Shader>()
        private val users = HashMap<Shader, Int>()

        fun load(renderer: Renderer, path: String): Shader {
            val shader = shaders.getOrPut(path) { Shader(path) }
            users[shader] = (users[shader] ?: 0) + 1
            return shader
        }

        fun release(shader: Shader?, dispose: Boolean) {
            if (shader == null) return
            val n = (users[shader] ?: return) - 1
            if (n > 0) {
                users[shader] = n
                return
            }
            users.remove(shader)
            if (dispose) {
                shaders.remove(shader.path)
                shader.dispose()
            }
        }
    }

    class Context {
        val device = Device()
    }

    class Device {
        val config = DeviceConfig()
    }

    /** The device's dpi step index (DpiScales) and UI scale. */
    class DeviceConfig {
        private var dpi = 1
        private var scale = 1f

        fun getDpi(): Int = dpi

        fun setDpi(value: Int) {
            dpi = value
        }

        fun getScale(): Float = scale

        fun setScale(value: Float) {
            scale = value
        }
    }
}
