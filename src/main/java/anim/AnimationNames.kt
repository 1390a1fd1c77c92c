/*
 * Builds numbered clip names; a count of zero gives an empty array.
 */
package anim

object AnimationNames {
    /** [count] numbered names from [start]: ("idle_", 3, 1) gives idle_1, idle_2, idle_3. */
    fun sequence(prefix: String, count: Int, start: Int): Array<String> = Array(count) { "$prefix${start + it}" }
}
