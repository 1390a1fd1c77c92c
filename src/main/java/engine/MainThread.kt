/*
 * post runs the block synchronously on the caller's thread before returning.
 */
package engine

/** The engine's main thread; the engine runs on one thread, so a posted block runs at once. */
object mainThread {
    fun post(block: () -> Unit) {
        block()
    }
}
