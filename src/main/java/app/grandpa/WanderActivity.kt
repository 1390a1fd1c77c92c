/*
 * Walks grandpa along one of two fixed point routes and plays random mini-scene clips. onPrepare
 * picks the route and either places him on it or sends him out of the house. Until more than 90 of
 * elapsed time has passed, buildSequence queues the route walks and a run of scene clips, with a
 * chance of a sweat clip before and after them. After that it queues the walk home instead. Scene
 * clips play at a speed that updateSpeed derives from the heat level, and doFinish unregisters the
 * event listener.
 */
package app.grandpa

import app.activity.EndTask
import app.actor.Events
import app.command.ArriveTask
import app.command.GoCommand as WalkTask
import app.random.RandomPicker
import app.task.AnimTask

class WanderActivity : TreeActor("grandpa_wander"), Events.EventListener {

    private val sceneClips = arrayOf(
        "mini_scene/forgot_something",
        "mini_scene/it_seemed",
        "mini_scene/look_in_the_sky",
        "mini_scene/scratch_beard",
        "mini_scene/scratch_head",
        "mini_scene/pluck_a_flower",
        "mini_scene/thinkig_like_steve",
        "mini_scene/sweat",

        )
    private val random = RandomPicker(2)
    private var sceneClipSpeed = 1f

    /**
     * Assigned in onPrepare, which must run before buildSequence reads it.
     */
    private lateinit var points: Array<Int>

    override fun buildSequence() {
        // Past 90 of elapsed time, the activity stops wandering and only queues the way home.
        if (getElapsedTime() > 90f) {
            addTask(WalkTask(HOME))
            addTask(ArriveTask())
            addTask(createFinalTask())
            addTask(EndTask())
            return
        }
        points.forEach { addTask(WalkTask(it)) }
        // Sweat is added only in hot weather and when the float draw exceeds 0.7.
        if (getWeather().isHot() && getRandom().nextFloat() > 0.7f) {
            addTask(AnimTask("mini_scene/sweat"))
        }
        val miniScenesCount = getRandom().nextInt(2, 5)
        for (i in 0 until miniScenesCount) {
            // The picked index selects a clip from sceneClips.
            val miniSceneIndex = random.next(7)
            val animName = sceneClips[miniSceneIndex]
            addTask(AnimTask(animName))
        }
        if (getWeather().isHot() && getRandom().nextFloat() > 0.7f) {
            addTask(AnimTask("mini_scene/sweat"))
        }
    }

    override fun getSpeedFor(animType: Int, animName: String): Float {
        // Scene clips play at the heat-dependent sceneClipSpeed, not the default speed.
        if (sceneClips.contains(animName)) {
            return sceneClipSpeed
        }
        return super.getSpeedFor(animType, animName)
    }

    override fun onReady() {
        super.onReady()
    }

    override fun doFinish() {
        super.doFinish()
        // Removes this listener from the event bus so it gets no events after finishing.
        eventBus().removeListener(this)
    }

    override fun onEvent(event: Any) {
        // Any event that is not an Events.Event makes this cast throw ClassCastException.
        handleEvent(event as Events.Event)
    }

    fun handleEvent(e: Events.Event) {

    }

    override fun onPrepare() {
        getSpineActor().defaultScale = 0.65f
        // A coin flip chooses between two fixed routes of node ids.
        points = if (getRandom().nextBoolean()) {
            arrayOf(8, 9, 34, 2, 3, 18)
        } else {
            arrayOf(1, 23, 0, 5)
        }
        val startInPlace = hasFlag(1)
        if (startInPlace) {
            // Flag 1 starts grandpa at a random point of the chosen route instead of leaving the
            // house.
            placeAtPoint(points.random())
        } else {
            addLeaveHouseTasks()
            if (getWeather().isRainy() && !getCharacter().isDressedForWeather()) {
                addTask(TreeActor.DressForWeatherTask())
            }
        }
        super.onPrepare()
    }

    /**
     * Recomputes sceneClipSpeed before the base update; a heat level of 0 gives 0.7, 1 gives 0.5
     * and 0.5 gives 0.6.
     */
    override fun updateSpeed(period: Long) {
        // Interpolates from 0.7 down to 0.5
        sceneClipSpeed = 0.7f + (0.5f - 0.7f) * getWeather().getHeatLevel()
        super.updateSpeed(period)
    }

    override fun resolveWalkAnim(walkAnim: String, isMove: Boolean): String {
        // While moving, a scene clip that is requested as the walk animation is replaced by
        // "rotation/0".
        if (sceneClips.contains(walkAnim) && isMove) {
            return "rotation/0"
        }
        return super.resolveWalkAnim(walkAnim, isMove)
    }

    companion object
}
