/*
 * Maps body sides 1 and 2 to array indices 0 and 1, to curve keys and to facings, using
 * Direction's numbering.
 */
package app.motion

import app.math.Direction

/** Body sides and legs: 1 = left, 2 = right, 0 = undefined. */
object Side {
    @JvmStatic
    fun isDefined(side: Int): Boolean = side == 1 || side == 2

    /**
     * Side 1 gives index 0 and side 2 gives index 1; an undefined 0 gives -1.
     */
    @JvmStatic
    fun indexOf(side: Int): Int = side - 1

    @JvmStatic
    fun fromIndex(index: Int): Int = index + 1

    /** The curve key of a leg. */
    @JvmStatic
    fun of(side: Int): String = if (side == 1) "left" else "right"

    /** The leg that leads when nothing else says. */
    @JvmStatic
    fun defaultValue(): Int = 2

    /** The facing of an x offset. */
    @JvmStatic
    fun fromX(x: Float): Int = Direction.fromX(x)
}
