/*
 * Wraps a SpineObject skeleton as a landscape actor that loads itself asynchronously, plays
 * animations on five tracks, moves by gaits and directions, takes depth-based lighting, carries
 * other actors in its slots and tracks an activity lifecycle. Loading goes loadAsync, then
 * startLoad, then a task that on success posts skin and bounds setup to the landscape thread;
 * loadAsync's callback then runs onLandscapeLoaded, onSkeletonReady and readyEvent once.
 * activate() and deactivate() bracket each appearance. An activity moves from goingActivityId to
 * enteredActivityId via enterGoingActivity, then finishActivity sets exitingActivity and
 * leaveActivity clears all three, with onActivityChange suppressed inside runBatched. The
 * setAnimation, playAnimation and clear helpers keep animName and trackEntries in step with the
 * spine state.
 */
package spine.actor

import angles.DirectionAngles
import app.math.Rect
import app.math.Vector2
import color.ColorTransforms.create as createColorTransform
import color.ColorTransforms.mixColors
import color.ColorTransforms.combine as multiplyColorTransforms
import color.ColorTransforms.setColorTint
import engine.Engine
import app.math.Direction
import app.math.Direction.sign as directionSign
import engine.mainThread
import app.math.Direction.mirror as mirrorDirection
import motion.Gait
import reporting.ErrorReporter as CrashLog
import rs.core.MpLogger
import rs.core.event.DeltaEvent
import rs.core.event.Signal
import rs.core.event.ValueProperty
import rs.core.p
import rs.core.task.Task
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.TextureImage as Sprite
import rs.lib.mp.spine.CppSpineCompositeSkin
import rs.lib.mp.spine.RsSpineManager
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineObjectLoadTask
import rs.lib.mp.spine.SpineTrackEntry
import app.scripting.Script
import spine.actor.AnimationParams as AnimationData
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import context.LandscapeContextDelta
import context.fillColorTransform
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.gl.landscape.core.SpineDownloadForLandscapeTask
import yo.lib.mp.model.landscape.LandscapeInfo
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Subclasses fill in behaviour through the open hooks: onLandscapeLoaded, onSetupPose, onActivate,
 * onAfterActivate, onAnimationData, getAngleByAnimation, canHandleRequest and the direction and
 * transition getters.
 */
abstract class SpineActor(landscapeView: LandscapeView, val spineObject: SpineObject) : LandscapeActor(landscapeView, spineObject) {
    /**
     * Builds a new SpineObject on the given manager and passes it to the primary constructor.
     */
    constructor (landscapeView: LandscapeView, spineManager: RsSpineManager) : this(landscapeView, SpineObject(spineManager))

    /**
     * When set, its gait takes precedence in activeGait, and setStand puts its animationPrefix in
     * front of idle animation names.
     */
    var dbManager: SpineActorManager? = null
    var isStanding = false

    var hasTurnAnim = false
        private set
    var hasFortyFiveAnim = false
        private set
    /**
     * Owned composite skin: setSkinComposite destroys the previous one when it is replaced, and
     * dispose passes null so the last one is destroyed too.
     */
    private var currentSkin: CppSpineCompositeSkin? = null
    var isPinned = false
    /**
     * getSpeedForAnimation asks this first with the animation name and raw progress; a NaN result
     * falls through to the built-in rules.
     */
    var customAnimationSpeed: ((String, Float) -> Float)? = null

    // While above zero, activity change is not dispatched
    private var batchCounter = 0
    /**
     * The worldZ setter recolours only when depth has moved more than 50 from this value, and then
     * stores the new depth here.
     */
    private var lastColorUpdateZ = 0f
    /**
     * Set only inside loadAsync's first successful callback, and only once the landscape has a
     * stage; slotNames, applyLightToSlots and the context listener wait for it.
     */
    private var loaded = false
    /**
     * Comes from SpineObjectLoadTask.isCachedSkeletonLoad, so it can only become true for asset
     * paths.
     */
    var cachedSkeleton = false
        private set
    var isDebugLogging = false
        private set
    var texturePath: String? = null
    var poseAnimation: String? = null
    var fallbackSkin: String? = null
    /**
     * Stored by hold, run once and cleared by release.
     */
    private var releaseCallback: (() -> Unit)? = null
    /**
     * Kept so that later loads reuse the same task instead of starting a new one; dispose cancels
     * it if it is still running.
     */
    private var loadTask: Task? = null
    var sprite: Sprite? = null
    private var alwaysShowPivot = false
    /**
     * Non-null while this actor sits in another actor's slot; attachActor refuses to attach the
     * same child twice to one parent.
     */
    private var parentActor: SpineActor? = null
    var customFactor = 0f
    var customWeight = 0f

    val readyEvent = Signal<SpineActor>()
    private val onActivityChange = Signal<SpineActor>()

    var baseName: String = ""
    var skeletonName: String = ""
    var availableSkinNames = emptyArray<String>()

    /**
     * The setter reads flipMode after the assignment, so flipX becomes true only for the value 1
     * and false for every other value, including the default 2.
     */
    var flipMode = 2
        set(value) {
            if (field == value) return
            field = value
            flipX = flipMode == 1
        }

    var colorEnabled = true

    /**
     * Keyed by actor name; a record whose actor is null is pending until attachPendingActors finds
     * a matching child in the parent container.
     */
    val attachedActors = HashMap<String, Attachment>()

    /**
     * Besides renaming, "walk" and "run" switch currentSpeed to walkSpeed or runSpeed; other names
     * leave currentSpeed alone. The name must be a key in gaitTable, or currentGait throws.
     */
    var gaitName = "walk"
        set(value) {
            if (field == value) return
            if (value == "walk") {
                currentSpeed = walkSpeed
            } else if (value == "run") {
                currentSpeed = runSpeed
            }
            field = value
        }

    /**
     * Registered gaits by name in insertion order; init seeds walk and run, and addGait, setGait
     * and the two gait setters add more.
     */
    private val gaitTable: MutableMap<String, Gait> = LinkedHashMap()

    /**
     * Drops any entry stored under the new gait's name and stores the new gait there; if the old
     * gait had a different name, it stays in the table under that name.
     */
    var walkGait: Gait = Gait("walk")
        set(value) {
            if (field == value) return
            gaitTable.remove(value.name)
            field = value
            gaitTable[value.name] = value
        }

    var runGait: Gait = Gait("run").also {
        it.speed = 1f
    }
        set(value) {
            if (field == value) return
            gaitTable.remove(value.name)
            field = value
            gaitTable[value.name] = value
        }

    var currentSpeed = 100f
    var defaultScale = 1f
    private val initialDirection = Direction.RIGHT

    val light by lazy {
        landscape.context.light
    }

    var walkSpeed = 100f
    var runSpeed = 200f
    var shadowOffset = 50f
    var baseSpeed = 35f
    var verticalSpeed = 20f

