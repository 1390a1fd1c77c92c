/*
 * A cat's script pins its cat at start and reaches the village arena, the second cat and the level
 * table through it. When the queue runs empty, refill first lets onSetupPose queue the next pose.
 * If the queue is still empty and not paused, it then calls onIdleTick, and it reports whether
 * anything is queued. addCommand appends commands and pushCommand puts them in front; each
 * callback runs as its own queued step after the task it follows.
 */
package app.demo.cat

import spots.Spot
import app.scripting.Script
import app.task.Task
import app.winter.actions.VillageArena
import flow.ScriptTask
import level.VillageLevel
import rs.core.MpLogger
import script.ActivityBoard
import script.Target
import walk.TargetScript

/**
 * A cat's behaviour, run pose after pose: whenever its queue runs empty it sets up the next pose
 * ([onSetupPose]); a pose that queues nothing is an idle tick ([onIdleTick]). Sub-scripts run
 * inside it on the same cat.
 */
abstract class CatScript(name: String) : Script(name) {
    /**
     * Null until setActor or doStart sets it; until then, the script's actor is cast to Cat.
     */
    private var cat: Cat? = null
    private var idle = true
    private val commands = CommandProcessor()

    /** The queue as the cat's command stack; pausing holds back idle ticks. */
    inner class CommandProcessor {
        var isPaused = false
            private set
        var isProcessing = true
            private set

        fun isEmpty(): Boolean = tasks().isEmpty()

        // Returns a copy, so later changes to the queue do not show in the returned list.
        fun commands(): List<Task> = tasks().toList()

        fun setPaused(value: Boolean) {
            isPaused = value
        }

        fun setProcessing(value: Boolean) {
            isProcessing = value
        }
    }

    /** Counts as the cat's idle behaviour. */
    fun setIdle(value: Boolean) {
        idle = value
    }

    fun setActor(value: Cat) {
        cat = value
    }

    fun scriptActor(): Cat = cat ?: actor() as Cat

    val directionActor: Cat
        get() = scriptActor()

    override val owner: Cat
        get() = scriptActor()

    val actor: Cat
        get() = scriptActor()

    fun arena(): VillageArena = scriptActor().arena as VillageArena

    fun landscape(): VillageArena = arena()

    fun activityBoard(): ActivityBoard = arena().activityBoard()

    fun season(): String = scriptActor().context.season.id

    fun isLogging(): Boolean = MpLogger.rd

    fun levelInfo(): VillageLevel = VillageLevel

    fun currentLevelId(): Spot.Type = scriptActor().levelId()

    /** Both cats within [distance] of each other. */
    fun isNearEnough(distance: Int): Boolean = Math.abs(scriptActor().worldX - arena().secondCat().worldX) <= distance

    /** Holds the cat where it is for an activity. */
    fun lockActor() = scriptActor().stopMoving()

    fun addActorToStage() = arena().addActor(scriptActor())

    /** A spot to rest at on the cat's level, if the level has one. */
    fun findRestTarget(): Target? {
        val level = VillageLevel.level(currentLevelId())
        // A NaN restX marks a level without a rest spot.
        if (level.restX.isNaN()) return null
        return object : Target(level.id()) {
            override fun createStep(): Task = app.task.AnimTask("idle/default")
        }.also { it.setX(level.restX) }
    }

    fun commandProcessor(): CommandProcessor = commands

    /** Puts [task] before everything queued. */
    fun pushCommand(task: Task) {
        tasks().add(0, task)
    }

    fun startScript(script: Script) {
        addCommand(ScriptTask(script))
    }

    fun launch(script: Script) = startScript(script)

    /** Runs [script], then calls [then] with its task. */
    fun startScriptThen(script: Script, then: (Task) -> Unit) {
        val task = ScriptTask(script)
        addCommand(task)
        // The callback is its own step after the script task, so it runs once the queue has moved
        // past that task.
        addStep { then(task) }
    }

    /** Walks to [levelId] facing [direction], then calls [then]. */
    fun walkToLevel(levelId: Spot.Type, direction: Int, then: () -> Unit) {
        val target = object : Target(levelId) {
            // The turn is the step at the target, so the facing is set on arrival.
            override fun createStep(): Task = TurnTask(direction)
        }
        startScript(TargetScript(target))
        // then is queued behind the walk script's task.
        addStep { then() }
    }

    open fun onSetupPose() {}

    open fun onIdleTick(): Boolean = false

    open fun subscribeEvents() {}

    open fun unsubscribeEvents() {}

    override fun doStart() {
        // From here on, scriptActor returns the stored cat.
        cat = scriptActor()
        subscribeEvents()
    }

    override fun refill(): Boolean {
        onSetupPose()
        // The result of onIdleTick is ignored and the queue decides. A pose that queues two tasks
        // returns true; a pose that queues none while paused returns false.
        if (tasks().isEmpty() && !commands.isPaused) onIdleTick()
        return tasks().isNotEmpty()
    }

    override fun doFinish() = unsubscribeEvents()
}
