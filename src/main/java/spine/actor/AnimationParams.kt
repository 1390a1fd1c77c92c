package spine.actor

/**
 * How a clip is played on a track. [alwaysSet] restarts a clip that is already playing; an
 * [isOverlay] clip plays over the base track; [holdPrevious] keeps the previous pose under the mix.
 */
class AnimationParams(
    val name: String,
    val loop: Boolean = false,
    val mixDuration: Float = 0f,
    val alwaysSet: Boolean = false,
    val timeScale: Float = 1f
) {
    var isOverlay = false
        private set
    var holdPrevious = false
        private set

    constructor(name: String, loop: Boolean, isOverlay: Boolean, holdPrevious: Boolean = false, delay: Float = 0f, mixDuration: Float = 0f) :
        this(name, loop, mixDuration) {
        this.isOverlay = isOverlay
        this.holdPrevious = holdPrevious
    }
}
