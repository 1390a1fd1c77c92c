package script

import app.actor.LevelId

/** A walkable level of the village: its depth and its x range. */
class Level(private val id: LevelId, val z: Float, val xMin: Float, val xMax: Float, val restX: Float = Float.NaN) {
    fun id(): LevelId = id

    object Id {
        fun undefined(): LevelId = LevelId("undefined")
    }
}
