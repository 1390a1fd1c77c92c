package app.audio

/** Numbered sound names. */
object StepSoundNames {
    /** [count] names [prefix]+[start] .. [prefix]+(start + count - 1), e.g. "village/grass_step_1". */
    fun load(prefix: String, count: Int, start: Int): Array<String> = Array(count) { "$prefix${start + it}" }
}