    /**
     * Derives the per-axis speed for a 45 degree move, sqrt(v²/2): 100 gives about 70.71 on each
     * axis. Because NaN never equals itself, assigning NaN always recomputes.
     */
    var movementSpeed: Float = Float.NaN
        set(v) {
            if (movementSpeed == v) return
            field = v
            diagonalMovementSpeed = sqrt(v.pow(2) / 2f)
        }
    var diagonalMovementSpeed: Float = Float.NaN
        private set

    var propertyMap: Map<String, Any> = emptyMap()

    var directionMode: DirectionMode = DirectionMode.BY_DIRECTION

    /**
     * One entry per track 0 to 4, kept in step with animName; any larger track index fails on
     * these arrays.
     */
    val trackEntries = arrayOfNulls<SpineTrackEntry>(5)

    val animName = arrayOf("", "", "", "", "")

    /**
     * NaN means updateColorTransform uses the context's ambient transform alone; a number tints
     * with baseLightColor mixed with the light's colour by this level. Assigning NaN always
     * recolours, since NaN never equals itself.
     */
    var lightLevel = Float.NaN
        set(value) {
            if (field == value) return
            field = value
            updateColorTransform()
        }

    private var baseLightColor = 0xFFFFFF
    private val auxMap: Map<String, Any> = emptyMap()

    /**
     * hold and release each check the opposite state first, so a second hold or a release without
     * a hold throws.
     */
    val isHeld = ValueProperty(false)

    /**
     * Throws if read before loading; after that the first read's slot list is cached for the
     * actor's lifetime.
     */
    val slotNames: Array<String> by lazy {
        check(loaded)
        val names = ArrayList<String>()
        val slotCount = spineObject.skeleton.slotCount
        for (i in 0 until slotCount) {
            names.add(spineObject.skeleton.getSlotAt(i))
        }
        names.toTypedArray()
    }

    /**
     * A single record that holds the x, y, scale, parent and bounds of the most recently attached
     * actor as they were before attachActor, so detachActor can restore them.
     */
    private val attachState = ParentState()

    /**
     * May go from null to an id or from an id to null; replacing one non-null id with another
     * throws, and every real change dispatches unless batched.
     */
    var goingActivityId: String? = null
        set(value) {
            if (field == value) return
            if (value != null && field != null) {
                throw IllegalStateException("Unexpected goingActivity overwrite, field=" + field + ", value=" + value + " for " + name)
            }
            field = value
            dispatchActivityChange()
        }

    /**
     * When the new value equals the going id, the going id is cleared first inside runBatched so
     * that step does not dispatch. For example, going "sit" and then entered = "sit" clears going
     * silently, sets entered and dispatches once. Replacing a non-null entered id with another
     * throws.
     */
    var enteredActivityId: String? = null
        set(value) {
            if (goingActivityId == value) {
                runBatched {
                    goingActivityId = null
                }
            }
            if (field == value) return
            p("activity=" + value + " for " + name)
            if (value != null && field != null) {
                throw IllegalStateException("Unexpected activity overwrite, field=" + field + ", value=" + value + " for " + name)
            }
            field = value
            dispatchActivityChange()
        }

    /**
     * Setting true while already true throws, so an activity can only be finished once before
     * leaveActivity resets it.
     */
    var exitingActivity = false
        set(value) {
            val old = field
            if (old && value) {
                throw IllegalStateException("Finishing activity for the second time for " + name)
            }
            if (old == value) return
            field = value
            dispatchActivityChange()
        }

    var isActivated = false
        set(value) {
            if (field == value) return
            field = value
        }

    var isParked = false

    /**
     * Index as seen when facing right; directionIndex and getDirectionIndexSuffix mirror it when
     * the actor faces left.
     */
    var myDirectionIndex = 0
        set(value) {
            if (field == value) return
            field = value
        }
        get() {
            return field
        }

    init {
        gaitTable[walkGait.name] = walkGait
        gaitTable[runGait.name] = runGait
        isInteractive = true
        toDisposeOnExit = false
        // A live read-only view of bounds divided by scale, so hit testing works in unscaled
        // units: bounds.left -50 at scale 2 reads as -25. Every setter throws.
        hitBounds = object: Rect() {
            override var left: Float
                get() = this@SpineActor.bounds.left / this@SpineActor.scale
                set(v: Float) {
                    throw IllegalStateException("Read only")
                }
            override var bottom: Float
                get() = this@SpineActor.bounds.bottom / this@SpineActor.scale
                set(v: Float) {
                    throw IllegalStateException("Read only")
                }
            override var top: Float
                get() = this@SpineActor.bounds.top / this@SpineActor.scale
                set(v: Float) {
                    throw IllegalStateException("Read only")
                }
            override var right: Float
                get() = this@SpineActor.bounds.right / this@SpineActor.scale
                set(v: Float) {
                    throw IllegalStateException("Read only")
                }
        }
        // hitBounds is derived from bounds, so any bounds change is reported as a hit rect change.
        bounds.onChange.add {
            doAfterHitRectChange()
        }
    }

    /**
     * Applied at once only when the skeleton is loaded and not disposed, where null becomes the
     * empty skin name; otherwise startLoad's posted setup and onSkeletonReady apply it later.
     */
    open var skinOverride: String? = null
        set(value) {
            if (field == value) return
            field = value
            if (spineObject.isLoaded && !spineObject.isDisposed) {
                spineObject.skeleton.setSkin(value ?: "")
                spineObject.skeleton.setToSetupPose()
            }
            updatePivotAttachment()
        }

    /**
     * Nested calls add to the counter, so dispatch only resumes once the outermost block has
     * returned.
     */
    private fun runBatched(block: () -> Unit) {
        batchCounter++
        block()
        batchCounter--
    }

    private fun dispatchActivityChange() {
        if (batchCounter == 0) {
            onActivityChange.dispatch(this)
        }
    }

    /**
     * Only SpineActor instances pass the check. It returns false while the texture is missing or
     * invalid; a valid texture on a skeleton that is not loaded yet writes both names to the crash
     * log and throws.
     */
    private fun isAttachable(obj: DisplayObject): Boolean {
        check(obj is SpineActor)
        val actorSpine = obj.spineObject
        val texture = actorSpine.texture
        if (texture != null && texture.isValid) {
            if (!actorSpine.isLoaded) {
                CrashLog.putString("attachment actor", obj.name)
                CrashLog.putString("actor", name)
                throw IllegalStateException("Object to attach is not loaded yet")
            }
            return true
        }
        return false
    }

