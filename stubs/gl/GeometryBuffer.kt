// Stand-in for the renderer's GL vertex/index buffer (outside code): it keeps the layout and the
// data that callers upload and counts draws; nothing reaches a GPU.
package gl

import android.opengl.GLES20

class GeometryBuffer {
    var stride = 0
    /** (component count, GL type) per vertex attribute. */
    val attributes = mutableListOf<Pair<Int, Int>>()
    var vertices = ShortArray(0)
        private set
    var indices = ShortArray(0)
        private set
    var isCreated = false
        private set
    /** The primitive mode of the last draw (4 = triangles). */
    var lastMode = -1
        private set

    fun create() {
        isCreated = true
    }

    fun dispose() {
        isCreated = false
    }

    fun setVertices(data: ShortArray) {
        vertices = data.copyOf()
    }

    fun setIndices(data: ShortArray) {
        indices = data.copyOf()
    }

    fun draw(vertexData: ShortArray?, indexData: ShortArray?, mode: Int) {
        check(isCreated) { "buffer not created" }
        lastMode = mode
    }

    /** Draws count vertices of interleaved data as triangles. */
    fun drawIndexed(data: ShortArray, count: Int) {
        check(isCreated) { "buffer not created" }
        vertices = data.copyOf()
        lastMode = GLES20.GL_TRIANGLES
    }
}
