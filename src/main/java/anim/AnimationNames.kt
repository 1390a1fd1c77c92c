package anim

object AnimationNames {
    /** [prefix] + start, ..., [prefix] + (start + count - 1), e.g. "idle_1".."idle_3". */
    fun sequence(prefix: String, count: Int, start: Int): Array<String> = Array(count) { prefix + (start + it) }
}