    private fun startLoad(callback: () -> Unit): Task {
        require(!landscape.isDisposed)
        landscape.renderer.renderThread.checkThread()
        val task = loadTask
        // An existing task is reused. A finished task calls back only if it succeeded (a cancelled
        // or failed one never does), and a running task calls back when it finishes.
        if (task != null) {
            if (task.isFinished) {
                if (task.isSuccess) {
                    if (task is SpineObjectLoadTask) {
                        val loadedObject = checkNotNull(task.spineObject)
                        check(loadedObject.isLoaded)
                    }
                    callback()
                }
                return task
            }
            task.onFinishSignal.add {
                callback()
            }
            return task
        }
        val path = landscape.dirPath + "/" + baseName + ".zip"
        val isAsset = path.startsWith("assets://")
        val newTask: Task
        if (isAsset) {
            val objectLoadTask = SpineObjectLoadTask(spineObject.spineManager, path, skeletonName, availableSkinNames, spineObject)
            newTask = objectLoadTask
            val texturePath = texturePath
            if (texturePath != null) {
                objectLoadTask.setTexturePath(texturePath)
            }
        } else {
            newTask = SpineDownloadForLandscapeTask(landscape, spineObject.spineManager, skeletonName, availableSkinNames, path, 0)
        }
        // Nothing happens on failure, so callback never runs and the failed task stays in
        // loadTask, where later calls find it finished but not successful.
        newTask.setOnFinishCallbackFun {
            if (newTask.isSuccess) {
                val loadedObject: SpineObject?
                if (isAsset) {
                    val objectLoadTask = newTask as SpineObjectLoadTask
                    cachedSkeleton = objectLoadTask.isCachedSkeletonLoad
                    loadedObject = objectLoadTask.spineObject
                } else {
                    loadedObject = (newTask as SpineDownloadForLandscapeTask).spineObject
                }
                checkNotNull(loadedObject)
                check(!loadedObject.isDisposed)
                check(loadedObject.isLoaded)
                // Setup is posted to the landscape thread, and skipped if the actor is disposed by
                // then. The override skin is applied before computeSetupBounds, so the setup bounds
                // use that skin.
                landscape.threadController.post {
                    if (isDisposed) return@post
                    spineObject.scale = 1.0001f
                    spineObject.isPlaying = true
                    val skin = skinOverride
                    if (skin != null && spineObject.isLoaded) {
                        check(!spineObject.isDisposed)
                        spineObject.skeleton.setSkin(skin)
                    }
                    bounds.setRect(computeSetupBounds())
                    callback()
                }
            }
        }
        newTask.start()
        // Stored after start so that later calls take the reuse branch above.
        loadTask = newTask
        return newTask
    }

    /**
     * If the skeleton is already loaded, the callback runs at once and no task is returned.
     * Otherwise the first successful completion does the one-time setup guarded by loaded, and
     * every completion then invokes callback, except when the actor is disposed or the stage is
     * missing.
     */
    fun loadAsync(callback: ((SpineActor) -> Unit)? = null): Task? {
        if (spineObject.isLoaded) {
            callback?.invoke(this)
            return null
        }
        return startLoad {
            if (!isDisposed) {
                if (!loaded) {
                    onLandscapeLoaded(landscape.info)
                    // With no stage, a live landscape is an error and throws; a disposed landscape
                    // is only logged, and the method returns before setting loaded or calling
                    // back.
                    if (landscape.stage == null) {
                        CrashLog.putBoolean("landscape.isDisposed", landscape.isDisposed)
                        CrashLog.putBoolean("isDisposed", isDisposed)
                        CrashLog.putBoolean("hasParent", parent != null)
                        if (!landscape.isDisposed) {
                            throw IllegalStateException("landscape.stage missing")
                        }
                        CrashLog.captureException(IllegalStateException("landscape.stage missing because landscape is already disposed"))
                        return@startLoad
                    }
                    ticker = landscape.renderer.ticker
                    // A freshly loaded actor stays hidden until activate makes it visible.
                    isVisible = false
                    loaded = true
                    spineObject.skeleton.setToSetupPose()
                    onSkeletonReady()
                    readyEvent.dispatch(this)
                }
                callback?.invoke(this)
            }
        }
    }

    /**
     * Casts the event value to LandscapeContextDelta, so a null event fails the cast. It recolours
     * only for full or light changes, and only after loading.
     */
    private fun onLandscapeContextChange(e: DeltaEvent?) {
        val delta = e?.value as LandscapeContextDelta
        if ((delta.all || delta.light) && loaded) {
            updateColorTransform()
        }
    }

    private fun onShowActorPivotsChange(value: Boolean) {
        updatePivotAttachment()
    }

    /**
     * Scales the skeleton-space bone position by the actor's scale.
     */
    fun getBonePositionScaled (name: String): Vector2 {
        return spineObject.getBonePosition(name).multiply(scale)
    }

    /**
     * Fraction of the direction track at which getDirectionFrame stops: 0.5 when the index,
     * mirrored for the facing direction, is 2, otherwise 0.
     */
    open fun getDirectionWeight (mirrorIndex: Int): Float {
        if (mirrorIndexByDirection(mirrorIndex) == 2) return 0.5f
        return 0f
    }

    /**
     * Returns the index unchanged when facing right and mirrorDirection of it otherwise.
     */
    fun mirrorIndexByDirection (value: Int): Int {
        if (direction == Direction.RIGHT) return value
        return mirrorDirection(value)
    }

    /**
     * The mirrored, scaled bone offset plus the actor's world position.
     */
    fun getWorldBonePosition (bone: String): Vector2 {
        return getBonePositionMirrored(bone).add(worldPositionXY)
    }

    open fun resetDirectionIndex() {
        myDirectionIndex = 0
    }

    /**
     * With 45 degree walk animations, DirectionAngles names the current angle; otherwise it is
     * "default". setWalkFrame turns this into a gait animation name.
     */
    val angleSkinSuffix: String get() {
        return if (hasFortyFiveAnim) {
            val angle = getCurrentAngle()
            DirectionAngles.getName(angle)
        }
        else "default"
    }

    open val directionVector: Vector2 get() {
        return Vector2(directionSign(direction), 0f)
    }

    /**
     * Sets the animation, updates by zero to apply it, seeks to frame unless it is 0, then stops,
     * leaving the skeleton in a still pose.
     */
    fun setAnimationFrame(trackIndex: Int, name: String, frame: Int = 0): SpineTrackEntry {
        val entry = setAnimation(trackIndex, name)
        spineObject.update(0f)
        if (frame != 0) {
            entry.setFrame(frame)
        }
        entry.stop()
        return entry
    }

    /**
     * distance is depth as a fraction of the camera's far plane: worldZ 500 with far 1000 gives
     * 0.5. With a light level, the tint is multiplied by a "light" transform for that distance;
     * with NaN, the ambient transform is written straight into the content's transform. Nothing
     * happens while colorEnabled is false.
     */
    open fun updateColorTransform() {
        if (colorEnabled) {
            val distance = worldZ / landscapeView.camera.far
            val ct = content.requestColorTransform()
            if (!lightLevel.isNaN()) {
                val lightTransform = createColorTransform()
                setColorTint(ct, mixColors(light.color, baseLightColor, lightLevel))
                context.fillColorTransform(lightTransform, distance, "light")
                multiplyColorTransforms(ct, lightTransform, ct)
            }
            else {
                landscapeView.context.fillColorTransform(ct, distance)
            }

            content.applyColorTransform()
        }
    }

