/*
 * The cat keeps its level, current activity and movement state itself. Scripts set the activity
 * string, and any value but "idle" makes it busy. enterLevel puts it on stage and snaps it to its
 * level's depth and x range. keepMoving plays a move clip and subscribes moveTick to the renderer
 * ticker, which advances worldX every frame until stopMoving unsubscribes it; dispose also calls
 * stopMoving. The abducted flag is an AtomicBoolean shared with whoever holds abducted().
 */
package app.demo.cat

import spots.Spot
import app.creature.Creature
import app.math.Direction
import level.VillageLevel
import script.Level
import walk.Pose
import yo.lib.mp.gl.landscape.arena.Arena
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The village cat: lives on the village levels (bench, tree, backyard), plays one activity at a
 * time (idle when none), and can be taken by the UFO.
 */
class Cat(arena: Arena) : Creature(arena) {
    private var levelId: Spot.Type = Level.Id.undefined()
    private var activity: String = IDLE
    private val abducted = AtomicBoolean(false)
    private var animationName = "walk"
    private var autoAnimation = true
    private var pose = Pose.STAND
    private var moving = false
    /**
     * Kept in one field so that the same listener object is added in keepMoving and removed in
     * stopMoving.
     */
    private val moveTick: (Long) -> Unit = ::moveOn

    init {
        name = "cat"
        baseName = "cat"
        skeletonName = "cat.skel"
    }

    override fun levelId(): Spot.Type = levelId

    fun setLevelId(value: Spot.Type) {
        levelId = value
    }

    /** On its level's depth, its x kept within the level. */
    fun placeOnLevel() {
        val level = VillageLevel.level(levelId)
        worldZ = level.z
        // With a range of 0..400, x = 450 becomes 400; coerceIn throws IllegalArgumentException if
        // xMin exceeds xMax.
        worldX = worldX.coerceIn(level.xMin, level.xMax)
    }

    /** Shown on its level. */
    fun enterLevel() {
        if (!isOnStage()) arena.addActor(this)
        placeOnLevel()
        isVisible = true
    }

    fun isTraced(): Boolean = isDebugLogging

    fun setActivity(value: String) {
        activity = value
    }

    fun currentActivity(): String = activity

    fun idleActivity(): String = IDLE

    /** Busy while it plays an activity. */
    fun isBusy(): Boolean = activity != IDLE

    fun cancelScript() = stopScripts()

    /** Stops its script; the handle is done once it has. */
    fun stopCurrentScript(): () -> Boolean {
        stopScripts()
        // The returned check can be polled until the script is gone or has stopped running.
        return { script == null || script?.isRunning != true }
    }

    fun setSkin(name: String) {
        skinOverride = name
    }

    fun setPose(value: Pose) {
        pose = value
        // The pose is stored even when the skeleton is not loaded, but the clip is not played in
        // that case.
        if (isLoaded) playAnimation(0, value.animation, loop = true)
    }

    fun clearTrack() = clearTracks()

    /** Drops the commands it was given: its script's queue. */
    fun resetCommands() {
        script?.tasks()?.clear()
    }

    fun abducted(): AtomicBoolean = abducted

    fun setAbducted(value: Boolean) = abducted.set(value)

    /** Plays its clips at [value] times their speed; NaN is the normal speed. */
    fun setTimeScale(value: Float) {
        // Only the clip on track 0 is rescaled, and nothing happens when that track is empty.
        spineObject.state.getCurrent(0)?.timeScale = if (value.isNaN()) 1f else value
    }

    /** The clip it moves with. */
    fun setAnimationName(value: String) {
        animationName = value
    }

    fun setAutoAnimation(value: Boolean) {
        autoAnimation = value
    }

    val directionSign: Float
        get() = Direction.sign(direction)

    /** Moves on along its facing at its speed, with its move clip, until [stopMoving]. */
    fun keepMoving() {
        // Without this guard, repeated calls would add moveTick to the ticker twice and double the
        // speed.
        if (moving) return
        moving = true
        if (isLoaded) playAnimation(0, if (autoAnimation) toGaitAnimation("default") else animationName, loop = true)
        landscape.renderer.ticker.onTick.add(moveTick)
    }

    fun stopMoving() {
        if (!moving) return
        moving = false
        landscape.renderer.ticker.onTick.remove(moveTick)
    }

    private fun moveOn(deltaMs: Long) {
        // The speed is per second, scaled by frame time: a base speed of 50 and a 20 ms frame move
        // the cat 1 unit along the sign. The speed follows animationName, not the clip that is
        // actually playing.
        worldX += directionSign * (if (animationName == "run") runSpeed else baseSpeed) * deltaMs / 1000f
    }

    override fun dispose() {
        stopMoving()
        super.dispose()
    }

    companion object {
        const val IDLE = "idle"
    }
}
