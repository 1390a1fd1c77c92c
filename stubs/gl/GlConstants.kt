// Stand-in for the renderer's GL constants (outside code).
package gl

object GlConstants {
    /** The vertex component type: GL_HALF_FLOAT_OES. */
    fun glType(): Int = 0x8D61
}
