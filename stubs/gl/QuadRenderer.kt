// Stand-in for the renderer's full-screen quad drawer (outside code): it records the quads drawn
// (destination in normalised device coordinates, uv in 0..1); nothing reaches a GPU.
package gl

import app.math.Rectangle

class QuadRenderer {
    val drawn = mutableListOf<Pair<Rectangle, Rectangle>>()
    var isReleased = false
        private set

    fun drawQuad(dst: Rectangle, uv: Rectangle) {
        isReleased = false
        drawn.add(dst to uv)
    }

    fun releaseGl() {
        isReleased = true
    }
}
