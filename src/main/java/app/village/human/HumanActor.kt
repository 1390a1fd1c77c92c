/*
 * Drives a village human's Spine skeleton on top of the arena actor. It picks the skeleton and a
 * composite skin that follow weather, culture and season, and it layers hand poses on track 1 and
 * head poses on tracks 3 and 4 over the walk on track 0. It turns walk step events into
 * `stepEvent` dispatches and step sounds, and it attaches carried items to bone slots. Moving an
 * item to the other hand whenever `direction` changes keeps it in the correct hand. `doAdded`
 * registers the context listeners and `doRemoved` drops them. `onAnimationData` for track 0 starts
 * head variation, while `tickHeadVariation` must be called every frame to run the timer and turn
 * the head toward a target.
 */
package app.village.human

import app.audio.StepSoundNames
import app.command.MoveScript
import app.scripting.Script as ActorScript
import yo.lib.mp.gl.landscape.arena.Arena
import app.core.ArenaActor
import app.core.CarryOffsets
import app.core.PendingScript
import app.culture.CultureController
import app.math.Direction
import app.direction.Seeds
import app.easing.Easing
import app.grandpa.Grandpa
import app.grandpa.TreeActor
import app.math.Angles
import app.math.Vector2 as Vec2
import app.sound.SoundPicker
import motion.Gait as LoopTask
import motion.Gait
import app.village.actors.Villager
import app.village.anims.AnimNames
import app.village.anims.WalkAnimations
import app.winter.actions.VillageArena
import context.LandscapeContextDelta
import app.village.VillageLandscape
import rs.core.MpLogger
import rs.core.event.DeltaEvent
import rs.core.event.EventDispatcher
import rs.core.p
import rs.core.severe
import yo.lib.mp.gl.landscape.actor.LandscapeActor as GlActor
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.spine.CppSpineCompositeSkin
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.SpineActor
import spine.actor.AnimationParams as TrackSettings
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.random.Random

/**
 * Subclasses supply the walk skin sequence, the easing constants for starting and stopping a walk,
 * the default skin, the script settings and the carry offsets.
 */
abstract class HumanActor(arena: Arena) : ArenaActor(arena) {
    /**
     * Read by `onAnimationData` when a walk animation changes: RANDOM chains random left and right
     * head turns, RANDOM_FORWARD loops forward head steps, and NONE and TARGET start nothing
     * there. Turning toward a target in `tickHeadVariation` depends only on `headTarget`.
     */
    enum class HeadVariation {
        NONE,
        RANDOM,
        RANDOM_FORWARD,
        TARGET
    }

    /**
     * Receives 0 for a "step" event, 1 for "step_left" and 2 for "step_right", before the step
     * sound plays.
     */
    val stepEvent = EventDispatcher()
    private val defaultDirection: Int = Direction.LEFT
    private val forceUpdate: Boolean = true
    /**
     * Seeded from `Seeds.getCurrent()` at first use; only `playForwardStep` draws from it.
     */
    private val random: Random by lazy { Random(Seeds.getCurrent()) }
    var customSkinNames: Array<String> = emptyArray()
    var visibleSlots: Array<String> = arrayOf()
    /**
     * Keyed by the skeleton skin passed to `setSkeleton`, where null is the default skeleton; a
     * missing key gives a flip mode of 1.
     */
    protected var skeletonScales: Map<String?, Int> = emptyMap()
    val blendTime: Float = 0.3f
    private val maxStepCount: Int = 8
    /**
     * Changed only through `setHeadVariation`, which also sets the target and the timer.
     */
    var headVariationMode: HeadVariation = HeadVariation.RANDOM
        private set
    /**
     * Any non-zero value counts as carrying in `hasCarryItem`, even when `carryItem` is null.
     * `removeCarryItem` sets it back to 0.
     */
    var carryDirection: Int = 0
    var carryItem: CarryItem? = null
        private set
    var headTracking: Boolean = false
    private var handSlotName: String? = null
    private var handBoneName: String? = null

    private var skinName: String? = null
    private var secondarySkinName: String? = null

    var customSkinName: String? = null

    /**
     * Index into `getWalkSequence()`, advanced and wrapped by `nextWalkTrack`.
     */
    private var listIndex: Int = 0

    private var skeletonSkin: String? = null

    var pendingScript: PendingScript? = null

    /**
     * Assigning the current value does nothing; any change writes alpha 1 or 0 to every slot in
     * `visibleSlots`.
     */
    var slotsVisible = false
        set(value) {
            if (field == value) return
            field = value
            updateSlotAlphas()
        }

    /**
     * Starts at 0, so the first `tickHeadVariation` with a non-negative delta expires it unless
     * `setHeadVariation` ran first.
     */
    private var headTimer: Int = 0

    var headTarget: GlActor? = null

    var walkStateSource: WalkStateSource? = null

    /**
     * Projects the actor's screen position plus 100 times the carry offset for the current angle
     * back into the world. Subtracting the world XZ position and normalising gives the facing as a
     * world unit vector.
     */
    override val directionVector: Vec2 get() {
        val n = (
            requireProjector().unproject(
                Vec2(x, y) + CarryOffsets.getOffset(getCurrentAngle()) * 100f,
            ) - worldPositionXZ
        ).normalized()
        return n
    }

    /**
     * Null loads "grandpa.skel". Passing the current skin returns early, so the skeleton is not
     * reloaded and the flip mode is not reread.
     */
    fun setSkeleton(skin: String?) {
        if (skeletonSkin == skin) return
        skeletonSkin = skin
        spine.setSkeleton((skin ?: "grandpa") + ".skel")
        flipMode = skeletonScales[skin] ?: 1
        updateAnimationCapabilities()
    }

    /**
     * Walk and run speeds start as NaN, so the walk easings below return NaN until a number is
     * assigned. `visibleSlots` is still empty here, so setting `slotsVisible` only sets the flag;
     * the alphas are applied in `onSkeletonReady`.
     */
    init {
        shadowOffset = 50f
        walkSpeed = Float.NaN
        runSpeed = Float.NaN
        directionMode = SpineActor.DirectionMode.BY_ANIMATION
        pivotOffset = 10f
        slotsVisible = true
    }

    /**
     * Slot alphas can only be applied once the skeleton exists. The step sounds for the season at
     * this moment are then preloaded into the village arena's sound cache.
     */
    override fun onSkeletonReady() {
        super.onSkeletonReady()
        updateSlotAlphas()
        val sounds = if (context.season.id == "winter") SNOW_STEP_SOUNDS else GRASS_STEP_SOUNDS
        for (sound in sounds) {
            getVillageArena().soundCache().load(sound)
        }
    }

