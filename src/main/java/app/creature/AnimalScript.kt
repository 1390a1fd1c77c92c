/*
 * An animal's script. Its actor is the one given to setActor, or else the script's own actor; the
 * helpers reach the village arena, spot layout and activity board through that actor. Steps go
 * onto the script's task queue: walkToFacing queues a MoveScript and then a one-shot step that
 * records the spot, sets the facing and calls back. An emptied queue calls updateBehavior. stop
 * clears the queue, and a script that is not interruptible hands the decision to onStop.
 */
package app.creature

import animal.AnimalActor
import app.command.MoveScript
import app.scripting.Script
import app.task.Task
import app.winter.actions.VillageArena
import flow.ScriptTask
import script.ActivityBoard
import script.ActivityResponse
import spine.actor.TrackController
import spots.Spot
import spots.SpotLayout
import kotlin.reflect.KClass

/**
 * An animal's behaviour script: whenever its steps run out it asks [updateBehavior] for more
 * (none: the script ends); activity requests reach [filterActivity]. A script that is not
 * interruptible is not ended by [stop]: [onStop] picks what comes next.
 */
open class AnimalScript(name: String = "") : CreatureScript(name) {
    private var animal: AnimalActor? = null
    private var interruptible = true

    val actor: AnimalActor
        get() = actor()

    val trackController: TrackController
        get() = animationState()

    val commandQueue = CommandQueue()

    /**
     * A stored animal is used first; otherwise the base actor is cast, which throws
     * ClassCastException if it is not an AnimalActor.
     */
    override fun actor(): AnimalActor = (animal ?: super.actor()) as AnimalActor

    fun setActor(actor: AnimalActor) {
        animal = actor
    }

    fun setInterruptible(value: Boolean) {
        interruptible = value
    }

    fun host(): AnimalActor = actor()

    fun landscape(): VillageArena = actor().arena as VillageArena

    fun context(): VillageArena = landscape()

    fun events(): ActivityBoard = landscape().activityBoard()

    fun season(): String = actor().context.season.id

    open fun isLogging(): Boolean = false

    fun spotLayout(): SpotLayout = actor().arena.levels

    fun spotType(): Spot.Type = actor().spotKind()

    /**
     * Falls back to the animal's current x when the layout has no spot of its type.
     */
    fun spotX(): Float = spotLayout().find(spotType())?.x ?: actor().worldX

    /** The spot after the animal's own, left to right, round again. */
    fun nextSpot(): Spot {
        val spots = spotLayout().spots()
        // indexOfFirst gives -1 when the animal's own spot is missing, so the result is then the
        // first spot. With three spots and its own at index 2, (2 + 1) % 3 picks index 0. An empty
        // layout throws ArithmeticException.
        return spots[(spots.indexOfFirst { it.type == spotType() } + 1) % spots.size]
    }

    fun walkDirection(): Int = actor().direction

    fun isLeaving(): Boolean = actor().exitingActivity

    fun attachToStage() = actor().arena.addActor(actor())

    fun runTask(task: Task) {
        tasks().add(task)
    }

    fun runScript(script: Script) = runTask(ScriptTask(script))

    fun runScriptThen(script: Script, callback: (ScriptTask) -> Unit) = runTask(ScriptTask(script).also { it.onEnd = callback })

    /**
     * The block runs when the queue reaches this task, after everything queued before it, and the
     * task finishes in the same call.
     */
    fun doAfter(block: () -> Unit) = runTask(object : Task() {
        override fun onStart() {
            block()
            finish()
        }
    })

    fun goTo(spot: Spot.Type) = walkToFacing(spot, 0) {}

    fun walkTo(spot: Spot.Type, then: () -> Unit) = walkToFacing(spot, 0, then)

    /** Walks to [spot], takes it as its spot, faces [direction] (0: as it came) and calls [then]. */
    fun walkToFacing(spot: Spot.Type, direction: Int, then: () -> Unit) {
        val target = spotLayout().find(spot)
        // When the layout has no such spot, no move is queued, but the step below still takes the
        // spot and calls then.
        if (target != null) runTask(MoveScript(target.x))
        doAfter {
            actor().setSpot(spot)
            // Zero keeps the facing that the walk left.
            if (direction != 0) actor().direction = direction
            then()
        }
    }

    /** Drops what runs and what is queued. */
    fun interrupt() {
        (currentTask() as? ScriptTask)?.script?.cancel()
        clearTasks()
    }

    fun stop() {
        interrupt()
        // Short-circuit: an interruptible script is cancelled without asking onStop. Otherwise
        // onStop runs, and only a false return, which is the default, cancels the script.
        if (interruptible || !onStop()) cancel()
    }

    fun handleRequest(activityId: String): ActivityResponse = filterActivity(activityId)

    open fun onStop(): Boolean = false

    open fun updateBehavior() {}

    open fun filterActivity(activityId: String): ActivityResponse = ActivityResponse.PASS

    open fun subscribeEvents() {}

    open fun unsubscribeEvents() {}

    override fun doStart() = subscribeEvents()

    override fun doFinish() {
        unsubscribeEvents()
        // Events are unsubscribed before the actor is told that the script has finished.
        actor().doScriptFinish(this)
    }

    override fun onQueueEmpty() = updateBehavior()

    inner class CommandQueue {
        val current: Task?
            get() = currentTask()

        fun find(type: KClass<out Task>): Task? = tasks().firstOrNull { type.isInstance(it) }
    }
}
