// Stand-in for the renderer's GL shader program with #define macros (outside code): it keeps the
// macros and the uniforms that callers set, and whether it is in use; nothing is compiled.
package gl

class GlShader(val path: String, macros: Set<String>) {
    var macros: Set<String> = macros
        private set
    val uniforms = HashMap<String, FloatArray>()
    var isInUse = false
        private set
    var isReleased = false
        private set

    fun setMacros(value: Set<String>) {
        macros = value
    }

    fun use() {
        isInUse = true
    }

    fun setFloat(name: String, value: Float) {
        uniforms[name] = floatArrayOf(value)
    }

    /** count vectors of the array's size. */
    fun setFloatArray(name: String, value: FloatArray, count: Int) {
        uniforms[name] = value.copyOf(value.size * count)
    }

    fun release() {
        isReleased = true
        isInUse = false
    }
}
