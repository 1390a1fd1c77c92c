/*
 * Steps a MovieClip on its own timer, 33 ms by default, instead of the clip's per-frame update, so
 * the clip is stopped on construction. Each tick moves one frame between startFrame and endFrame.
 * Both bounds are 1-based, and they reach the clip as 0-based indices through gotoFrame. forward
 * picks the direction. With reversed set, reaching an end wraps to the other end and the timer
 * keeps running; without it, the timer stops. listener is told each time an end is reached, and
 * dispose detaches the tick and disposes the clip.
 */
package rs.lib.mp.pixi

import rs.core.severe
import time.Timer as RsTimer

class MovieClipPlayer(val movieClip: MovieClip) {
    var listener: FinishListener? = null
    private var nameOverride: String? = null

    fun getName(): String {
        return nameOverride ?: movieClip.name
    }

    private var forward = true
    private var reversed = false

    private var bounce = false
    /**
     * 1-based bounds; endFrame defaults to the clip's frame count, so the last frame is endFrame -
     * 1 as a clip index.
     */
    private var startFrame = 1
    private var endFrame = -1
    private val timer = RsTimer(33)

    init {
        endFrame = movieClip.frameCount
        movieClip.stop()
        timer.onTick.onEvent(::tick)
    }


    fun gotoEnd() {
        movieClip.gotoFrame(endFrame - 1)
    }

    fun gotoStart() {
        movieClip.gotoFrame(startFrame - 1)
    }

    val isForward: Boolean
        get() = forward


    fun setEndFrame(endFrame: Int) {
        // -1 restores the full length.
        this.endFrame = if (endFrame == -1) movieClip.frameCount else endFrame
    }


    fun setForward(forward: Boolean) {
        this.forward = forward
    }


    fun setFps(fps: Int) {
        // Milliseconds are truncated: 30 fps gives 1000/30 = 33.3, so a 33 ms delay.
        val interval = (1000.0f / fps).toLong()
        timer.setDelay(interval)
    }

    fun setReversed(reversed: Boolean) {
        this.reversed = reversed
    }

    fun setTimerPaused(paused: Boolean) {
        timer.setPaused(paused)
    }

    fun setStartFrame(startFrame: Int) {
        // -1 means frame 1; the clip is moved there at once.
        this.startFrame = if (startFrame == -1) 1 else startFrame
        movieClip.gotoFrame(this.startFrame - 1)
    }

    /**
     * frame starts as the current 1-based frame. Forward with 10 frames, clip index 8 is frame 9,
     * so it advances to 10, which equals endFrame and sets done, and gotoFrame(9) follows. The
     * next tick finds frame 10 == endFrame, which wraps to startFrame when reversed and otherwise
     * stops the timer. Backward, clip index 4 (frame 5) becomes frame 4, i.e. gotoFrame(3).
     */
    private fun tick(t: RsTimer) {
        if (movieClip.parent == null) {
            severe("MovieClipPlayer.tick(), mc is not added to parent, name=" + movieClip.name + ", uin=" + timer.id)
        }

        val mc = movieClip

        val f = mc.currentFrame
        var frame = f + 1
        var done: Boolean = false
        if (forward) {
            if (frame == endFrame) {
                done = true
                if (reversed) {
                    frame = startFrame
                } else {
                    timer.stop()
                    if (bounce) {
                        frame = startFrame
                    }
                }
            } else {
                frame += 1
                done = frame == endFrame
                if (done && !reversed) timer.stop()
            }
        } else {
            if (frame == startFrame) {
                done = true
                if (reversed) {
                    frame = endFrame - 1
                } else {
                    timer.stop()
                    if (bounce) {
                        frame = endFrame
                    }
                }
            } else {
                frame = f
                done = frame == startFrame
                if (done && !reversed) timer.stop()
            }
        }
        // Keeps the 1-based frame within endFrame before converting it to a clip index.
        if (frame > endFrame) {
            severe("frame > myEndFrame, fixed")
            frame = endFrame
        }
        mc.gotoFrame(frame - 1)
        if (done) {
            notifyFinished()
        }
    }

    private fun notifyFinished() {
        listener?.onFinished(this)
    }

    fun dispose() {
        timer.onTick.removeListener(::tick)
        timer.stop()
        if (!movieClip.isDisposed) {
            movieClip.dispose()
        }
    }

    fun interface FinishListener {
        fun onFinished(player: MovieClipPlayer)
    }
}
