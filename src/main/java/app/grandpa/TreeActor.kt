/*
 * Grandpa's activity base casts its actor to Grandpa and its arena to the village arena, and most
 * accessors are thin views onto those two. doStart notes the start time and runs onStart, which by
 * default calls activate, onReady and onPrepare in that order; onPrepare queues buildSequence.
 * Each time the queue empties, updateSpeed gets the elapsed milliseconds and buildSequence queues
 * more, until an EndTask or finish ends the activity. Clip requests on track 0 pass through
 * clipParams, where subclasses choose the clip, its speed and its mix.
 */
package app.grandpa

import app.activity.EndTask
import app.activity.Node
import app.actor.Events
import app.command.ArriveTask
import app.command.GoCommand
import app.math.Vector2
import app.scripting.Script
import app.sound.SoundPlayer
import app.task.Task
import app.time.TimeScale
import app.village.Weather
import app.village.human.ScriptHuman
import app.winter.actions.VillageArena
import random.Randoms
import spine.actor.AnimationParams
import util.Clock
import kotlin.random.Random

/**
 * A grandpa activity (at the tree, the snowman, on a walk...): a script that, when started on
 * grandpa, runs [onStart] (by default [startScript]: [activate], [onReady], [onPrepare]), whose
 * default queues [buildSequence]. When the queue runs out, [buildSequence] is asked again;
 * an [EndTask] (see [addExitTasks]) or [finish] ends the activity. Flags: 1 = start in place,
 * 2 = the snowman may be rebuilt.
 */
abstract class TreeActor(name: String) : ScriptHuman(name) {
    private var assetName = name
    /**
     * Set only in finish, so interrupted is true from the start until finish is called, not only
     * after a stop.
     */
    private var finishing = false
    private var startTime = 0L
    /**
     * Created the first time activityNode is used.
     */
    private val activityNode by lazy { Node() }
    private val randomizer = Randomizer()

    /** The activity was stopped before it ended itself. */
    val interrupted: Boolean
        get() = !finishing

    /** Where the activity runs. */
    open fun activityNode(): Node = activityNode

    fun setAssetName(value: String) {
        assetName = value
    }

    /** The folder of the activity's clips. */
    fun getBasePath(): String = assetName

    fun getActorName(): String = actor().name ?: ""

    fun getCharacter(): Grandpa = actor() as Grandpa

    fun getSpineActor(): Grandpa = getCharacter()

    fun getLandscape(): VillageArena = actor().arena as VillageArena

    fun scene(): VillageArena = getLandscape()

    fun controller(): VillageArena = getLandscape()

    fun getContext(): VillageArena = getLandscape()

    fun eventBus(): Events = getLandscape().events

    fun getWeather(): Weather = getLandscape().weather

    fun seasonId(): String = actor().context.season.id

    fun getSeason(): String = seasonId()

    open fun isWinterActive(): Boolean = getSeason() == "winter"

    fun pathGraph() = nodes()

    fun animator() = animationState()

    fun getPhysics() = motion()

    fun getOwner(): TreeActor = this

    fun getActor(): Grandpa = getCharacter()

    fun getTimeScale(): Float = TimeScale.current()

    fun getRandom(): Random = Randoms.random

    fun randomizer(): Randomizer = randomizer

    /**
     * Builds a new wrapper on every call, over the script's player and the arena's sound cache.
     */
    fun sounds(): Sounds = Sounds(sound(), getLandscape().soundCache())

    /** Seconds since the activity started. */
    fun getElapsedTime(): Float = (Clock.now() - startTime) / 1000f

    fun hasFlag(flag: Int): Boolean = flag in options()

    fun setFlag(flag: Int) {
        options().add(flag)
    }

    fun addTask(task: Task) {
        tasks().add(task)
    }

    /** Queues a step that calls [callback] with the activity. */
    fun addCallback(callback: (Script) -> Unit) {
        addTask(object : Task() {
            override fun onStart() {
                // The callback gets owner() when the queue reaches this step.
                callback(owner())
                finish()
            }

            override fun describe(): String = "callback"
        })
    }

    /** Puts grandpa at location [nodeId], moved by [offset]. */
    fun placeAt(nodeId: Int, offset: Vector2) {
        // The location is looked up by id in the node graph, and the offset is added to its
        // position.
        actor().setWorldPositionXZ(nodes().node(nodeId).position().add(offset))
    }

    fun placeAtPoint(nodeId: Int) = placeAt(nodeId, Vector2())

    /** Grandpa comes out of the house door (location 2). */
    fun addLeaveHouseTasks() {
        addCallback {
            // He is placed at the door before he is shown, so he does not appear at his old
            // position first.
            placeAtPoint(HOME)
            actor().isVisible = true
        }
    }

