package angles

import kotlin.math.PI

/** Heading angles (0, 45 ... 315 degrees) and their clip names. */
object DirectionAngles {
    /** "0", "45", "90", "from_45", "from_90"; 135 shares "45" and 315 "from_45" (mirrored). */
    @JvmStatic
    fun getName(angle: Int): String = getNameAndDirection(angle).first

    /** The clip name and the facing (1 = left, 2 = right) that shows the heading. */
    @JvmStatic
    fun getNameAndDirection(angle: Int): Pair<String, Int> = when ((angle % 360 + 360) % 360) {
        0 -> Pair("0", 2)
        45 -> Pair("45", 2)
        90 -> Pair("90", 2)
        135 -> Pair("45", 1)
        180 -> Pair("0", 1)
        225 -> Pair("from_45", 1)
        270 -> Pair("from_90", 2)
        315 -> Pair("from_45", 2)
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
        return (degrees * PI / 180).toFloat()
    }
}
