/*
 * Each call returns the clock's current time, so two calls in the same clock tick give the same
 * seed.
 */
package app.direction

import util.Clock

/** The seed of per-actor random choices: the clock's time when asked. */
object Seeds {
    fun getCurrent(): Long = Clock.now()
}
