/*
 * A single query: whether the human is walking right now.
 */
package app.village.human

/** Tells a human whether it walks. */
interface WalkStateSource {
    fun isWalking(): Boolean
}