    /**
     * Signed horizontal speed: gaitBaseSpeed 35, gaitScale 1, pixelRatio 2 and a direction sign of
     * -1 give -70.
     */
    val baseSpeedScaled get ()= gaitBaseSpeed * directionSign(direction) * gaitScale * Engine.pixelRatio

    fun setAnimationFrame(name: String, frame: Int = 0): SpineTrackEntry {
        return setAnimationFrame(0, name, frame)
    }

    /**
     * Does nothing before loading; only the slots named in lightSlots get the light transform, and
     * other slots keep their current transform.
     */
    fun applyLightToSlots(lightSlots: Array<String>) {
        if (loaded) {
            val distance = worldZ / landscapeView.camera.far
            val ct = spineObject.requestColorTransform()
            context.fillColorTransform(ct, distance, "light")
            for (slot in slotNames) {
                if (slot in lightSlots) {
                    spineObject.setSlotColorTransform(slot, ct, false)
                }
            }
        }
    }

    fun hasPendingActivity ():Boolean {
        return goingActivityId != null || enteredActivityId != null
    }

    /**
     * Only skeletons with a "pivot" slot are affected; it shows "spot_red" when the global flag or
     * alwaysShowPivot is on, and the empty attachment otherwise.
     */
    protected fun updatePivotAttachment() {
        if (spineObject.skeleton.hasSlot("pivot")) {
            spineObject.setAttachment("pivot", if (!Engine.showActorPivots.value && !alwaysShowPivot) "" else "spot_red")
        }
    }

    /**
     * An id counts whether it is still going or already entered, but not once finishing has
     * started.
     */
    fun isInActivity(activityId: String): Boolean {
        return (enteredActivityId == activityId || goingActivityId == activityId) && !exitingActivity
    }

    /**
     * Throws after writing diagnostics when track 0 has no entry, for example after clearTracks or
     * setEmptyAnimation(0).
     */
    val trackZeroEntry: SpineTrackEntry get() {
        trackEntries[0]?.let {
            return it
        }
        CrashLog.putString("actor.name", name)
        CrashLog.putString("animName[0]", animName[0])
        CrashLog.putBoolean("isDisposed", isDisposed)
        throw IllegalStateException("animTrack[0] is null")
    }

    fun hasAttachedActor(actor: SpineActor): Boolean {
        return attachedActors[actor.name] != null
    }

    /**
     * Reads the live track 0 from the spine state rather than trackEntries, divides trackTime by
     * trackDuration and returns whatever getSpeedForAnimation gives for that name and fraction.
     */
    val animationProgress: Float
        get() {
            val trackEntry = spineObject.state.getCurrent(0)
            if (trackEntry == null) return 0f
            val animationName = trackEntry.animationName ?: return 0f

            val rawProgress = trackEntry.trackTime / trackEntry.trackDuration
            return getSpeedForAnimation(animationName, rawProgress)
        }

    fun hasParentActor(): Boolean {
        return parentActor != null
    }

    /**
     * Passing the current skin is a no-op; the new skin goes onto a live skeleton before the old
     * one is destroyed.
     */
    fun setSkinComposite(skin: CppSpineCompositeSkin?) {
        if (currentSkin == skin) {
        return
        }
        if (!spineObject.isDisposed) {
            spineObject.skeleton.setSkin(skin)
        }
        currentSkin?.let { it.destroy() }
        currentSkin = skin
    }

    /**
     * Rules apply in order. A custom non-NaN value wins; "/turn" names and the gait's end, finish
     * and stop plus "rotation/0" give 0; walk names give walkSpeed times gaitScale; "run" names
     * give runSpeed unscaled. The two 45 degree rotations give abs(progress - 0.5) * 2, so
     * progress 0.1 gives 0.8, and anything else gives 0.
     */
    protected open fun getSpeedForAnimation(name: String, progress: Float): Float {
        val customSpeed = customAnimationSpeed
        if (customSpeed != null) {
            val speed = customSpeed(name, progress)
            if (!speed.isNaN()) return speed
        }
        if (name.endsWith("/turn")) return 0f
        if (listOf("$gaitName/end", "$gaitName/finish", "$gaitName/stop", "rotation/0").contains(name)) return 0f
        if (name.startsWith("walk") || name.endsWith("walk/") || name == getWalkGaitName()) {
            return walkSpeed * gaitScale
        }
        if (name.startsWith("run")) return runSpeed
        if (!listOf("rotation/45", "rotation/from_45").contains(name)) return 0f
        return abs(progress - 0.5f) * 2f
    }

    /**
     * Reapplies the override skin and resets to the setup pose before the onSetupPose hook, so
     * subclasses see the final skin.
     */
    protected open fun onSkeletonReady () {
        val skin = skinOverride
        if (skin != null) {

            if (spineObject.isLoaded && !spineObject.isDisposed) spineObject.skeleton.setSkin(skin)
            spineObject.skeleton.setToSetupPose()
        }
        onSetupPose()
    }

    /**
     * getValue throws if gaitName has no registered gait.
     */
    val currentGait get () = gaitTable.getValue(gaitName)

    val isDark get() = light.isDark

    protected open fun onAfterActivate() {}

    val isGaitContinuous: Boolean get() {
        if (activeGait.isContinuous) return true
        return false
    }

    /**
     * Clears the track's bookkeeping as well as the spine track, then updates by zero so the
     * change shows at once.
     */
    fun setEmptyAnimation(trackIndex: Int = 0) {
        spineObject.setEmptyAnimation(trackIndex, false, 0f)
        animName[trackIndex] = ""
        trackEntries[trackIndex] = null
        spineObject.update(0f)
    }

    /**
     * Uses the "container" slot and bone.
     */
    fun attachActor (actor: SpineActor, dx: Float = 0f, dy: Float = 0f) {
        attachActor(actor, "container", "container", dx, dy)
    }

    val isGaitSilent get() = activeGait.isSilent

