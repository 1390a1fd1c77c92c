package app.config

import rs.core.MpLogger

/** Build-wide settings. */
object Config {
    /** A debug (developer) build. */
    @JvmStatic
    val DEBUG: Boolean
        get() = MpLogger.rd

    /** The global speed multiplier of walks. */
    @JvmStatic
    fun speedScale(): Float = 1f
}
