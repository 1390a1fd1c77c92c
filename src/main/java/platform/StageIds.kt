/*
 * The id belongs to the calling thread, so a call from another thread gives a different key.
 */
package platform

/** The key under which the current stage is registered: the current thread (its GL thread). */
object StageIds {
    fun id(): Long = Thread.currentThread().id
}
