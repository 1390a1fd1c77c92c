package motion

/** The clip [anim] that takes an actor from one gait to another over [distance]. */
class GaitTransition(val distance: Float, val anim: String)