    /**
     * The child's scale becomes the ratio of screen scales, and its sign is the product of both
     * actors' flipMode and direction signs. For example, a child at 0.5 under a parent at 1 with
     * one sign negative gets -0.5. Its old placement is saved in attachState, it is hidden and
     * listed in dobsDrawnByMyself, and it becomes a child positioned at the offset.
     */
    fun attachActor (actor: SpineActor, slotName: String, boneName: String, dx: Float = 0f, dy: Float = 0f) {
        require(actor.parentActor != this)

        val scaleFactor = actor.screenScale / screenScale
        attachSkeletonToSlot(slotName, boneName, 0f, directionSign(flipMode) * directionSign(direction) * directionSign(actor.flipMode) * directionSign(actor.direction) * scaleFactor, 0f, 0f, 0f, dx, dy, 0f, true, actor)
        dobsDrawnByMyself.add(actor)

        actor.isVisible = false
        actor.parentActor = this

        val state = this.attachState
        state.x = actor.x
        state.y = actor.y
        state.scale = actor.scale
        state.parent = actor.parent
        state.bounds.setRect(actor.bounds)
        actor.isProjected = false

        // Removes the child's own scale from its bounds and applies the slot scale, keeping bounds
        // consistent with the new scale.
        actor.bounds.setRect(actor.bounds.unscaled(actor.scale).scaled(scaleFactor))
        actor.scale = scaleFactor

        actor.x = dx
        actor.y = dy
        addChild(actor)
    }

    /**
     * The manager's gait when one is set and has a gait, otherwise the gait named by gaitName.
     */
    val activeGait: Gait get() {
        return dbManager?.gait ?: currentGait
    }

    /**
     * Registers or replaces the gait, then selects it; for "walk" or "run" the gaitName setter
     * also changes currentSpeed.
     */
    fun setGait(value: Gait) {
        gaitTable[value.name] = value
        gaitName = value.name
    }

    /**
     * The record is stored whether or not the native attach happened, since the actor is only
     * attached natively when its texture is valid. The name cast throws for an actor without a
     * name.
     */
    fun attachSkeletonToSlot (slot: String, bone: String, mass: Float, scale: Float, angBias: Float, sx: Float, sy: Float, x: Float, y: Float, mixDuration: Float, discardSlot: Boolean, actor: SpineActor) {
        val key: String = actor.name as String
        if (isAttachable(actor)) {
            spineObject.attachActorToSlot(slot, bone, mass, scale, angBias, sx, sy, x, y, mixDuration, discardSlot, actor)
        }
        attachedActors[key] = Attachment(slot, bone, mass, scale, angBias, sx, sy, x, y, mixDuration, discardSlot, actor)
    }

    val gaitStartFrame get() = activeGait.startFrame

    /**
     * Stores a pending record by name, then tries at once to resolve it among the parent's
     * children.
     */
    fun attachSkeletonToSlot (slot: String, bone: String, mass: Float, scale: Float, angBias: Float, sx: Float, sy: Float, x: Float, y: Float, mixDuration: Float, discardSlot: Boolean, actorName: String) {
        attachedActors[actorName] = Attachment(slot, bone, mass, scale, angBias, sx, sy, x, y, mixDuration, discardSlot, null)
        attachPendingActors()
    }

    val gaitStartTransition get() = activeGait.startTransition

    /**
     * True when the sun elevation from the landscape's astronomy data is below -6.
     */
    fun isNightSky(): Boolean {
        return getSunElevation() < -6.0
    }

    /**
     * Empties every track, resets the pose and clears both bookkeeping arrays; logs only when both
     * debug flags are on.
     */
    fun clearTracks() {
        spineObject.state.clearTracks()
        spineObject.state.setEmptyAnimations(0f)
        spineObject.skeleton.setToSetupPose()
        animName.fill("")
        trackEntries.fill(null)
        if (MpLogger.rd) {
            if (isDebugLogging) {
                p("===  " + name + ": clear all tracks")
            }
        }
    }

    val gaitStopFrame get() = activeGait.stopFrame

    /**
     * The child must be attached, and its name must have an attachment record or
     * removeSkeletonFromSlot throws. The saved parent, position, scale and bounds are restored,
     * and the child is shown again.
     */
    fun detachActor(actor: SpineActor) {
        checkNotNull(actor.parentActor)
        val actorName = actor.name as String
        removeSkeletonFromSlot(actorName)
        dobsDrawnByMyself.remove(actor)
        actor.isProjected = true
        val state = this.attachState
        state.parent?.addChild(actor)
        actor.x = state.x
        actor.y = state.y
        actor.scale = state.scale
        actor.bounds.setRect(state.bounds)
        actor.isVisible = true
        actor.parentActor = null
    }

    val gaitStopTransition get() = activeGait.stopTransition

    /**
     * Does nothing when the actor is not attached to a parent actor.
     */
    fun detachFromParent() {
        parentActor?.detachActor(this)
    }

    /**
     * A NaN gait scale falls back to defaultScale.
     */
    val gaitScale: Float
        get() {
            val result = activeGait.scale
            return if (result.isNaN()) defaultScale else result
        }

    open fun getCurrentBounds(): Rect {
        return spineObject.getBounds(0).scaled(scale)
    }

    /**
     * When no skin is set and fallbackSkin exists, the fallback is used only for measuring and the
     * empty skin is restored afterwards. With a poseAnimation, the pose is applied on track 0 for
     * the measurement and track 0 is cleared afterwards, so anything playing there is lost.
     */
    open fun computeSetupBounds(): Rect {
        val skin = spineObject.skeleton.skin
        val fallbackSkin = fallbackSkin
        var skinChanged = false
        if (skin == "" && fallbackSkin != null) {
            if (spineObject.isLoaded) {
                check(!spineObject.isDisposed)
                spineObject.skeleton.setSkin(fallbackSkin)
            }
            skinChanged = true
        }
        val result: Rect
        if (poseAnimation != null) {
            val state = spineObject.state
            state.setAnimation(0, checkNotNull(poseAnimation), true)
            spineObject.update(0f)
            result = spineObject.getBounds(0)
            spineObject.state.clearTrack(0)
            spineObject.state.setEmptyAnimations(0f)
        } else {
            result = spineObject.getBounds(1)
        }
        if (skinChanged && spineObject.isLoaded) {
            check(!spineObject.isDisposed)
            spineObject.skeleton.setSkin(skin)
        }
        return result.scaled(scale)
    }

    /**
     * Cancels any running script before deactivating; a disposed actor is left untouched.
     */
    fun abort() {
        if (isDisposed) return
        script?.cancel()
        deactivate()
    }

    open fun canHandleRequest (request: String):Boolean = false

    /**
     * The index is mirrored when facing left and then named; since every other value gives an
     * empty suffix, the result is "_right" only for Direction.RIGHT and "_left" for all others.
     */
    fun getDirectionIndexSuffix(): String {
        val suffix = getDirectionSuffix(if (direction == Direction.RIGHT) myDirectionIndex else mirrorDirection(myDirectionIndex))
        return if (suffix == "") "_left" else suffix
    }