    private fun updateSlotAlphas() {
        for (slot in visibleSlots) {
            spine.setSlotAlpha(slot, if (slotsVisible) 1f else 0f)
        }
    }

    /**
     * Holds what `reattachCarryItem` needs to rebuild the attachment. The item skeleton, offsets,
     * start offset and alpha are not stored, so a reattachment uses the defaults of
     * `attachCarryItem` for them.
     */
    class CarryItem(
        val itemName: String,
        val carryType: Int,
        val pivot: Vec2,
        val rotation: Float,
    )

    /**
     * Gait listener made for each MoveScript through the listener factory of `WalkLoopTask`. It
     * couples the hand layer on track 1 to the walk track and forwards the walk's step events.
     */
    private inner class WalkTrackController(private val command: MoveScript) : Gait.Listener() {
        /**
         * Each new walk track gets a step listener and a matching hand track on layer 1. For
         * example, with no carry item, "walk/45" maps to "tracks/hand/45/default".
         */
        override fun onTrackSet(walkTrack: SpineTrackEntry, startFrame: Int) {
            val human = this@HumanActor
            walkTrack.setListener { state, type, entry, eventName ->
                handleStepEvent(human, state, type, entry, eventName)
            }
            val animationName = checkNotNull(walkTrack.animationName)
            val handTrack = getHandTrackName(animationName)
            // An empty name means `getHandTrackName` found no hand pose, so the hand layer fades
            // out over 0.2 instead of keeping the previous pose.
            if (handTrack != "") {
                human.playTrack(1, handTrack, queue = false)
            } else {
                human.stopAnimation(1, mixDuration = 0.2f)
            }
            // A cyclic gait replaces that hand track with one named after the last segment of the
            // walk animation plus the carry suffix. It jumps to `currentFrame` so the hands stay
            // in phase with the legs.
            if (isCyclic) {
                val name = animationName.substringAfterLast("/")
                val track = human.playTrack(1, "tracks/hand/$name/${human.getCarrySuffix()}", true, delay = 0f)
                track.setFrame(currentFrame)
            }
        }

        /**
         * Only cyclic gaits own the hand layer. Finishing stops it, clears the cached name and
         * entry for track 1, and sets an empty animation with zero mix so the hands leave at once.
         */
        override fun onFinish() {
            if (!isCyclic) return
            val track = spine.state.getCurrent(1)
            if (track != null) {
                track.stop()
            }
            animationNames[1] = ""
            tracks[1] = null
            spine.state.setEmptyAnimation(1, 0f)
            if (command.isStopOnFinish()) {
                val t = tracks[1]
                if (t != null) {
                    t.stop()
                }
                return
            }
        }

        private fun handleStepEvent(human: HumanActor, state: SpineAnimationState, type: Int, entry: SpineTrackEntry, eventName: String) {
            // The listener hears the walk track's entry only; of its start, end and complete
            // (types 0 to 3) and named events (type 5), only the events are steps.
            if (type != 5) return
            // Event names other than these three are ignored.
            when (eventName) {
                "step" -> human.onStep(0)
                "step_left" -> human.onStep(1)
                "step_right" -> human.onStep(2)
            }
        }
    }

    /**
     * The factory casts every command to MoveScript, so a gait run with any other command type
     * throws ClassCastException.
     */
    inner class WalkLoopTask(name: String) : LoopTask(name) {
        init {
            setListenerFactory { command -> WalkTrackController(command as MoveScript) }
        }
    }

    /**
     * Listeners run before the sound. The sound set is chosen again at every step from the season
     * id, and SoundPicker picks one name from it, to which ".ogg" is appended.
     */
    private fun onStep(type: Int) {
        stepEvent.dispatch(type)
        val stepSounds = if (context.season.id == "winter") SNOW_STEP_SOUNDS else GRASS_STEP_SOUNDS
        soundPlayer.play(SoundPicker.pick(stepSounds) + ".ogg", false, 1f)
    }

    /**
     * Works only while the current script is an active ScriptHuman. The head path comes from a
     * TreeActor's base path plus the direction suffix, otherwise from `headTrackForWalk`, and
     * falls back to "tracks/head2/0/". For example, a TreeActor with base "b" facing 90 yields
     * "b/tracks/head/90/" followed by "head_left" or "head_right". The side comes from
     * `listOf(...).random()`, not from the seeded `random`.
     */
    private fun playHeadTrack(immediate: Boolean) {
        val scriptHuman = currentScript as? ScriptHuman ?: return
        if (!scriptHuman.isActive) return

        val headPath = run {
            val gameActivity = currentScript as? TreeActor
            if (gameActivity != null) {
                val angleName = getDirectionSuffix()
                val normalizedName = "${gameActivity.getBasePath()}/tracks/head/$angleName/"
                normalizedName ?: headTrackForWalk(animationNames[0])
            } else {
                headTrackForWalk(animationNames[0])
            }
        } ?: "tracks/head2/0/"

        val coinToss = listOf("head_left", "head_right").random()
        val trackName = headPath + coinToss

        if (scriptHuman.spine.state.hasAnimation(trackName)) {
            // The path of the current head animation without its last segment, used to look up the
            // mix for fading track 3 to empty.
            val headBaseTrack = animationNames[3].substringBeforeLast('/')
            scriptHuman.spine.state.addEmptyAnimation(
                3,
                blendTime,
                scriptHuman.getTrackMix(headBaseTrack),
            )

            // Queued after the current head track when called on its completion, otherwise started at once.
            val late = !immediate
            val trackEntry = scriptHuman.tracks.play(
                3,
                TrackSettings(
                    animation = trackName,
                    loop = false,
                    queue = late,
                    reverse = false,
                    mix = scriptHuman.getTrackMix("head"),
                    defaultMix = Float.NaN,
                    additive = false,
                ),
            ) ?: return
            // Each completed head turn calls this method again with immediate false, so the turns
            // keep chaining until the script stops being an active ScriptHuman or a name is
            // missing.
            trackEntry.runOnComplete {
                playHeadTrack(false)
            }
        } else {
            // A missing name under the default path is expected and not logged. In either case,
            // track 3 fades out.
            if (headPath != "tracks/head2/0/" && !spine.state.hasAnimation(trackName)) {
                severe("=== $name: Head animation not found: $trackName")
            }
            scriptHuman.tracks.fadeOut(3, 0.08f)
        }

        // Track 4 holds the target-looking pose from `tickHeadVariation`, so any random head turn
        // fades it out.
        scriptHuman.tracks.fadeOut(4, 0.08f)
    }

