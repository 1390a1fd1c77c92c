/*
 * Wraps an optional clip descriptor that carries one vertical-motion flag; the descriptor may be
 * null.
 */
package app.motion

/** An actor's walk cycle and what its clips allow. */
class WalkCycle(private val descriptor: Descriptor?) {
    fun descriptor(): Descriptor? = descriptor

    class Descriptor(private val vertical: Boolean) {
        fun allowsVertical(): Boolean = vertical
    }
}