    /**
     * Listed slots get the ambient transform and all other slots the light transform. Unlike
     * applyLightToSlots, nothing checks loaded here, so slotNames throws before loading.
     */
    fun applyAmbientColorTransform(ambientSlots: Array<String>) {
        val distance = worldZ / landscapeView.camera.far
        val ambientTransform = createColorTransform()
        landscapeView.context.fillColorTransform(ambientTransform, distance)
        val lightTransform = spineObject.requestColorTransform()
        context.fillColorTransform(lightTransform, distance, "light")
        for (slot in slotNames) {
            val isAmbient = slot in ambientSlots
            spineObject.setSlotColorTransform(slot, if (!isAmbient) lightTransform else ambientTransform, false)
        }
        applyColorTransform()
    }

    /**
     * Is called after skeleton is initialized.
     */
    protected open fun onSetupPose() {

    }

    /**
     * playAnimation calls this with the track's previous entry, or null when that track was empty.
     */
    open fun onAnimationData(trackIndex: Int, data: AnimationData, entry: SpineTrackEntry?) {
    }

    protected open fun onLandscapeLoaded(landscapeInfo: LandscapeInfo) {
    }

    open fun getWalkGaitName () = gaitName

    /**
     * Replaces the track directly when there is no empty transition and no mix. Otherwise it
     * queues after the current entry, first cutting to an empty animation when mixDuration is
     * non-zero. The callback runs whenever the entry's listener reports event type 3.
     */
    fun playAnimation(trackIndex: Int = 0, name: String, loop: Boolean = false, useEmptyTransition: Boolean = false, timeScale: Float = 1f, mixDuration: Float = 0f, callback: (() -> Unit)? = null): SpineTrackEntry {
        val previousEntry = trackEntries[trackIndex]

        val trackEntry: SpineTrackEntry
        if (!useEmptyTransition && mixDuration == 0f) {
            trackEntry = spineObject.state.setAnimation(trackIndex, name, loop)
        }
        else {
            if (mixDuration != 0f) spineObject.state.setEmptyAnimation(trackIndex, 0f)
            trackEntry = spineObject.state.addAnimation(trackIndex, name, loop, 0f)
        }
        trackEntry.timeScale = timeScale
        trackEntry.mixDuration = mixDuration

        trackEntries[trackIndex] = trackEntry
        spineObject.update(0f)

        animName[trackIndex] = name
        trackEntries[trackIndex] = trackEntry
        onAnimationData(trackIndex, AnimationData(name, loop), previousEntry)
        if (callback != null) {
            trackEntry.setListener { _, type, _, _ ->
                if (type == 3) {
                    callback()
                }
            }
        }

        return trackEntry
    }

    /**
     * The composite skin is destroyed first. Disposal throws if any track is inside its complete
     * callback, and a still-running load is cancelled after the base dispose.
     */
    override fun dispose() {
        p("SpineActor.dispose(), name=" + name)
        setSkinComposite(null)
        trackEntries.forEach {
            if (it != null && it.isCompleteEventRunning) {
                CrashLog.putString("name", name)
                throw IllegalStateException("isCompleteEventRunning, Disposing in complete callback may lead to unexpected native crash. I don't know how to fix it at the moment. par.")
            }
        }
        super.dispose()
        val task = loadTask
        if (task != null && task.isRunning) {
            task.cancel()
        }
        loadTask = null
    }

    /**
     * Syncs play state and subscribes to context changes, recolours if already loaded, and
     * registers the pivot listener on the main thread.
     */
    override fun doAdded() {
        super.doAdded()
        spineObject.isPlaying = isPlayState
        landscapeView.context.onChange.onEvent(::onLandscapeContextChange)
        if (loaded) {
            updateColorTransform()
        }
        mainThread.post {
            Engine.showActorPivots.onChange.add(::onShowActorPivotsChange)
        }
    }

    /**
     * Ignored unless the content is a SpineObject.
     */
    override fun doPlayStateChange(isPlay: Boolean) {
        if (content !is SpineObject) return
        spineObject.isPlaying = isPlayState
    }

    /**
     * Undoes doAdded's subscriptions, again removing the pivot listener on the main thread.
     */
    override fun doRemoved() {
        super.doRemoved()
        landscapeView.context.onChange.removeListener(::onLandscapeContextChange)
        mainThread.post {
            Engine.showActorPivots.onChange.remove(::onShowActorPivotsChange)
        }
    }

    protected open fun onActivate() {}

    fun playAnimation(name: String, loop: Boolean = false, useEmptyTransition: Boolean = false, timeScale: Float = 1f, mixDuration: Float = 0f): SpineTrackEntry {
        return playAnimation(0, name, loop, useEmptyTransition, timeScale, mixDuration)
    }

    /**
     * Throws when nothing is going, and returns early when the same id is already entered. Inside
     * the batch, the enteredActivityId setter clears the going id, so exactly one change is
     * dispatched afterwards. Entering while a different id is still entered throws.
     */
    fun enterGoingActivity() {
        check(!isDisposed)
        val goingActivity = goingActivityId ?: throw IllegalStateException("goingActivity is null on enter for " + name)
        if (enteredActivityId == goingActivity) return
        p("enterGoingActivity() value=" + goingActivityId + " for " + name)
        runBatched {
            enteredActivityId = goingActivityId
            goingActivityId = null
        }
        dispatchActivityChange()
    }

    fun getDefaultSuffix(): String {
        return if (hasFortyFiveAnim) "0" else "default"
    }

    /**
     * NaN depth throws. Colour is refreshed only after more than 50 units of travel: from 0,
     * moving to 40 does nothing, while 60 recolours and becomes the new reference.
     */
    override var worldZ: Float
        get() = super.worldZ
        set(value) {
            if (value == super.worldZ) return
            check(!value.isNaN())
            super.worldZ = value
            if (abs(lastColorUpdateZ - value) > 50f) {
                lastColorUpdateZ = value
                updateColorTransform()
            }
        }

    open fun getAnimationStartDelay(animName: String): Float {
        return 0f
    }

    /**
     * Looks pending names up among the parent container's children, so the parent must be a
     * container. Missing or not-yet-attachable children are skipped and retried on a later call.
     */
    fun attachPendingActors() {
        for ((actorName, attachment) in attachedActors) {
            if (attachment.actor == null) {
                val container = parent as DisplayObjectContainer
                val child = container.getChildByNameOrNull(actorName)
                if (child == null || !isAttachable(child)) {
                    continue
                }
                check(child is SpineActor)
                attachment.actor = child
                spineObject.attachActorToSlot(attachment.slot, attachment.bone, attachment.mass, attachment.scale, attachment.angBias, attachment.sx, attachment.sy, attachment.x, attachment.y, attachment.mixDuration, attachment.discardSlot, child)
            }
        }
    }

    /**
     * Recomputes the turn and 45 degree flags from the animation names the loaded state has;
     * activate calls it each time.
     */
    fun updateAnimationCapabilities() {
        val state = spineObject.state
        hasTurnAnim = state.hasAnimation("walk/turn") || state.hasAnimation("walk/0_to_45") || state.hasAnimation("walk/0_to_45_left")
        hasFortyFiveAnim = state.hasAnimation("walk/45") || state.hasAnimation("walk/from_45")
    }

