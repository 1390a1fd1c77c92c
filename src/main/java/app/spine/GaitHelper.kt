/*
 * Maps angles to the eight 45-degree walk headings and classifies headings as sideways or
 * straight.
 */
package app.spine

import angles.DirectionAngles
import kotlin.math.roundToInt

/** Walk headings in degrees (0, 45 ... 315) and their clip suffixes. */
object GaitHelper {
    /**
     * Rounds to the nearest multiple of 45 and wraps it into 0 to 315. -50 becomes -45 and then
     * 315; 370 becomes 360 and then 0.
     */
    @JvmStatic
    fun directionIndexFor(degrees: Float): Int = ((((degrees / 45f).roundToInt() * 45) % 360) + 360) % 360

    @JvmStatic
    fun gaitNameFor(direction: Int): String = DirectionAngles.getName(direction)

    /** Left and right: moved along the ground's x. */
    @JvmStatic
    fun isGroundGait(direction: Int): Boolean = direction % 180 == 0

    /** Straight away or toward the camera: x gives no facing, the current one is kept. */
    @JvmStatic
    fun isStandingGait(direction: Int): Boolean = direction % 180 == 90
}
