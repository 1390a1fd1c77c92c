/*
 * Maps a heading in degrees to the clip name and facing that show it, and to the rotation in
 * radians that turns the base vector of that clip's class onto the heading. Both lookups first
 * bring the angle into 0..359 the same way, so negative or wrapped angles pick the same case.
 */
package angles

import app.math.Direction
import kotlin.math.PI

/** Heading angles (0, 45 ... 315 degrees) and their clip names. */
object DirectionAngles {
    /** "0", "45", "90", "from_45", "from_90"; 135 shares "45" and 315 "from_45" (mirrored). */
    @JvmStatic
    fun getName(angle: Int): String = getNameAndDirection(angle).first

    /** The clip name and the facing (1 = left, 2 = right) that shows the heading. */
    @JvmStatic
    fun getNameAndDirection(angle: Int): Pair<String, Int> = when ((angle % 360 + 360) % 360) {
        // The angle is first brought into 0..359, so -45 gives 315 and 405 gives 45. Any value
        // that is not a multiple of 45 reaches else and throws.
        0 -> Pair("0", Direction.RIGHT)
        45 -> Pair("45", Direction.RIGHT)
        90 -> Pair("90", Direction.RIGHT)
        135 -> Pair("45", Direction.LEFT)
        180 -> Pair("0", Direction.LEFT)
        225 -> Pair("from_45", Direction.LEFT)
        270 -> Pair("from_90", Direction.RIGHT)
        315 -> Pair("from_45", Direction.RIGHT)
        else -> throw IllegalArgumentException("Not a heading: $angle")
    }

    /** Radians turning the base vector of the heading's class onto it. */
    @JvmStatic
    fun getRotation(angle: Int): Float {
        val degrees = when ((angle % 360 + 360) % 360) {
            135 -> 90
            180, 225, 270 -> 180
            315 -> 270
            else -> 0
        }
        // For example, 135 maps to 90 degrees, about 1.5708 radians. Angles outside the listed
        // cases, including non-multiples of 45, get 0.
        return (degrees * PI / 180).toFloat()
    }
}