    /**
     * Queues a head chain on track 3. It first brings the current head pose back through `step1`,
     * then moves to one of `walkTracks` 0, 2 or 3 picked by the seeded `random`. `walkTracks[3]`
     * is reached and left through `walkTracks[2]`, played forward or reversed. The last entry's
     * completion calls this method again, so the chain loops for as long as the script is an
     * active ScriptHuman.
     */
    private fun playForwardStep() {
        val scriptHuman = currentScript as? ScriptHuman ?: return
        if (!scriptHuman.isActive) return

        val step1 = WalkAnimations.walkTracks[1]
        val randomHeadTrack =
            when (random.nextInt(3)) {
                0 -> WalkAnimations.walkTracks[0]
                1 -> WalkAnimations.walkTracks[2]
                else -> WalkAnimations.walkTracks[3]
            }
        val currentHeadTrackName = animationNames[3]

        // Play the current head track backwards to the center first.
        when (currentHeadTrackName) {
            WalkAnimations.walkTracks[0] -> {
                scriptHuman.tracks.play(
                    3,
                    TrackSettings(
                        animation = step1,
                        loop = false,
                        queue = true,
                        reverse = false,
                        mix = scriptHuman.getTrackMix(currentHeadTrackName),
                        defaultMix = Float.NaN,
                        additive = false,
                    ),
                )
            }

            WalkAnimations.walkTracks[2] -> {
                scriptHuman.tracks.play(
                    3,
                    TrackSettings(
                        animation = currentHeadTrackName,
                        loop = false,
                        queue = true,
                        reverse = true,
                        mix = scriptHuman.getTrackMix(currentHeadTrackName),
                        defaultMix = Float.NaN,
                        additive = false,
                    ),
                )
                scriptHuman.tracks.play(
                    3,
                    TrackSettings(
                        animation = step1,
                        loop = false,
                        queue = true,
                        reverse = false,
                        mix = 0f,
                        defaultMix = Float.NaN,
                        additive = false,
                    ),
                )
            }

            WalkAnimations.walkTracks[3] -> {
                scriptHuman.tracks.play(
                    3,
                    TrackSettings(
                        animation = currentHeadTrackName,
                        loop = false,
                        queue = true,
                        reverse = true,
                        mix = scriptHuman.getTrackMix(currentHeadTrackName),
                        defaultMix = Float.NaN,
                        additive = false,
                    ),
                )
                scriptHuman.tracks.play(
                    3,
                    TrackSettings(
                        animation = WalkAnimations.walkTracks[2],
                        loop = false,
                        queue = true,
                        reverse = true,
                        mix = 0f,
                        defaultMix = Float.NaN,
                        additive = false,
                    ),
                )
                scriptHuman.tracks.play(
                    3,
                    TrackSettings(
                        animation = step1,
                        loop = false,
                        queue = true,
                        reverse = false,
                        mix = 0f,
                        defaultMix = Float.NaN,
                        additive = false,
                    ),
                )
            }
        }

        // For example, a draw of 2 while the head is at `walkTracks[2]` queues [2] reversed, then
        // `step1`, then [2] forward with the `step1` mix, then [3] with zero mix.
        val trackEntry =
            if (randomHeadTrack == WalkAnimations.walkTracks[0]) {
                scriptHuman.tracks.play(
                    3,
                    TrackSettings(
                        animation = randomHeadTrack,
                        loop = false,
                        queue = true,
                        reverse = false,
                        mix = scriptHuman.getTrackMix(step1),
                        defaultMix = Float.NaN,
                        additive = false,
                    ),
                )
            } else if (randomHeadTrack == WalkAnimations.walkTracks[2]) {
                scriptHuman.tracks.play(
                    3,
                    TrackSettings(
                        animation = randomHeadTrack,
                        loop = false,
                        queue = true,
                        reverse = false,
                        mix = scriptHuman.getTrackMix(step1),
                        defaultMix = Float.NaN,
                        additive = false,
                    ),
                )
            } else if (randomHeadTrack == WalkAnimations.walkTracks[3]) {
                scriptHuman.tracks.play(
                    3,
                    TrackSettings(
                        animation = WalkAnimations.walkTracks[2],
                        loop = false,
                        queue = true,
                        reverse = false,
                        mix = scriptHuman.getTrackMix(step1),
                        defaultMix = Float.NaN,
                        additive = false,
                    ),
                )
                scriptHuman.tracks.play(
                    3,
                    TrackSettings(
                        animation = randomHeadTrack,
                        loop = false,
                        queue = true,
                        reverse = false,
                        mix = 0f,
                        defaultMix = Float.NaN,
                        additive = false,
                    ),
                )
            } else {
                null
            }

        // Only the last queued play is checked; a null from it throws instead of leaving the loop
        // silently broken.
        if (trackEntry == null) error("track is null, name2=$randomHeadTrack")
        trackEntry.runOnComplete {
            playForwardStep()
        }

        scriptHuman.tracks.fadeOut(4, 0.08f)
    }

    /**
     * Start and end animations get eased speeds. Any name containing "walk/" and ending in "_end",
     * such as "walk/45_end", eases down as well; everything else uses the base curve.
     */
    override fun getSpeedForAnimation(name: String, time: Float): Float {
        return when (name) {
            "walk/start" -> easeWalkStart(time)

            "walk/end", "walk/end_right", "walk/end_left" -> easeWalkEnd(time)

            else -> {
                if (name.contains("walk/") && name.endsWith("_end")) {
                    easeWalkEnd(time)
                } else {
                    super.getSpeedForAnimation(name, time)
                }
            }
        }
    }

    protected abstract fun getWalkSequence(): List<String>

    /**
     * Speed is `walkSpeed` times the square root of the eased response. For example, a response of
     * 0.25 with `walkSpeed` 100 gives 50; the adds and subtracts of 0 change nothing.
     */
    private fun easeWalkStart(time: Float): Float {
        val t = time.coerceIn(0.0f, 1.0f)
        // Use a parameterized easing to control how quickly speed ramps in.
        val response = Easing.interpolate(t, getWalkStartValue(), 1.0f)
        return (walkSpeed - 0.0f) * response.toDouble().pow(0.5).toFloat() + 0.0f
    }

    abstract fun getWalkStartValue(): Float

    /**
     * A linear fall from `walkSpeed` to 0 by the eased response. For example, `walkSpeed` 80 and a
     * response of 0.75 give 20.
     */
    private fun easeWalkEnd(time: Float): Float {
        val t = time.coerceIn(0.0f, 1.0f)
        // Use parameterized easing to control spread of speed down at the end.
        val response = Easing.interpolate(t, getWalkEndStart(), getWalkEndEnd())
        return walkSpeed + (0.0f - walkSpeed) * response
    }