    /** Grandpa goes into the house: he is hidden. */
    fun createFinalTask(): Task = object : Task() {
        override fun onStart() {
            actor().isVisible = false
            finish()
        }

        override fun describe(): String = "enterHouse"
    }

    /** Walks home, stops, goes in and ends the activity. */
    fun addExitTasks() {
        // The order matters: walk, stop, hide, then EndTask, so the activity ends only once he is
        // out of sight.
        addTask(GoCommand(HOME))
        addTask(ArriveTask())
        addTask(createFinalTask())
        addTask(EndTask())
    }

    override fun doStart() {
        // Set before onStart, so elapsed time and updateSpeed count from this point.
        startTime = Clock.now()
        onStart()
    }

    open fun onStart() {
        startScript()
    }

    fun startScript() {
        // Listeners are registered before onReady and onPrepare run.
        activate()
        onReady()
        onPrepare()
    }

    /** Registers for what the activity listens to. */
    open fun activate() {}

    open fun onReady() {}

    open fun onPrepare() {
        buildSequence()
    }

    /** Queues the activity's body: by default the tree action, then the way home. */
    open fun buildSequence() {
        runShakeSequence()
        // The exit steps come after whatever runShakeSequence queued.
        addExitTasks()
    }

    open fun runShakeSequence() {}

    override fun onQueueEmpty() {
        // For example, a queue that empties 90,000 ms after start calls updateSpeed(90000) before
        // the next build.
        updateSpeed(Clock.now() - startTime)
        buildSequence()
    }

    /** Called with the elapsed milliseconds each time the sequence is built. */
    open fun updateSpeed(period: Long) {}

    /** The time scale of clip [animName] of kind [animType]. */
    open fun getSpeedFor(animType: Int, animName: String): Float = 1f

    /** The clip to play for [walkAnim]; "rotation/0" in place of scene clips while moving. */
    open fun resolveWalkAnim(walkAnim: String, isMove: Boolean): String = walkAnim

    open fun getWalkAnimation(walkAnim: String, playOnLength: Boolean): String? = null

    /** The mix time from clip [cur] to [next]. */
    open fun getTransitionDuration(cur: String, next: String): Float = getTrackMix(next)

    /** The activity's clips and walks on the body track go through the hooks above: which clip, at what speed, with what mix. */
    override fun clipParams(track: Int, params: AnimationParams): AnimationParams {
        // Clips on other tracks pass through unchanged.
        if (track != 0) return params
        val moving = actor().isMoving()
        // A non-null getWalkAnimation wins; otherwise resolveWalkAnim decides, and by default it
        // keeps the name.
        val name = getWalkAnimation(params.name, moving) ?: resolveWalkAnim(params.name, moving)
        // The mix runs from the clip now on track 0 to the chosen one.
        val mix = getTransitionDuration(actor().animName[0], name)
        // Only the name, mix and time scale change: a requested scale of 1 with a getSpeedFor of
        // 1.5 plays at 1.5.
        return AnimationParams(name, params.loop, mix, params.alwaysSet, params.timeScale * getSpeedFor(0, name), params.queue, params.reverse)
    }

    override fun finish() {
        // Set before super.finish, so anything the finish triggers already sees interrupted as
        // false.
        finishing = true
        super.finish()
    }

    /** Puts on the clothes for the weather. */
    class DressForWeatherTask : Task() {
        override fun onStart() {
            (actor() as Grandpa).dressForWeather()
            finish()
        }
    }

    /**
     * All draws use the shared Randoms generator. intBetween(2, 5) draws from 2..5 and throws when
     * to is below from.
     */
    class Randomizer {
        /** From [from] to [to], both included. */
        fun intBetween(from: Int, to: Int): Int = Randoms.random.nextInt(from, to + 1)

        fun chance(): Boolean = Randoms.random.nextBoolean()

        /**
         * Returns 0 to n - 1; an n of 0 or less makes nextInt throw IllegalArgumentException.
         */
        fun nextIndex(n: Int): Int = Randoms.random.nextInt(n)
    }

    /** Sounds of the activity, preloaded by name before play. */
    class Sounds(private val player: SoundPlayer, private val cache: VillageArena.SoundCache) {
        fun load(name: String): String {
            // Loading goes through the arena cache, and the name is returned so a caller can load
            // it and keep the key in one expression.
            cache.load(name)
            return name
        }

        fun play(sound: String) {
            player.play(sound, false, 1f)
        }
    }

    companion object {
        /** The house door's location. */
        const val HOME = 2
    }
}
