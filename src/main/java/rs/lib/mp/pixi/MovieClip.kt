/*
 * Shows one of a fixed array of subtextures as its texture region. gotoFrame jumps to a frame and
 * stops playback. While playing, each frame update advances currentFrame by one and wraps the
 * index by modulo.
 */
package rs.lib.mp.pixi

/**
 * Movie clip
 */
class MovieClip(subTextures: Array<SubTexture>) : TextureImage(subTextures[0]) {
    /**
     * Must hold at least one entry, since the constructor reads index 0 for the initial texture.
     */
    val frames: Array<SubTexture>
    var currentFrame: Int = 0
        private set
    private val frameStep = 1
    private val looping = true
    private var playing = false

    init {
        this.frames = subTextures
        this.isFrameUpdateEnabled = true
    }

    val frameCount: Int
        get() = frames.size

    fun stop() {
        playing = false
    }

    protected override fun doFrameUpdate() {
        if (!playing) return
        currentFrame += frameStep
        if (!looping && currentFrame >= frames.size) {
            if (currentFrame > frames.size - 1) {
                gotoFrame(frames.size - 1)
            }
            return
        }
        // currentFrame keeps growing and is only mapped here: with 5 frames, currentFrame 7 shows
        // frames[2].
        applyRegion(frames[currentFrame % frames.size])
    }

    fun gotoFrame(frame: Int) {
        playing = false
        currentFrame = frame
        applyRegion(frames[frame % frames.size])
    }
}
