package spine.actor

/** How a clip is played on a track. [alwaysSet] restarts a clip that is already playing. */
class AnimationParams(
    val name: String,
    val loop: Boolean = false,
    val mixDuration: Float = 0f,
    val alwaysSet: Boolean = false,
    val timeScale: Float = 1f
)
