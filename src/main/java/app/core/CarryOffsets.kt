/*
 * Maps a heading in degrees to a unit screen direction and flags the two vertical headings.
 */
package app.core

import app.math.Vector2
import kotlin.math.cos
import kotlin.math.sin

/** Where a carrying hand is, on screen, for a body heading in degrees (0 right, 90 away, 270 toward). */
object CarryOffsets {
    /** The unit view direction of the hand (view y shrinks with depth, as Projector's). */
    fun getOffset(angle: Int): Vector2 {
        val rad = Math.toRadians(angle.toDouble())
        // Sine is negated for view y: 90 gives about (0, -1), 270 about (0, 1), and 0 gives (1,
        // 0).
        return Vector2(cos(rad).toFloat(), -sin(rad).toFloat())
    }

    /**
     * True for 90, 270, 450 and so on; in Kotlin -90 % 180 is -90, so a negative heading never
     * counts as vertical.
     */
    fun isVertical(angle: Int): Boolean = angle % 180 == 90
}
