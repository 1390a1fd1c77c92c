package engine

import rs.core.event.ValueProperty

/** Engine-wide display settings. */
object Engine {
    /** Screen pixels per world unit. */
    @JvmStatic
    var pixelRatio = 1f

    /** Debug display of actors' pivot points. */
    @JvmStatic
    val showActorPivots = ValueProperty(false)
}
