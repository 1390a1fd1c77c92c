// Stand-in for the Android GL renderer (outside code): the renderer stand-in plus the started
// state of its GL thread, which the surface starts when attached to a window and stops when
// disposed. Nothing is drawn.
package rs.lib.mp.android.pixi

import rs.lib.mp.pixi.Renderer

class AndroidPixiRenderer : Renderer() {
    private var started = false

    fun isStarted(): Boolean = started

    fun start() {
        started = true
    }

    fun stop() {
        started = false
    }
}
