/*
 * Names the eight compass headings and converts degrees or a facing to the nearest one.
 */
package app.actor

import app.math.Direction
import kotlin.math.roundToInt

/** The 8 compass headings in degrees: 0 = right, 90 = away from the camera, 180 = left, 270 = toward it. */
enum class Angle8(val degrees: Int) {
    A0(0), A45(45), A90(90), A135(135), A180(180), A225(225), A270(270), A315(315);

    override fun toString(): String = degrees.toString()

    /**
     * fromDegrees rounds to the nearest multiple of 45 and wraps. -100 gives -2, then 6, so A270;
     * 359 gives 8, then 0, so A0.
     */
    companion object {
        /** The nearest heading; degrees as from atan2 (-180..180) or 0..360. */
        @JvmStatic
        fun fromDegrees(degrees: Float): Angle8 = values()[(((degrees / 45f).roundToInt() % 8) + 8) % 8]

        /** The horizontal heading of a facing (1 = left). */
        @JvmStatic
        fun fromDirection(direction: Int): Angle8 = if (direction == Direction.LEFT) A180 else A0

        // True for A0 and A180; the diagonals are neither horizontal nor vertical.
        @JvmStatic
        fun isHorizontal(a: Angle8): Boolean = a.degrees % 180 == 0

        @JvmStatic
        fun isVertical(a: Angle8): Boolean = a.degrees % 180 == 90
    }
}
