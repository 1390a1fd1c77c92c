/*
 * Sets grandpa's names, speeds, skins and walk gait, and answers the hooks the human base asks
 * for: the walk sequence and values, the default skin by season, the script settings and the carry
 * offsets. canRun holds when no script is running or only an IdleAnimActivity is. canHandleRequest
 * uses it to accept the one sugar request and record it as the activity he is heading to.
 */
package app.grandpa

import app.village.human.HumanActor
import app.village.human.ScriptHuman
import yo.lib.mp.gl.landscape.arena.Arena

/** Grandpa: the village's human, in the "grandpa" pack; his activities are [TreeActor]s. */
class Grandpa(arena: Arena) : HumanActor(arena) {
    init {
        name = "grandpa"
        baseName = "grandpa"
        skeletonName = "grandpa.skel"
        walkSpeed = 50f
        runSpeed = 100f
        movementSpeed = 50f
        customSkinNames = arrayOf("summer", "winter")
        walkGait = WalkLoopTask("walk")
    }

    override fun getWalkSequence(): List<String> = listOf("summer", "winter", "raincoat")

    override fun getWalkStartValue(): Float = 0.6f

    override fun getWalkEndStart(): Float = 0.2f

    override fun getWalkEndEnd(): Float = 0.9f

    /**
     * Any season id other than "winter" gets the summer skin.
     */
    override fun getDefaultSkin(): String = if (context.season.id == "winter") "winter" else "summer"

    override fun createScriptSettings(): ScriptHuman.Settings = ScriptHuman.Settings(mapOf("head" to 0.1f), 0.2f)

    /** The hand offset (x, y) for carry type [index]. */
    override fun getCarryOffset(index: Int): Pair<Float, Float> = if (index == 3) 0f to -80f else 22f to -70f

    /** He is free to run the action [name] now: no script of his is running but his idle (the coffee). */
    fun canRun(name: String): Boolean = script?.isRunning != true || script is IdleAnimActivity

    /** He takes the sugar request when he can run it: it is the activity he is going to. */
    override fun canHandleRequest(request: String): Boolean {
        // For example, "grandpa_sugar" is accepted while an IdleAnimActivity runs; any other
        // request id is refused before canRun is asked.
        if (request != "grandpa_sugar" || !canRun(request)) return false
        goingActivityId = request
        return true
    }

    /**
     * Any custom skin counts, not only the raincoat.
     */
    fun isDressedForWeather(): Boolean = customSkinName != null

    /** Wears the raincoat over the season's clothes. */
    fun dressForWeather() {
        customSkinName = "raincoat"
        refreshSkin()
    }
}