    abstract fun getWalkEndStart(): Float

    abstract fun getWalkEndEnd(): Float

    /**
     * Buckets the angle of the current track-0 animation: 60 and up is "idle/90", 20 to 59 is
     * "idle/45", -20 to 19 is "idle/0", -60 to -21 is "idle/from_45", and anything lower is
     * "idle/from_90". No current track gives "idle/0".
     */
    fun getIdleAnimation(): String {
        val track = spine.state.getCurrent(0) ?: return "idle/0"
        val angle = getAngleByTrack(track)
        return when {
            angle >= 60 -> "idle/90"
            angle >= 20 -> "idle/45"
            angle >= -20 -> "idle/0"
            angle >= -60 -> "idle/from_45"
            else -> "idle/from_90"
        }
    }

    /**
     * Tries the bare name first, then the "_left", "_right", "_start" and "_end" variants; the
     * first non-zero angle wins. For example, "walk/45_left" gives 0 bare and 45 with "_left". A
     * true 0 cannot be told apart from no match, so it falls through to the end.
     */
    override fun getAngleByAnimation(anim: String, timePhase: Float, speed: Float): Int {
        var angle = angleFromSuffix(anim, "", timePhase, speed)
        if (angle == 0) angle = angleFromSuffix(anim, "_left", timePhase, speed)
        if (angle == 0) angle = angleFromSuffix(anim, "_right", timePhase, speed)
        if (angle == 0) angle = angleFromSuffix(anim, "_start", timePhase, speed)
        if (angle == 0) angle = angleFromSuffix(anim, "_end", timePhase, speed)
        return angle
    }

    /**
     * Fixed poses return constant angles. Transitions interpolate with `timePhase / speed` as the
     * fraction done, truncated toward zero by `toInt`. For example, "/0_to_90" at phase 0.5 with
     * speed 1 gives 45. The "flip" turn to 45 peaks at 90 mid-phase, so phase 0.25 gives 90 -
     * 0.25*2*45 = 67.5, which truncates to 67.
     */
    private fun angleFromSuffix(anim: String, suffix: String, timePhase: Float, speed: Float): Int {
        return when {
            anim.endsWith("/45$suffix") || anim.endsWith("/diagonal_walk_45$suffix") -> 45
            anim.endsWith("/90$suffix") -> 90
            anim.endsWith("/from_45$suffix") || anim.endsWith("/diagonal_walk_from_45$suffix") -> -45
            anim.endsWith("/from_90$suffix") -> -90
            anim.endsWith("/0_to_45$suffix") -> (timePhase / speed * 45f).toInt()
            anim.endsWith("/0_to_from_45$suffix") -> -(timePhase / speed * 45f).toInt()
            anim.endsWith("/45_to_0$suffix") -> ((1.0f - timePhase / speed) * 45).toInt()
            anim.endsWith("/from_45_to_0$suffix") -> -((1.0f - timePhase / speed) * 45).toInt()
            anim.endsWith("/0_to_90$suffix") -> (timePhase / speed * 90).toInt()
            anim.endsWith("/0_to_from_90$suffix") -> -(timePhase / speed * 90).toInt()
            anim.endsWith("/90_to_0$suffix") -> ((1.0f - timePhase / speed) * 90).toInt()
            anim.endsWith("/from_90_to_0$suffix") -> -((1.0f - timePhase / speed) * 90).toInt()
            anim.endsWith("/45_to_90$suffix") -> (timePhase / speed * 45).toInt() + 45
            anim.endsWith("/from_45_to_from_90$suffix") -> -45 - (timePhase / speed * 45).toInt()
            anim.endsWith("/90_to_45$suffix") -> (90 - (timePhase / speed * 45).toInt())
            anim.endsWith("/from_90_to_from_45$suffix") -> (-90 + (timePhase / speed * 45).toInt())
            anim.endsWith("/45_to_flip_45$suffix") -> (90.0f - abs(timePhase / speed - 0.5f) * 2.0f * 45.0f).toInt()
            anim.endsWith("/from_45_to_flip_from_45$suffix") -> -(90.0f - abs(timePhase / speed - 0.5f) * 2.0f * 45.0f).toInt()
            anim.endsWith("/90_to_flip_45$suffix") -> (90 - (timePhase / speed * 45).toInt())
            anim.endsWith("/from_90_to_flip_from_45$suffix") -> (-90 + (timePhase / speed * 45).toInt())
            else -> 0
        }
    }

    // Derives the step direction from the phase of the current walk animation.
    override fun updateStepDirection() {
        // `animationNames` and `tracks` are the caches for each layer; index 0 is the walk.
        val anim = animationNames[0]
        val entry = tracks[0]
        // Without a walk entry, the step direction falls back to the default direction.
        if (entry == null) {
            setStepDirection(stepDirectionOf(getDefaultDirection()))
            return
        }
        // The fraction through the current loop. A zero duration makes it NaN, and the negated
        // test below then picks foot 1.
        val phase = entry.trackTime / entry.trackDuration % 1.0f
        var foot = 2
        val isTransition = anim.contains("_to_")
        // For a transition such as "..._to_45_right", this is "right", and it mirrors the chosen
        // foot.
        val side = anim.substringAfterLast("_")
        val isStraight = arrayOf(
            toGaitAnimation("default"),
            toGaitAnimation("0"),
            toGaitAnimation("45"),
            toGaitAnimation("90"),
            toGaitAnimation("from_45"),
            toGaitAnimation("from_90"),
        ).contains(anim)
        val isStart = anim.endsWith("start")
        var dir = getDefaultDirection()
        // Other animations take foot 1 for start animations and the default direction otherwise.
        // Straight walks and transitions use foot 1 before 30% and from 60% of the loop, and foot
        // 2 in between. For example, phase 0.45 gives foot 2 and 0.7 gives foot 1.
        if (!isStraight && !isTransition) {
            if (isStart) {
                dir = 1
            }
        } else {
            val p = phase.toDouble()
            if (p < 0.3 || !(p < 0.6)) {
                foot = 1
            }
            dir = if (isTransition && side == "right") Direction.flip(foot) else foot
        }
        // Leaving home always steps with 1, whatever the phase.
        if (anim == "home_out/default") {
            dir = 1
        }
        // A direction of 0 is never passed on; it becomes 1.
        setStepDirection(stepDirectionOf(if (dir != 0) dir else 1))
    }

