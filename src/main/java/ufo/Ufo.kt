package ufo

import app.actor.LevelId
import app.creature.Creature
import yo.lib.mp.gl.landscape.arena.Arena

/** The UFO that visits the village now and then ([appearanceRate]) and may take a creature. */
class Ufo(arena: Arena) : Creature(arena) {
    private var activity: String? = null
    private var levelId = LevelId("sky")
    var appearanceRate = 1f

    init {
        name = "ufo"
        baseName = "ufo"
        skeletonName = "ufo.skel"
    }

    fun appearanceRate(): Float = appearanceRate

    /** On a visit. */
    fun isBusy(): Boolean = activity != null

    fun setActivity(value: String?) {
        activity = value
    }

    override fun levelId(): LevelId = levelId

    fun setLevelId(value: LevelId) {
        levelId = value
    }

    /** Stops its script; the handle is done once it has. */
    fun stopCurrentScript(): () -> Boolean {
        stopScripts()
        return { script?.isRunning != true }
    }
}
