/*
 * Runs an actor's behaviour from a first-in, first-out task queue, and offers actor accessors that
 * tasks reach through their owner. start binds the actor and callback. update then takes tasks one
 * at a time. A task that finishes inside onStart lets the next one start in the same call, while
 * one that finishes in onUpdate ends that call. When the queue is empty, onQueueEmpty and refill
 * let subclasses queue more; otherwise end clears isRunning, then calls doFinish and the callback.
 * cancel ends the script the same way.
 */
package app.scripting

import app.core.ArenaActor
import app.math.Direction
import app.math.Vector2
import app.path.LocationGraph
import app.task.AnimTask
import app.task.Task
import app.config.Config
import rs.lib.mp.spine.SpineObject
import spine.actor.AnimationParams
import spine.actor.TrackController

/**
 * Runs an actor's behaviour: a queue of [Task]s, one at a time. A task starts when it comes to
 * the head of the queue (a task that finishes in onStart lets the next start in the same
 * update), then gets [update]'s dt each frame until it finishes. The script finishes when the
 * queue is empty, and tells its callback.
 */
open class Script(val name: String = "") {
    /**
     * Set by start or attachTo; actor() throws IllegalStateException while it is null.
     */
    private var actor: ArenaActor? = null
    private val queue = ArrayList<Task>()
    private val flags = HashSet<Int>()
    /**
     * Null between tasks; update takes the next one from the queue's head when it is.
     */
    private var current: Task? = null
    private var busy = false
    private var callback: ((Script) -> Unit)? = null
    /**
     * Created by the first animationState call and then reused, so clipParams applies to that one
     * controller.
     */
    private var trackController: TrackController? = null
    var isRunning = false
        private set

    /** The path node the script is run at, if any, and its arguments. */
    var node: app.activity.Node? = null
    var args: Any? = null

    fun scriptId(): String = name

    open fun actor(): ArenaActor = checkNotNull(actor) { "Script $name has no actor" }

    /** The task running now, if any. */
    fun currentTask(): Task? = current

    /** Drops the running and the queued tasks; the script goes on with what is queued next. */
    fun clearTasks() {
        // Unlike cancel, the current task is not flagged and the script keeps running; the next
        // update finds the queue empty and calls onQueueEmpty.
        queue.clear()
        current = null
    }

    fun spineActor(): ArenaActor = actor()

    fun displayActor(): ArenaActor = actor()

    val landscape get() = actor().landscape

    fun tasks(): MutableList<Task> = queue

    fun nodes(): LocationGraph = actor().arena.locations

    fun options(): MutableSet<Int> = flags

    fun sound() = actor().soundPlayer

    fun motion() = actor().motion

    fun skeleton(): SpineObject = actor().spineObject

    fun animationState(): TrackController = trackController ?: TrackController(actor(), ::clipParams).also { trackController = it }

    /** The clip that [animationState] plays on [track] when [params] are asked for. */
    protected open fun clipParams(track: Int, params: AnimationParams): AnimationParams = params

    fun renderer() = actor().landscape.renderer

    /** The actor's world x/z. */
    fun position(): Vector2 = actor().worldPositionXZ

    /** The vector from [from] to [to]. */
    fun delta(from: Vector2, to: Vector2): Vector2 = to.sub(from)

    fun facing(): Int = actor().direction

    fun toViewSpace(p: Vector2): Vector2 = actor().requireProjector().project(p)

    fun speedFactor(): Float = Config.speedScale()

    /** The share of walk speed that goes sideways to the way. */
    open fun walkSpeedScale(): Float = 0f

    open fun isRunEnabled(): Boolean = true

    /** The object the script's activity is about, if any. */
    open fun target(): Any? = null

    fun setBusy(value: Boolean) {
        busy = value
    }

    fun isBusy(): Boolean = busy

    /**
     * True only while a TurnTask is the current task.
     */
    fun isTurning(): Boolean = current is TurnTask

    fun releaseNode(id: Int) {
        // Clears the reservation no matter who holds it.
        nodes().node(id).reservedBy = null
    }

    /** The actor reached the exit it was walking to. */
    open fun handleExit() {}

    /** Applies the pose of newly set tracks now. */
    fun markDirty(value: Boolean) {
        // update(0f) poses the skeleton without advancing time.
        if (value) skeleton().update(0f)
    }

    /** The walk clip for a way at [arcDegrees] off the horizontal, seen from behind or in front; null if the skeleton has none. */
    fun directionAnimName(arcDegrees: Float, isBackView: Boolean): String? {
        // Buckets the angle: under 22.5 degrees gives suffix 0, under 67.5 gives 45 and anything
        // more gives 90. The front view adds "from_", so 50 degrees seen from the front gives
        // from_45. A name is returned only if the skeleton has that clip.
        val actor = actor()
        if (!actor.hasFortyFiveAnim) return null
        val suffix = when {
            arcDegrees < 22.5f -> "0"
            arcDegrees < 67.5f -> if (isBackView) "45" else "from_45"
            else -> if (isBackView) "90" else "from_90"
        }
        val name = actor.toGaitAnimation(suffix)
        return if (actor.spineObject.state.hasAnimation(name)) name else null
    }

