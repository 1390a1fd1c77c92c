package spine.actor

/**
 * How a clip is played on a track. [alwaysSet] restarts a clip that is already playing; [queue]
 * adds it after the track's current clip; [reverse] plays it backwards.
 */
class AnimationParams(
    val name: String,
    val loop: Boolean = false,
    val mixDuration: Float = 0f,
    val alwaysSet: Boolean = false,
    val timeScale: Float = 1f,
    val queue: Boolean = false,
    val reverse: Boolean = false
) {
    /** The track-settings form of human scripts; [defaultMix] and [additive] are not used by the runtime here. */
    constructor(animation: String, loop: Boolean, queue: Boolean, reverse: Boolean, mix: Float, defaultMix: Float, additive: Boolean) :
        this(animation, loop, mix, queue = queue, reverse = reverse)
}
