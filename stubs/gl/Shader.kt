// Stand-in for the renderer's GL shader program (outside code): it keeps the uniforms that
// callers set, by name or location, and whether it is bound; nothing is compiled.
package gl

class Shader(val path: String) {
    val uniforms = HashMap<Any, FloatArray>()
    var isBound = false
        private set
    var isDisposed = false
        private set

    fun bind() {
        isBound = true
    }

    fun setMatrix(name: String, value: FloatArray, count: Int) {
        uniforms[name] = value.copyOf(16 * count)
    }

    fun setMatrix(location: Int, value: FloatArray, count: Int) {
        uniforms[location] = value.copyOf(16 * count)
    }

    /** count vec4 values. */
    fun setVector(location: Int, value: FloatArray, count: Int) {
        uniforms[location] = value.copyOf(4 * count)
    }

    fun dispose() {
        isDisposed = true
        isBound = false
    }
}