    val isLoaded get () = loaded

    /**
     * Recolours when the actor becomes visible while on a stage, so it never shows with stale
     * lighting.
     */
    override fun setVisible(value: Boolean) {
            if (super.isVisible() != value) {
                super.setVisible(value)
                if (value && stage != null) {
                    updateColorTransform()
                }
            }
        }

    /**
     * Takes the ground bone's y, scales it by the projected scale, projects it at the actor's
     * depth and converts the result to world Y; this needs a projector.
     */
    fun getGroundWorldY(): Float {
        val groundY = spineObject.getBonePosition("ground").values[1]
        val projector = requireProjector()
        return projector.toWorldY(projector.projectY(groundY * getProjectedScale(), worldZ))
    }

    /**
     * Unlike setGait, a second gait with the same name throws here.
     */
    fun addGait(gait: Gait) {
        if (gaitTable[gait.name] != null) {
            throw IllegalStateException("Gait is already registered, name=${gait.name}")
        }
        gaitTable[gait.name] = gait
    }

    /**
     * Ignored when there is no activity; a second call before leaveActivity throws in the
     * exitingActivity setter.
     */
    fun finishActivity() {
        if (enteredActivityId == null && goingActivityId == null) return
        exitingActivity = true
    }

    /**
     * The callback is cleared after it runs, so a later hold has to provide a new one.
     */
    fun release() {
        check(isHeld.value)
        isHeld.value = false
        val callback = releaseCallback
        callback?.invoke()
        releaseCallback = null
    }

    fun getDirectionIndexFor (value: Int): Int {
        if (direction == Direction.RIGHT) return value
        return mirrorDirection(value)
    }

    /**
     * A handled request must belong to the current activity, or the check throws.
     */
    fun handleRequest(activityId: String): Boolean {
        val handled = canHandleRequest(activityId)
        check(!handled || isInActivity(activityId))
        return handled
    }

    /**
     * An explicit angle is brought into 0 to 359, so -90 becomes 270, while -1 means the current
     * angle. The idle animation for that angle is prefixed by the manager when one is set, and
     * idle/default is used when it is missing. The angle also sets direction.
     */
    fun setStand(angle: Int = -1) {
        isStanding = true
        myDirectionIndex = 0
        val standAngle = if (angle != -1) (angle + 360) % 360 else getCurrentAngle()
        val nameAndDirection = DirectionAngles.getNameAndDirection(standAngle)
        val suffix = nameAndDirection.first
        val manager = dbManager
        val animation = if (manager != null) manager.animationPrefix + "/idle/" + suffix else "idle/" + suffix
        direction = nameAndDirection.second
        setAnimationFrame(if (!spineObject.state.hasAnimation(animation)) "idle/default" else animation)
    }

    fun hold(releaseCallback: () -> Unit) {
        check(!isHeld.value)
        this.releaseCallback = releaseCallback
        isHeld.value = true
    }

    /**
     * Throws until the actor has a projector, which is the case once it is added to a landscape.
     */
    fun getProjectedScale(): Float {
        val projector = projector ?: throw IllegalStateException("Projector must be available. Use the method after the actor is added to Landscape")
        return scale * projector.scale
    }

    fun requireDbManager(): SpineActorManager {
        return checkNotNull(dbManager)
    }

    /**
     * When facing left, 45 becomes 135, from_45 becomes 225, and "/0" or 0 becomes 180. Adding 360
     * before the modulo keeps results in 0 to 359 for inputs down to -360, so -90 gives 270.
     */
    fun getDirectionalAngle(animName: String): Int {
        var angle = getAngleByAnimation(animName)
        if (direction == Direction.LEFT) {
            if (animName.endsWith("/45")) {
                angle = 135
            } else if (animName.endsWith("/from_45")) {
                angle = 225
            } else if (animName.endsWith("/0") || angle == 0) {
                angle = 180
            }
        }
        angle += 360
        return angle % 360
    }

    /**
     * factor is time / pixelRatio / 2: time 1 at pixelRatio 2 gives 0.25, and with baseSpeedScaled
     * 70 the distance is 17.5.
     */
    fun getScaledDistance(time: Float): Float {
        val factor = time / Engine.pixelRatio / 2f
        return baseSpeedScaled * factor
    }

    /**
     * The hold is released first so its callback still runs; then the actor is hidden, parked,
     * taken off pseudo Z, cleared of all tracks and taken out of any activity.
     */
    open fun deactivate() {
        if (isHeld.value) {
            release()
        }
        isVisible = false
        setPlay(true)
        isActivated = false
        isParked = true
        setPseudoZ(Float.NaN)
        clearTracks()
        leaveActivity()
    }

    fun getCurrentAngle(): Int {
        return getDirectionalAngle(animName[0])
    }

    /**
     * Same time factor as getScaledDistance, applied to the velocity for the angle.
     */
    fun getMoveVector(angle: Int, time: Float): Vector2 {
        val factor = time / Engine.pixelRatio / 2f
        return getDirectionVelocity(angle).multiply(factor)
    }

    /**
     * Resets all three activity fields inside one batch, so listeners get a single change.
     */
    fun leaveActivity() {
        if (enteredActivityId == null && goingActivityId == null && !exitingActivity) return
        runBatched {
            enteredActivityId = null
            goingActivityId = null
            exitingActivity = false
        }
        dispatchActivityChange()
    }

    open fun getAngleByAnimation(anim: String, time: Float = 0f, duration: Float = 1f): Int {
        return 0
    }

    fun getSunElevation(): Double {
        return landscape.context.astro().sunPosition().horizontal.elevation
    }

    /**
     * A track without an animation name counts as angle 0.
     */
    fun getAngleByTrack(track: SpineTrackEntry): Int {
        val animationName = track.animationName ?: return 0
        return getAngleByAnimation(animationName, track.trackTime, track.trackDuration)
    }

    /**
     * The gait's own animation name replaces name when set, and its prefix goes in front: prefix
     * "walk", no gait name and "turn" give "walk/turn".
     */
    fun toGaitAnimation(name: String): String {
        val gait = activeGait
        val animationName = gait.animationName ?: name
        val prefix = gait.animationPrefix
        if (prefix != null) {
            return "$prefix/$animationName"
        }
        return animationName
    }

    /**
     * Throws when the actor has no attachment record.
     */
    fun removeSkeletonFromSlot(actorName: String) {
        val attachment = checkNotNull(attachedActors.remove(actorName))
        spineObject.removeSkeletonFromSlot(attachment.slot)
    }

    /** The gait's turn clip (kind, then the clip played), where the skeleton has it. */
    open fun getTransitionAnimations(cur: String, next: String): Array<String>? {
        // The returned array holds the same name twice.
        val turn = toGaitAnimation("turn")
        return if (spineObject.state.hasAnimation(turn)) arrayOf(turn, turn) else null
    }

