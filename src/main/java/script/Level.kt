/*
 * Describes a level by its spot type, depth z and walkable x range. restX is NaN when not given.
 */
package script

import spots.Spot

/** A walkable level of the village: its depth and its x range. */
class Level(private val id: Spot.Type, val z: Float, val xMin: Float, val xMax: Float, val restX: Float = Float.NaN) {
    fun id(): Spot.Type = id

    object Id {
        fun undefined(): Spot.Type = Spot.Type.UNDEFINED
    }
}