    fun start(actor: ArenaActor, callback: ((Script) -> Unit)? = null) {
        // A second start while running throws. A script that has ended or been cancelled can be
        // started again, and this resets isCancelled.
        check(!isRunning) { "Script $name is running" }
        this.actor = actor
        this.callback = callback
        isRunning = true
        isCancelled = false
        doStart()
    }

    /** Ended by [cancel] rather than by running out of work. */
    var isCancelled = false
        private set

    /** Gives the script its actor before it starts. */
    fun attachTo(actor: ArenaActor) {
        this.actor = actor
    }

    /** Ends the script now. */
    open fun finish() = cancel()

    fun cancel() {
        // Does nothing when the script is not running, so calling it twice is harmless.
        if (!isRunning) return
        isCancelled = true
        // The current task only gets its cancelled flag; it is not updated again.
        current?.cancel()
        queue.clear()
        current = null
        end()
    }

    fun update(dt: Float) {
        // The loop goes on only after a task finishes inside its own onStart. Two queued step
        // tasks therefore both run in one update, and the script ends in that same call if nothing
        // refills the queue.
        while (isRunning) {
            var task = current
            val started = task == null
            if (task == null) {
                // onQueueEmpty may queue tasks or cancel; the isRunning check that follows catches
                // a cancel or finish made there.
                if (queue.isEmpty()) onQueueEmpty()
                if (!isRunning) return
                if (queue.isEmpty()) {
                    // If refill returns true the script keeps running, and what refill queued
                    // starts on the next update.
                    if (!refill()) end()
                    return
                }
                task = queue.removeAt(0)
                current = task
                task.start(this)
            } else {
                // A task that finishes here ends the call, so the next task starts on the
                // following update.
                task.onUpdate(dt)
            }
            if (!task.isFinished) return
            // The task's onStart or onUpdate may have cleared current through clearTasks or
            // cancel, so it is reset only if it still points to this task.
            if (current === task) current = null
            if (!started) return
        }
    }

    private var activityId = ""
    private var persistent = false

    /** The actor the script drives. */
    open val owner: ArenaActor
        get() = actor()

    /** The activity the script plays for its actor. */
    fun activityId(): String = activityId

    fun setActivityId(value: String) {
        activityId = value
    }

    /** Kept across the actor's poses. */
    fun isPersistent(): Boolean = persistent

    fun setPersistent(value: Boolean) {
        persistent = value
    }

    fun addCommand(task: Task) {
        queue.add(task)
    }

    /** Queues [block], called with its own step task when it comes up. */
    fun addStep(block: (Task) -> Unit) {
        // The step finishes before block runs, so update goes on to the next queued task in the
        // same call. Tasks that block adds go to the end of the queue.
        queue.add(object : Task() {
            override fun onStart() {
                finish()
                block(this)
            }

            override fun describe(): String = "step"
        })
    }

    fun playAnimation(name: String) {
        queue.add(AnimTask(name))
    }

    /** Called when the queue runs empty: true keeps the script running (with what it queued). */
    protected open fun refill(): Boolean = false

    private fun end() {
        // isRunning is cleared before doFinish and the callback, so either of them may start the
        // script again.
        isRunning = false
        doFinish()
        callback?.invoke(this)
    }

    protected open fun doStart() {}

    /** The queue ran out: a behaviour script may queue more here, or the script ends. */
    protected open fun onQueueEmpty() {}

    protected open fun doFinish() {}

    /** Faces [direction], through the gait's turn clip when the skeleton has one. */
    inner class TurnTask(private val direction: Int) : Task() {
        private var entry: rs.lib.mp.spine.SpineTrackEntry? = null

        override fun onStart() {
            val actor = actor()
            val clip = actor.toGaitAnimation("turn")
            // Turns at once when already facing that way or when the gait has no turn clip.
            if (actor.direction == direction || !actor.spineObject.state.hasAnimation(clip)) {
                actor.direction = direction
                finish()
                return
            }
            entry = actor.playAnimation(0, clip)
        }

        override fun onUpdate(dt: Float) {
            // The direction changes only once the turn clip ends; a missing entry counts as ended.
            if (entry?.isComplete() != false) {
                actor().direction = direction
                finish()
            }
        }

        override fun describe(): String = "turn(${if (direction == Direction.LEFT) "left" else "right"})"
    }
}
