/*
 * Holds one play request for TrackController; the three constructors fill different subsets, and
 * isOverlay and holdPrevious can be set only through the second, which leaves timeScale at 1 and
 * alwaysSet, queue and reverse false.
 */
package spine.actor

/**
 * How a clip is played on a track. [alwaysSet] restarts a clip that is already playing; [queue]
 * adds it after the track's current clip; [reverse] plays it backwards; an [isOverlay] clip plays
 * over the base track; [holdPrevious] keeps the previous pose under the mix.
 */
class AnimationParams @JvmOverloads constructor(
    val name: String,
    val loop: Boolean = false,
    val mixDuration: Float = 0f,
    val alwaysSet: Boolean = false,
    val timeScale: Float = 1f,
    val queue: Boolean = false,
    val reverse: Boolean = false
) {
    /**
     * Stays false unless the overlay constructor set it.
     */
    var isOverlay = false
        private set
    var holdPrevious = false
        private set

    constructor(name: String, loop: Boolean, isOverlay: Boolean, holdPrevious: Boolean = false, delay: Float = 0f, mixDuration: Float = 0f) :
        this(name, loop, mixDuration) {
        this.isOverlay = isOverlay
        this.holdPrevious = holdPrevious
    }

    /** The track-settings form of human scripts; [defaultMix] and [additive] are not used by the runtime here. */
    constructor(animation: String, loop: Boolean, queue: Boolean, reverse: Boolean, mix: Float, defaultMix: Float, additive: Boolean) :
        this(animation, loop, mix, queue = queue, reverse = reverse)
}
