/*
 * Encodes facing as the ints 1 and 2 and converts between facings, signs, names, x components and
 * mirrored headings.
 */
package app.math

import random.Randoms

/** Facing helpers: 1 = left (mirrored), 2 = right. */
object Direction {
    const val LEFT = 1
    const val RIGHT = 2

    /**
     * Any value other than 1, including 0, flips to left.
     */
    @JvmStatic
    fun flip(direction: Int): Int = if (direction == LEFT) RIGHT else LEFT

    /** -1 for left, +1 for right. */
    @JvmStatic
    fun sign(direction: Int): Float = if (direction == LEFT) -1f else 1f

    /** "left" for 1, "right" for 2. */
    fun angleName(direction: Int): String = if (direction == LEFT) "left" else "right"

    /** The facing of an x component: right for x >= 0. */
    @JvmStatic
    fun fromX(x: Float): Int = if (x < 0f) LEFT else RIGHT

    /**
     * Picks left or right with even odds from the shared random source.
     */
    @JvmStatic
    fun random(): Int = if (Randoms.random.nextBoolean()) LEFT else RIGHT

    /** A heading in degrees seen mirrored (left for right): 0 and 180, 45 and 135, 225 and 315 swap. */
    @JvmStatic
    fun mirror(angle: Int): Int = (540 - angle) % 360
}
