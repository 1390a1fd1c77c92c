// Stand-in for the renderer's GL frame buffer object (outside code): it keeps its size, the
// texture attached to each colour slot and whether it is bound; nothing reaches a GPU.
package gl

import rs.lib.mp.pixi.BaseTexture

class FrameBuffer {
    var width = 0
        private set
    var height = 0
        private set
    var isBound = false
        private set
    val attachments = HashMap<Int, BaseTexture>()

    fun setSize(w: Int, h: Int) {
        width = w
        height = h
    }

    fun bind() {
        isBound = true
    }

    fun unbind() {
        isBound = false
    }

    fun attachTexture(index: Int, texture: BaseTexture, replace: Boolean) {
        if (!replace && attachments.containsKey(index)) return
        attachments[index] = texture
    }

    /** Throws when the buffer cannot be drawn into: not bound, no colour texture or no size. */
    fun checkStatus(tag: String) {
        check(isBound && attachments.containsKey(0) && width > 0 && height > 0) { "frame buffer incomplete, $tag" }
    }
}