    /**
     * A NaN gait base speed falls back to baseSpeed.
     */
    val gaitBaseSpeed: Float get() {
        val gait = activeGait
        if (!gait.baseSpeed.isNaN()) return gait.baseSpeed
        return baseSpeed
    }

    /**
     * Holds the gait animation for the angle suffix still, at the frame chosen by the direction
     * weight.
     */
    fun setWalkFrame() {
        val entry = setAnimation(0, toGaitAnimation(angleSkinSuffix))
        entry.setFrame(getDirectionFrame(entry, myDirectionIndex))
        entry.stop()
    }

    /**
     * Keeps animName and trackEntries in step and updates by zero so the pose is applied at once.
     */
    fun setAnimation(trackIndex: Int = 0, name: String, loop: Boolean = false, append: Boolean = false): SpineTrackEntry {
        val entry = spineObject.setAnimation(trackIndex, name, loop, append)
        animName[trackIndex] = name
        trackEntries[trackIndex] = entry
        spineObject.update(0f)
        return entry
    }

    /**
     * The facing-corrected form of myDirectionIndex.
     */
    val directionIndex: Int
        get() = mirrorIndexByDirection(myDirectionIndex)

    /**
     * Runs the script only after loading succeeds and only if the actor is still alive; after a
     * failed load it never runs.
     */
    fun runScriptLoaded(script: Script, callback: ((Script) -> Unit)? = null) {
        loadAsync {
            if (isDisposed) return@loadAsync
            runScript(script, callback)
        }
    }

    /**
     * Leaves standing mode and shows the walk frame for the new index.
     */
    fun setWalking(index: Int) {
        myDirectionIndex = index
        isStanding = false
        setWalkFrame()
    }

    open fun getStaticAnimationNames(): Set<String> {
        return createStaticAnimationNames("walk") + createStaticAnimationNames("run")
    }

    /**
     * Accepts the axes 0, 90, 180 and 270 and the diagonals 45, 135, 225 and 315; an angle such as
     * 30 fails the check. The base vector is rotated by the angle's rotation and scaled by
     * gaitScale and pixelRatio.
     */
    fun getDirectionVelocity(angle: Int): Vector2 {
        val vector: Vector2 = when (angle) {
            // Horizontal motion uses the gait speed scaled by depth, while vertical motion uses
            // the fixed verticalSpeed, both at the view's vector scale.
            0, 180 -> Vector2(gaitBaseSpeed * zScale, 0f)
            90, 270 -> Vector2(0f, verticalSpeed * requireProjector().scale)
            else -> {
                val diagonal = angle - 45
                check(diagonal % 90 == 0 && diagonal / 90 <= 3)
                Vector2(diagonalMovementSpeed, diagonalMovementSpeed).multiply(requireProjector().scale)
            }
        }
        val v = vector.rotate(DirectionAngles.getRotation(angle)).multiply(gaitScale).multiply(Engine.pixelRatio)
        // Away from the camera (90) is up the view, -y (Projector).
        return Vector2(v.values[0], -v.values[1])
    }

    /**
     * Distance covered in one default gait cycle: absolute scaled speed times animation duration,
     * divided by pixelRatio.
     */
    fun getWalkCycleDistance(): Float {
        val animation = toGaitAnimation(getDefaultSuffix())
        val animationDuration = spineObject.state.getAnimationDuration(animation)
        return abs(baseSpeedScaled) * animationDuration / Engine.pixelRatio
    }

    /**
     * Post-update listeners are dropped and colour refreshed before the actor shows. onActivate
     * runs before isActivated turns true, and onAfterActivate runs after the capabilities,
     * direction index and pivot are reset.
     */
    fun activate() {
        spineObject.isPlaying = true
        spineObject.setUseCulling(true)
        spineObject.onPostUpdate.removeAll()
        updateColorTransform()
        vx = 0f
        isVisible = true
        onActivate()
        isActivated = true
        isParked = false
        updateAnimationCapabilities()
        resetDirectionIndex()
        updatePivotAttachment()
        onAfterActivate()
    }

    open fun getDefaultDirection(): Int {
        return initialDirection
    }

    fun setAnimation(name: String, loop: Boolean = false, append: Boolean = false): SpineTrackEntry {
        return setAnimation(0, name, loop, append)
    }

    /**
     * Mixes the track out to empty and drops its entry, but leaves animName unchanged, unlike
     * setEmptyAnimation.
     */
    fun stopAnimation(trackIndex: Int, mixDuration: Float = 0f) {
        spineObject.state.setEmptyAnimation(trackIndex, mixDuration)
        trackEntries[trackIndex] = null
    }

    /**
     * Flips the x of the scaled bone position by the facing sign.
     */
    fun getBonePositionMirrored (name: String): Vector2 {
        val vector = getBonePositionScaled(name)
        vector.values[0] = vector.values[0] * directionSign(direction)
        return vector
    }

    /**
     * Truncates frameCount times the weight: 20 frames at weight 0.5 give frame 10.
     */
    fun getDirectionFrame(track: SpineTrackEntry, index: Int): Int {
        return (track.frameCount * getDirectionWeight(index)).toInt()
    }

    /**
     * A snapshot of an attached child's placement, taken by attachActor and restored by
     * detachActor.
     */
    class ParentState {
        var x = 0f
        var y = 0f
        var parent: DisplayObjectContainer? = null
        var scale = 1f
        val bounds = Rect()
    }

    /**
     * Holds the arguments for attachActorToSlot so that a pending attachment can be replayed once
     * its actor is found.
     */
    data class Attachment(
        var slot: String,
        var bone: String,
        val mass: Float,
        val scale: Float,
        val angBias: Float,
        val sx: Float,
        val sy: Float,
        val x: Float,
        val y: Float,
        val mixDuration: Float,
        val discardSlot: Boolean,
        var actor: SpineActor?
    )

    companion object {
        /**
         * The turn, start, stop and related names for a gait, plus "stand" and "rotation/0".
         */
        private fun createStaticAnimationNames(gait: String): Set<String> {
            return setOf("$gait/turn", "$gait/start", "$gait/stop", "$gait/end", "$gait/finish",
                "$gait/stay", "stand", "$gait/default", "$gait/0", "rotation/0")
        }

        /**
         * Maps Direction.LEFT to "_left", Direction.RIGHT to "_right" and any other value to an
         * empty string.
         */
        fun getDirectionSuffix(direction: Int): String {
            if (direction != Direction.LEFT) {
                if (direction != Direction.RIGHT) {
                    return ""
                }
                return "_right"
            }
            return "_left"
        }
    }

    enum class InertiaMode {
        INERTIA,
        NO_INERTIA
    }

    /**
     * directionMode starts as BY_DIRECTION.
     */
    enum class DirectionMode {
        BY_DIRECTION,
        BY_ANIMATION
    }
}