    /**
     * The timer defaults to `Int.MAX_VALUE`, so a mode set without a timer in practice never
     * expires.
     */
    fun setHeadVariation(
        type: HeadVariation,
        target: GlActor? = null,
        timer: Int = Int.MAX_VALUE,
    ) {
        headVariationMode = type
        headTarget = target
        headTimer = timer
    }

    /**
     * `deltaTime` counts down the head timer. At or below zero, the mode reverts to RANDOM with no
     * target and an `Int.MAX_VALUE` timer, and a random head turn starts at once. A set target
     * then steers the head on track 4.
     */
    fun tickHeadVariation(deltaTime: Int) {
        val scriptHuman = currentScript as? ScriptHuman ?: return
        headTimer -= deltaTime
        if (headTimer <= 0) {
            setHeadVariation(HeadVariation.RANDOM)
            playHeadTrack(true)
        }
        val target = headTarget
        if (target != null) {
            val trackName = headTrackForWalk(animationNames[0]) ?: "tracks/head2/0/"
            val bodyAngle = scriptHuman.actor().getAngleByAnimation(animationNames[0])
            // A straight body angle of 0 is treated as 30 when measuring how far the head must
            // turn.
            val angle = if (abs(bodyAngle) < 0.000001f) {
                30
            } else {
                bodyAngle
            }
            // Measured from 50 units up in local space. The x component is then mirrored by the
            // facing sign, so "left" means the same side in either direction.
            val myPos = scriptHuman.toLocal(scriptHuman.getPosition() + Vec2(0f, 50f))
            val toTarget = (scriptHuman.toLocal(Vec2(target.worldX, target.worldZ)) - myPos).normalized()
            toTarget.data[0] = toTarget.data[0] * Direction.sign(direction)
            // 57.29578 is 180/π, converting radians to degrees; away (up the view) is +90.
            val targetAngle = atan2(-toTarget.data[1].toDouble(), toTarget.data[0].toDouble()).toFloat() * 57.29578f
            val angleDiff = targetAngle - angle
            // The difference in degrees over 45, clamped to [-1, 1]. For example, a body at 45 and
            // a target at 67.5 give 0.5, so "head_left" plays at alpha 0.5.
            val weight = min(max(angleDiff / 45f, -1f), 1f)
            val left = weight > 0f
            val head = if (left) "head_left" else "head_right"
            val track = trackName + head
            val track2 = animationNames[4]
            // Replaying only on a name change keeps the pose from restarting every tick; the alpha
            // is refreshed every tick.
            if (track2 != track) {
                scriptHuman.tracks.play(
                    4,
                    TrackSettings(
                        animation = track,
                        loop = false,
                        queue = false,
                        reverse = false,
                        mix = 0f,
                        defaultMix = Float.NaN,
                        additive = false,
                    ),
                )
            }
            tracks[4]?.setAlpha(abs(weight))
        }
    }

    /**
     * Only the attachments go; `carryItem` is kept so `reattachCarryItem` can restore them.
     */
    fun clearCarrySlot() {
        val item = carryItem ?: return
        this.removeItemSlots(item.itemName)
    }

    /**
     * The configured hand slot and all three fixed slots are emptied, whichever one held the item,
     * and the item's entry in `attachedActors` is removed.
     */
    private fun removeItemSlots(itemName: String) {
        val slot = handSlotName
        if (slot != null) {
            spine.removeSkeletonFromSlot(slot)
        }
        spine.removeSkeletonFromSlot("object_l")
        spine.removeSkeletonFromSlot("object_r")
        spine.removeSkeletonFromSlot("center_obj")
        attachedActors.remove(itemName)
    }

    /**
     * Setting `direction` already moves the carried item to the mirrored hand. The hand layer is
     * then restarted on the mirrored pose at the walk's frame, and track 0 must be playing or
     * `checkNotNull` throws.
     */
    fun flipHandTrack() {
        direction = Direction.flip(direction)
        val track = checkNotNull(spine.state.getCurrent(0))
        track.setFrame(currentFrame)
        val animationName = checkNotNull(track.animationName).substringAfterLast("/")
        this.setEmptyAnimation(1)
        val t = this.playTrack(1, "tracks/hand/$animationName/${getCarrySuffix()}")
        t.setFrame(currentFrame)
    }

    /**
     * With 45-degree animations, the flip animation for the given looping flag is tried first and
     * the opposite flag second; `playFlip` runs `lambda` when the flip is done. If neither exists,
     * the direction flips instantly and `lambda` runs at once, logged unless the walk ends in
     * "90". The cast throws if the current script is not a ScriptHuman.
     */
    fun flipWithCallback(isCyclicLoop: Boolean, nextAnim: String, lambda: () -> Unit) {
        if (hasFortyFiveAnim) {
            val scriptHuman = currentScript as ScriptHuman
            val flipName = scriptHuman.getFlipAnimation(animationNames[0], isCyclicLoop)
            if (flipName != null && spine.state.hasAnimation(flipName)) {
                scriptHuman.playFlip(flipName, nextAnim, isCyclicLoop) {
                    lambda()
                }
                return
            }
            val flipName2 = scriptHuman.getFlipAnimation(animationNames[0], !isCyclicLoop)
            if (flipName2 != null && spine.state.hasAnimation(flipName2)) {
                scriptHuman.playFlip(flipName2, nextAnim, !isCyclicLoop) {
                    lambda()
                }
                return
            }

            if (!animationNames[0].endsWith("90")) {
                severe("=== ${this.name}: no way to flip from \"${animationNames[0]}\" to \"$nextAnim\". Animation can look weird")
            }
        } else {
            severe("=== ${this.name}: no way to flip from \"${animationNames[0]}\" to \"$nextAnim\". Animation can look weird")
        }

        direction = Direction.flip(direction)
        lambda()
    }

    /**
     * The script is attached now. Only after `loadAsync` completes is the running script finished
     * and the new one started through `goThenRun`.
     */
    fun cleanRun(script: ActorScript, callback: ((ActorScript) -> Unit)? = null) {
        script.attachTo(this)

        loadAsync {
            this.script?.finish()
            goThenRun(script, callback)
        }
    }

    fun hasCarryItem() = carryItem != null || carryDirection != 0

