/*
 * Base for display objects that draw with GL. render() sets up GL lazily on first use, combines
 * the world transform with an optional renderer screen transform and the projection into a 4x4
 * matrix, and passes that to doRender. Setting up registers a listener on the renderer's
 * surface-dropped event. When the event fires, the object is only marked uninitialised, so the
 * next render calls doInit again. Subclasses check isGlInitialized before touching GL objects.
 */
package rs.lib.mp.pixi

import gl.Shader

abstract class RenderableBase : DisplayObject() {
    /**
     * False before the first render and after the surface is dropped; render re-runs initGl
     * whenever it is false.
     */
    private var isGlInitialized = false

    /**
     * Assigned on first render; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var renderer: Renderer

    protected var shader: Shader? = null
    private val tempTransform = MatrixUtils.create()
    private val transpose = FloatArray(16)
    private val transform4 = FloatArray(16)
    var useCulling = true

    protected abstract fun doInit()
    protected abstract fun doRender(transform: FloatArray)

    /**
     * Held as one lambda instance so that the same reference can later be removed from the event.
     */
    private val onSurfaceDropped = { handleSurfaceDropped(this) }

    private fun releaseGl() {
        isGlInitialized = false
        renderer.onSurfaceDropped.remove(onSurfaceDropped)
    }

    private fun initGl(newRenderer: Renderer) {
        isGlInitialized = true
        newRenderer.onSurfaceDropped.add(onSurfaceDropped)
        // Assigned before doInit, because subclasses load their shaders through the renderer.
        renderer = newRenderer
        doInit()
    }

    private fun handleSurfaceDropped(target: RenderableBase) {
        target.releaseGl()
    }

    override fun doDispose() {
        if (isGlInitialized) {
            renderer.shaderLoader.release(shader, true)
            shader = null
            releaseGl()
        }
    }

    fun render(renderer: Renderer, projection: FloatArray) {
        if (!isGlInitialized) {
            initGl(renderer)
        }
        // The 2x3 affine layout is a, b, tx, c, d, ty.
        var transform = getWorldTransform()
        // Optional 2x3 renderer transform applied on top of the world transform
        val matrix = renderer.screenTransform
        if (matrix != null) {
            // Composes screen × world as affines: the linear parts multiply, and the new
            // translation is the screen's linear part applied to the world translation, plus the
            // screen's own translation.
            tempTransform[0] = (matrix[0] * transform[0] + matrix[1] * transform[3])
            tempTransform[1] = (matrix[0] * transform[1] + matrix[1] * transform[4])
            tempTransform[2] =
                (matrix[0] * transform[2]) + (matrix[1] * transform[5]) + (matrix[2])
            tempTransform[3] = (matrix[3] * transform[0] + matrix[4] * transform[3])
            tempTransform[4] = (matrix[3] * transform[1] + matrix[4] * transform[4])
            tempTransform[5] =
                (matrix[3] * transform[2]) + (matrix[4] * transform[5]) + (matrix[5])
            transform = tempTransform
        }
        // Expanded to 4x4, transposed, then combined with the projection into transform4.
        MatrixUtils.copy(transform, transform4)
        MatrixUtils.transpose(transpose, 0, transform4, 0)
        MatrixUtils.multiply(transform4, projection, transpose)

        // transform4 is reused on every call, so doRender must not keep it beyond the call.
        doRender(transform4)
    }

    protected fun requireShader(): Shader {
        return checkNotNull(shader)
    }

    protected fun setGlInitialized(value: Boolean) {
        isGlInitialized = value
    }

    protected fun isGlInitialized(): Boolean {
        return isGlInitialized
    }
}