    /**
     * Without a carry, the "from" pose is "default". Type 1 uses carry poses and type 3 uses
     * "hand_carry" facing left only; anything else uses lowered hands. Rotations use the "to"
     * pose, so type 1 facing LEFT on "rotation/45" gives
     * "tracks/hand/rotation_45/hand_carry_left_to_right". Type 3 facing away from LEFT returns "",
     * meaning no hand track.
     */
    open fun getHandTrackName(animWalk: String): String {
        val itemType = carryItem?.carryType
        val animFrom = when {
            !hasCarryItem() -> "default"
            itemType == 1 -> if (direction == Direction.LEFT) "hand_carry_left" else "hand_carry_right"
            itemType == 3 -> if (direction == Direction.LEFT) "hand_carry" else ""
            else -> if (direction == Direction.LEFT) "hand_lowered_left" else "hand_lowered_right"
        }
        val animTo = when {
            itemType == 1 -> if (direction == Direction.LEFT) "hand_carry_left_to_right" else "hand_carry_right_to_left"
            itemType == 3 -> if (direction == Direction.LEFT) "hand_carry" else ""
            else -> if (direction == Direction.LEFT) "hand_lowered_left" else "hand_lowered_right"
        }

        if (animFrom.isEmpty() && animTo.isEmpty()) {
            return ""
        }

        return when (animWalk) {
            "bench/bench_sit" -> "tracks/hand/" + "0" + "/" + animFrom

            "home_in/default" -> "tracks/hand/home_in/" + animFrom
            "home_out/default" -> "tracks/hand/home_out/" + animFrom

            "home_in/scene" -> "tracks/hand/home_in_scene/" + animFrom

            "home_in/direct", "home_in" -> "tracks/hand/home_in_direct/" + animFrom

            // The three walk end animations share the hand poses of the straight walk in folder
            // "0".
            WalkAnimations.endTracks[0], WalkAnimations.endTracks[1], WalkAnimations.endTracks[2] -> "tracks/hand/0/" + animFrom
            AnimNames.names[1] -> "tracks/hand/home_out/hand_carry_right"

            "rotation/0" -> "tracks/hand/rotation/" + animTo
            "rotation/45" -> "tracks/hand/rotation_45/" + animTo
            "rotation/from_45" -> "tracks/hand/rotation_from_45/" + animTo
            else -> {
                val handPrefix = getHandPrefix(animWalk)
                if (handPrefix != null) {
                    "$handPrefix$animFrom"
                } else {
                    ""
                }
            }
        }
    }

    /**
     * For "walk/X", the result is "tracks/hand/X/". Null for non-walk animations that are not
     * listed makes `onAnimationData` treat the hand set as unchanged.
     */
    fun getHandPrefix(baseAnim: String): String? {
        return when (baseAnim) {
            "home_in/direct" -> "tracks/hand/home_in_direct/"
            "home_in/scene" -> "tracks/hand/home_in_scene/"
            "rotation/0" -> "tracks/hand/rotation/"
            "rotation/from_45" -> "tracks/hand/rotation_from_45/"
            "rotation/45" -> "tracks/hand/rotation_45/"
            else -> if (baseAnim.startsWith("walk/")) {
                "tracks/hand/" + baseAnim.substringAfter("walk/") + "/"
            } else {
                null
            }
        }
    }

    /**
     * Types 1 and 2 append the angle name of `carryDirection`, mirrored when the actor does not
     * face LEFT, while type 3 has no angle. Type 4, other types, and a non-zero `carryDirection`
     * with no `carryItem` all throw.
     */
    fun getCarrySuffix(): String {
        if (!hasCarryItem()) {
            return "default"
        }

        val carryType = checkNotNull(carryItem).carryType
        if (carryType == 3) {
            return "hand_carry"
        }
        val carryName =
            when (carryType) {
                1 -> "hand_carry"
                2 -> "hand_lowered"
                else -> error("carry type=$carryType is unexpected")
            }

        val dir = if (direction == Direction.LEFT) carryDirection else Direction.flip(carryDirection)

        val degreeName = Direction.angleName(dir)
        return "${carryName}_$degreeName"
    }

    /**
     * Angles 135, 225 and 315 share the diagonal folders; 180 and any unlisted angle fall to "0".
     */
    fun getDirectionSuffix(): String = when (getCurrentAngle()) {
        0 -> "0"
        45, 135 -> "45"
        90 -> "90"
        225, 315 -> "from_45"
        270 -> "from_90"
        else -> "0"
    }

    /**
     * Hook run on every weather change, after the skin is refreshed.
     */
    protected open fun onCarryChanged() {
    }

    private fun onWeatherChange() {
        refreshSkin()
        onCarryChanged()
    }

    /**
     * Any culture change reapplies the skin; the controller passed in is not read.
     */
    private fun onCultureChange(culture: CultureController) {
        refreshSkin()
    }

    /** The default skin follows the season. */
    private fun onContextChange(e: DeltaEvent) {
        // Other context changes are ignored; only the season flag of the delta triggers a refresh.
        if ((e.value as LandscapeContextDelta).season) refreshSkin()
    }

    /**
     * The skin goes first, then the actor jumps to the idle pose that matches the angle of its
     * current animation.
     */
    override fun onActivate() {
        super.onActivate()
        refreshSkin()
        skip(getIdleAnimation())
    }

    override fun isForceUpdate(): Boolean {
        return forceUpdate
    }

    /**
     * Records the carry state before attaching, so later direction changes can rebuild the
     * attachment from `carryItem`.
     */
    fun addCarryItem(dir: Int, carryType: Int, itemName: String, itemSkeleton: GlActor?, offsetX: Float, offsetY: Float, pivot: Vec2 = Vec2(0f), startOffset: Vec2 = Vec2(0f), alpha: Float = 0f, rotation: Float = 0f) {
        carryDirection = dir
        carryItem = CarryItem(itemName, carryType, Vec2(pivot), rotation)

        attachCarryItem(
            dir,
            carryType,
            itemName,
            itemSkeleton,
            offsetX,
            offsetY,
            pivot,
            startOffset,
            alpha,
            rotation,
        )
    }

    fun reattachCarryItem() {
        val item = carryItem ?: return
        attachCarryItem(
            carryDirection,
            item.carryType,
            item.itemName,
            pivot = item.pivot,
            rotation = item.rotation,
        )
    }

    /**
     * Type 3 uses the center slot. Type 4 needs `setHandSlot` first, or `checkNotNull` throws.
     * Other types use the left or right object slot, chosen from `dir` mirrored when the actor
     * does not face LEFT.
     */
    private fun attachCarryItem(
        dir: Int,
        carryType: Int,
        itemName: String,
        itemSkeleton: GlActor? = null,
        offsetX: Float = 1f,
        offsetY: Float = 1f,
        pivot: Vec2 = Vec2(0f),
        startOffset: Vec2 = Vec2(0f),
        alpha: Float = 0f,
        rotation: Float = 0f,
    ) {
        val slot: String
        val bone: String

        val handDir = if (direction != Direction.LEFT) Direction.flip(dir) else dir

        when {
            carryType == 3 -> {
                slot = "center_obj"
                bone = "center_obj"
            }

            carryType == 4 -> {
                slot = checkNotNull(handSlotName)
                bone = checkNotNull(handBoneName)
            }

            handDir == Direction.LEFT -> {
                slot = "object_l"
                bone = "object_l"
            }

            else -> {
                slot = "object_r"
                bone = "object_r"
            }
        }

        // Types 3 and 4 add no angle to `rotation`; all other types add 90.
        val newBoneAngle2 = rotation + if (carryType != 1) {
            if (carryType == 3 || carryType == 4) {
                0f
            } else {
                90f
            }
        } else {
            90f
        }

        // Rotate a copy of the pivot by the bone angle.
        val rotatedPivot = pivot.copy()
        val boneAngleRad = Angles.INSTANCE.toRadians(newBoneAngle2)
        val sinValue = sin(boneAngleRad).toFloat()
        val cosValue = cos(boneAngleRad).toFloat()
        val px = rotatedPivot.data[0]
        val py = rotatedPivot.data[1]

        // A 2D rotation by the bone angle. For example, a pivot of (10, 0) with an angle of 90
        // becomes about (0, 10).
        rotatedPivot.data[0] = px * cosValue - py * sinValue
        rotatedPivot.data[1] = px * sinValue + py * cosValue

        if (MpLogger.rd && this.isInactive()) {
            p("===$name.attachItemToHand(slot=$slot bone=$bone item=$itemName angle=$newBoneAngle2)")
        }

        // A given skeleton must be a SpineActor or `check` throws; without one, the item is
        // attached by its name.
        if (itemSkeleton != null) {
            check(itemSkeleton is SpineActor)
            attachSkeletonToSlot(
                slot,
                bone,
                offsetX,
                offsetY,
                newBoneAngle2,
                startOffset.data[0],
                startOffset.data[1],
                rotatedPivot.data[0],
                rotatedPivot.data[1],
                alpha,
                discardSlot = true,
                itemSkeleton,
            )
        } else {
            attachSkeletonToSlot(
                slot,
                bone,
                offsetX,
                offsetY,
                newBoneAngle2,
                startOffset.data[0],
                startOffset.data[1],
                rotatedPivot.data[0],
                rotatedPivot.data[1],
                alpha,
                discardSlot = true,
                itemName,
            )
        }
    }

    /**
     * Slots are always cleared, but the carry state resets only when the name matches the current
     * item.
     */
    fun removeCarryItem(itemName: String) {
        removeItemSlots(itemName)
        if (carryItem?.itemName == itemName) {
            carryItem = null
            carryDirection = 0
        }
    }

    /**
     * Measures how many screen units `distance` covers along world X and along world Z at the
     * actor. The carry offset is scaled by those lengths, and the result is converted back into a
     * world offset from the actor. Vertical angles scale x by the Z length, and y always uses the
     * Z length.
     */
    fun getCarryPosition(angle: Int, distance: Float): Vec2 {
        val proj = requireProjector()
        val dirVector = CarryOffsets.getOffset(angle)
        val zero = proj.project(worldPositionXZ)
        val plusX = proj.project(worldPositionXZ + Vec2(distance, 0.0f)).data[0] - zero.data[0]
        val plusY = proj.project(worldPositionXZ + Vec2(0.0f, distance)).data[1] - zero.data[1]

        val d = if (CarryOffsets.isVertical(angle)) plusY else plusX

        val carryPosition =
            proj.unproject(
                Vec2(
                    zero.data[0] + abs(d) * dirVector.data[0],
                    zero.data[1] + abs(plusY) * dirVector.data[1],
                ),
            ) - worldPositionXZ
        return carryPosition
    }

    private fun baseSkinName(): String = skinName ?: getDefaultSkin()

    /**
     * Assigning the current name does nothing; a new one rebuilds the skin.
     */
    fun setSkinName(name: String?) {
        if (skinName == name) return
        skinName = name
        refreshSkin()
    }

    fun setSecondarySkinName(skinName: String?) {
        if (secondarySkinName == skinName) return
        secondarySkinName = skinName
        refreshSkin()
    }

    protected abstract fun getDefaultSkin(): String

    /**
     * Skin changes before loading or after disposal are dropped. `applySkin` runs again on
     * activation.
     */
    protected fun refreshSkin() {
        if (this.isLoaded && !this.isDisposed()) {
            applySkin()
        }
    }

    /**
     * Clearing `skinOverride` discards any skin chosen by `nextWalkTrack`. The resolved skin is
     * the base layer and the secondary skin, if set, lies over it. Either name missing from the
     * skeleton throws.
     */
    protected open fun applySkin() {
        if (this.isDisposed()) {
            return
        }

        val skel = spine.getSkeleton()
        skinOverride = null

        // Create a composite skin to hold the layers.
        val compositeSkin = CppSpineCompositeSkin("current")

        // Add the main skin as the base layer.
        val currentSkin = checkNotNull(skel.findSkin(resolveSkin()))
        compositeSkin.addSkin(currentSkin)

        // Add the secondary skin if it is set.
        val secondary = secondarySkinName
        if (secondary != null) {
            val secondarySkin = checkNotNull(skel.findSkin(secondary))
            compositeSkin.addSkin(secondarySkin)
        }

        setSkinComposite(compositeSkin)
    }

    /**
     * Only walk changes on track 0 matter, and only while a ScriptHuman runs. Head variation
     * starts when the walk becomes a flip target and no head pose is playing yet, or when the hand
     * set changes. For example, "walk/45" to "walk/90" changes "tracks/hand/45/" to
     * "tracks/hand/90/". Any other walk change fades both head layers.
     */
    override fun onAnimationData(trackIndex: Int, data: TrackSettings, entry: SpineTrackEntry?) {
        val scriptHuman = currentScript as? ScriptHuman ?: return

        val handAnim = animationNames[trackIndex]
        val walkTrackEntry = tracks[0]

        if (trackIndex == 0) {
            if (walkTrackEntry != null && scriptHuman.isFlipTarget(data.name)) {
                val from = getHandPrefix(handAnim)
                val to = getHandPrefix(data.name)
                if (animationNames[3].isEmpty() || from != null && to != null && to != from) {
                    when (headVariationMode) {
                        HeadVariation.NONE, HeadVariation.TARGET -> {
                            // no variation
                        }

                        HeadVariation.RANDOM -> {
                            playHeadTrack(true)
                        }

                        HeadVariation.RANDOM_FORWARD -> {
                            playForwardStep()
                        }
                    }
                }
            } else {
                scriptHuman.tracks.fadeOut(3, 0.08f)

                scriptHuman.tracks.fadeOut(4, 0.08f)
            }
        }
    }

    /**
     * Walk names that are not listed give null; callers then use "tracks/head2/0/".
     */
    private fun headTrackForWalk(walk: String): String? {
        when (walk) {
            "walk/90_to_90" -> return "tracks/head2/45/"
            "walk/45_to_90" -> return "tracks/head2/90/"
            "walk/0_to_45" -> return "tracks/head2/45/"
            "home_in/direct", "home_in/scene", "walk/0" -> return "tracks/head2/0/"
            "walk/from_45" -> return "tracks/head2/from_45/"
            "walk/from_90" -> return "tracks/head2/from_90/"
            "walk/45" -> return "tracks/head2/45/"
            "walk/90" -> return "tracks/head2/90/"
        }
        return null
    }

    /**
     * Taps are ignored while the village arena is disabled. Only Grandpa and Villager pass a name,
     * so any other subclass opens the popup with null.
     */
    override fun doTap(e: PointerEvent) {
        if (!getVillageArena().enabled) return
        var name: String? = null
        if (this is Grandpa) {
            name = this.name
        } else if (this is Villager) {
            name = this.name
        }
        landscape.context.showPopup(name)
    }

    override fun getDefaultDirection(): Int = defaultDirection

    /**
     * Moves to location node 2, faces right and hides; the direction setter also re-hangs any
     * carried item.
     */
    fun resetPosition() {
        setWorldPositionXZ(arena.locations.node(2).position().copy())
        direction = Direction.RIGHT
        isVisible = false
    }

    /**
     * Advances before reading, so the first call picks entry 1. For example, a three-skin sequence
     * cycles 1, 2, 0. An empty sequence throws on the modulo.
     */
    fun nextWalkTrack() {
        listIndex++
        val trackList = getWalkSequence()
        listIndex %= trackList.size
        skinOverride = trackList[listIndex]
    }

    /**
     * A script with a node (an activity's is the one it runs at, when the node hosts it) first
     * walks there as a NodeActorScript carrying its args, then runs.
     */
    fun goThenRun(script: ActorScript, callback: ((ActorScript) -> Unit)? = null) {
        script.attachTo(this)
        // An activity's node is used only when that node's host is this exact script.
        val node = script.node ?: (script as? TreeActor)?.activityNode()?.takeIf { it.getHost() === script }
        if (node == null) return runScript(script, callback)
        // The resolved node is stored back, so the script sees where it was walked to.
        script.node = node
        val scriptWrapper = NodeActorScript(node)
        scriptWrapper.args = script.args
        // The callback is passed only to the real script, which runs only if the walk was not
        // cancelled.
        runScript(scriptWrapper) { if (!it.isCancelled) runScript(script, callback) }
    }

    /**
     * Back to the default skeleton and skin; `doExited` calls this.
     */
    override fun resetState() {
        super.resetState()
        setSkeleton(null)
        setSkinName(null)
    }

    /**
     * `doRemoved` must remove these same three listeners. Calling `onWeatherChange` applies the
     * current skin right away.
     */
    override fun doAdded() {
        super.doAdded()
        landscape.context.weather.changed.addListener(::onWeatherChange)
        landscape.context.cultureController.changed.add(::onCultureChange)
        landscape.context.onChange.onEvent(::onContextChange)
        onWeatherChange()
    }

    override fun doRemoved() {
        super.doRemoved()
        landscape.context.weather.changed.removeListener(::onWeatherChange)
        landscape.context.cultureController.changed.remove(::onCultureChange)
        landscape.context.onChange.removeListener(::onContextChange)
    }

    override fun doExited() {
        resetState()
    }

    fun setHandSlot(slotName: String, boneName: String) {
        handSlotName = slotName
        handBoneName = boneName
    }

    /**
     * The custom skin replaces the base only when the weather option is on, a custom name is set,
     * and the base skin is listed in `customSkinNames`.
     */
    protected fun resolveSkin(): String {
        val base = baseSkinName()
        return if (context.weather.settings.options.isEnabled && customSkinName != null && customSkinNames.contains(base)) {
            checkNotNull(customSkinName)
        } else {
            base
        }
    }

    /**
     * Half the animation time, times the scaled duration, times the speed reduction, with INERTIA
     * adding 35%. For example, time 1, a 2-second duration at scale 1 and a reduction of 1 give
     * 1.0, or 1.35 with inertia. A near-zero duration throws.
     */
    protected fun computeInertiaOffset(animName: String, animationTime: Float, speedReduction: Float): Float {
        val scriptHuman = currentScript as? ScriptHuman ?: return 0f

        val t = 0.5f * animationTime
        val trackDuration = spine.state.getAnimationDuration(animName) * scriptHuman.getAnimationScale(0, animName)

        check(trackDuration > 0.000001f) { "probably animation $animName not found, skeleton=${spine.atlasSkeletonsHash}, loaded=${spine.isLoaded}" }

        var position = t * trackDuration * speedReduction

        when (scriptHuman.inertia.mode) {
            SpineActor.InertiaMode.INERTIA -> position *= 1.35f
            SpineActor.InertiaMode.NO_INERTIA -> {}
        }

        return position
    }

    /**
     * The arena passed in must be a VillageArena or the cast throws.
     */
    fun getVillageArena(): VillageArena = arena as VillageArena

    protected fun getVillageLandscape(): VillageLandscape = landscape as VillageLandscape

    fun isContextActive(): Boolean = context.isActive()

    /**
     * Setting the current value does nothing. A real change removes the item attachments and
     * reattaches them, so the item moves to the mirrored hand.
     */
    override var direction: Int
        get() = super.direction
        set(value) {
            if (super.direction == value) return
            super.direction = value
            clearCarrySlot()
            reattachCarryItem()
        }

    abstract fun createScriptSettings(): ScriptHuman.Settings

    abstract fun getCarryOffset(index: Int): Pair<Float, Float>

    companion object {
        private val DEFAULT_SPEEDS: Array<Float> = arrayOf(50f, 50f, 50f, 50f, 50f, 50f, 50f, 50f)

        // Loaded with the class and preloaded per skeleton in `onSkeletonReady`; `onStep` picks
        // from this set when the season id is not "winter".
        private val GRASS_STEP_SOUNDS: Array<String> = StepSoundNames.load("village/grass_step_", 7, 1)

        fun getSnowStepSounds(): Array<String> = SNOW_STEP_SOUNDS

        // Used instead of the grass set whenever the season id is "winter".
        private val SNOW_STEP_SOUNDS: Array<String> = StepSoundNames.load("village/snow_step_", 4, 1)
    }
}
