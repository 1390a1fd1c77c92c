/*
 * Drives a Spine-animated dog actor in a landscape arena: it picks a coat skin from temperature
 * and season, combines it with a seasonal dirt skin, and rebuilds that skin when weather-change
 * events arrive between doAdded and doRemoved. When new animation data reaches track 0,
 * onAnimationData layers tail clips on track 1 and head clips on track 2. While walking,
 * LoopListener chains further head clips as long as the remaining walk time covers them.
 * setupCommands configures the walk and run gaits and the transitions between them.
 * getSpeedForAnimation and getAdjustedDuration shape speed and timing for the start, end and jump
 * clips. When a script finishes, a new DogScript is posted, and the bone state is saved to and
 * restored from the landscape's "bone" attribute.
 */
package village.dog

import anim.AnimationNames
import animal.AnimalActor
import animal.AnimalPose
import color.ColorTransforms as ColorTransform
import motion.Gait
import motion.GaitTransition
import motion.LoopGait
import math.PressPoint as Point
import kotlin.random.Random
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import util.MathUtil
import rs.core.MpLogger
import rs.core.json.getFloat
import rs.core.json.getString
import rs.core.json.setFloat
import rs.core.json.setString
import rs.core.severe
import rs.lib.mp.spine.CppSpineCompositeSkin
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import app.scripting.Script
import spine.actor.SpineActor
import spine.actor.AnimationParams as TrackData
import spine.actor.ValueSet
import app.task.Task
import time.TimeUtils as TimeUtil
import app.config.Config
import yo.lib.mp.gl.landscape.arena.Arena
import spots.Spot
import script.ActivityResponse as RequestResult
import app.creature.AnimalScript
import yo.lib.mp.model.landscape.LandscapeInfo
import app.command.MoveScript as CommandWalkLoop

class DogActor(arena: Arena) : AnimalActor(arena) {
  companion object {
    val lieOnPawsIdleAnims: Array<String> = AnimationNames.sequence("lie/on_paws/idle_", 4, 1)
    val sitIdleAnims: Array<String> = AnimationNames.sequence("sit/idle_", 5, 1)
    /**
     * playHeadIdle picks from this pool when the dog is happy and not holding a stick.
     */
    val headIdleAnims: Array<String> = arrayOf("idle/tracks/head_2", "idle/tracks/head_barks", "idle/tracks/head_breath")
    /**
     * playHeadIdle picks from this pool when the dog is neither holding a stick nor happy.
     */
    val trackAnims: Array<String> = arrayOf(
      "walk/tracks/11_track", "walk/tracks/12_track", "walk/tracks/21_track",
      "walk/tracks/22_track", "walk/tracks/31_track", "walk/tracks/32_track",
      "walk/tracks/41_track", "walk/tracks/42_track", "walk/tracks/51_track",
      "walk/tracks/61_track", "walk/tracks/62_track", "walk/tracks/71_track",
      "walk/tracks/72_track", "walk/tracks/81_track", "walk/tracks/82_track",
      "walk/tracks/83_track", "walk/tracks/91_track", "walk/tracks/92_track",
      "walk/tracks/93_track",
    )
    val DOG_BARK_ANIMS: Array<String> = AnimationNames.sequence("village/dog_bark_", 3, 1)
    val DIG_ANIMS: Array<String> = AnimationNames.sequence("village/dog_dig_", 6, 1)
    val DIG_WINTER_ANIMS: Array<String> = AnimationNames.sequence("village/dog_dig_winter_", 6, 1)

    /**
     * This runs later through the thread controller, so it rechecks disposal and whether another
     * script started in the meantime. It starts a new DogScript only if both checks pass.
     */
    private fun startScriptIfIdle(g: DogActor) {
      if (g.isDisposed()) return
      if (g.script != null) return
      g.runScript(DogScript())
    }

    /**
     * Unlike startScriptIfIdle, this starts a DogScript even if a script is already running, after
     * scheduling the script's idle advance.
     */
    private fun runIdleScript(g: DogActor, actor: SpineActor) {
      val script = DogScript()
      script.scheduleAdvanceIdle()
      g.runScript(script)
    }
  }

  var timeMs: Long = 0
  var happy = false
    private set
  var loopReady = true
  var mouth: MouthAttachment = MouthAttachment.NONE

  /**
   * A value above 0.5 selects the looping "idle/tracks/head_stick" clip in both playHeadIdle and
   * onAnimationData.
   */
  var headStick = 0f
    private set

  /**
   * Serialized as the keys "x" and "level". onLandscapeLoaded reads these same keys back.
   */
  class BoneInfo(private val x: Float, val levelId: Spot.Type) {
    fun toJson(): JsonObject = JsonObject(buildMap<String, JsonElement> {
      setFloat(this, "x", x)
      setString(this, "level", levelId.value)
    })
  }

  var bone: BoneInfo? = null
    set(value) {
      // BoneInfo is not a data class, so this comparison is by reference. Assigning a new instance
      // with equal fields still writes the attribute. Assigning null stores a null "bone"
      // attribute.
      if (field == value) return
      field = value
      landscapeInfo.setAttribute("bone", value?.toJson())
    }
  /**
   * Both props belong to this actor and are disposed in doDispose before the base dispose runs.
   */
  val ufoBone = UfoBone(arena)
  val meat = MeatProp(arena)
  var lightSlots: Array<String> = arrayOf()
  private var currentSkin: String = ""
  var dirty = false
  var autoPlay = false
  private var ready = true
  private val arenaScript: AnimalScript?
    get() = script as? AnimalScript
  var mouthVisible = true
    set(value) {
      // The slot alpha is only touched on an actual change. true gives alpha 1 and false gives
      // alpha 0.
      if (field == value) return
      field = value
      spine.setSlotAlpha("mouth", if (value) 1f else 0f)
    }

  init {
    poseAnimation = "walk/default"
    name = "dog"
    baseName = "dog"
    idleName = "dog"
    skeletonName = "dog.skel"
    flipMode = 2
    setScale(0.09374999f)
    pivotHidden = true
    baseSpeed = 100f
    setPosesEnabled(true)
  }

  /**
   * Returns 0 when the current command is not a CommandWalkLoop. playHeadIdle compares the result
   * with a clip's duration, and a NaN result from remainingTime counts there as enough time.
   */
  private fun remainingWalkTime(): Float {
    val currentScript = script as AnimalScript
    val task = currentScript.commandQueue.current
    val moveScript = if (task is CommandWalkLoop) task else null ?: return 0f
    val queuedMove = currentScript.commandQueue.find(CommandWalkLoop::class)
    // A queued CommandWalkLoop takes precedence over the current one. The cast on the first line
    // throws if the script is not an AnimalScript.
    return (queuedMove as CommandWalkLoop? ?: moveScript).remainingTime()
  }

  private fun onWeatherChange() {
    // updateSkin needs the loaded skeleton, so weather events that arrive before loading are
    // ignored.
    if (!isLoaded) return
    updateSkin()
  }

  // Picks the coat skin by temperature and combines it with the seasonal dirt skin
  private fun updateSkin() {
    val temperature = context.weather.temperature.value
    // The cutoff is -5 when MpLogger.rd is set and -15 otherwise. A NaN temperature always gives
    // "grey". For example, -10 gives "grey" normally but a sweater or "telogreika_black" (chosen
    // by the season) when rd is set.
    val skinName = if (!java.lang.Float.isNaN(temperature) && temperature < (if (MpLogger.rd) -5f else -15f)) {
      if (context.season.prefersSweater()) "sweater" else "telogreika_black"
    } else {
      "grey"
    }
    // Returns early when the coat name is unchanged, so repeated weather events do not rebuild the
    // composite skin.
    if (currentSkin == skinName) return
    currentSkin = skinName
    if (spine.isDisposed) throw IllegalStateException("Check failed.")
    spine.skeleton.setSkin(currentSkin)
    val skeleton = spine.skeleton
    // The composite adds the dirt skin first and the coat skin second. Winter uses "dirt/snow" and
    // every other season uses "dirt/summer". If the dirt skin is missing, a severe log is written
    // and then checkNotNull throws. A missing coat skin throws as well.
    val skin = CppSpineCompositeSkin("current")
    var dirtSkin = skeleton.findSkin(
      if (this.landscape.context.season.id == "winter") "dirt/snow" else "dirt/summer"
    )
    if (dirtSkin == null) {
      severe("dirtSkin is null")
    }
    skin.addSkin(checkNotNull(dirtSkin))
    var colorSkin = skeleton.findSkin(currentSkin) ?: throw IllegalStateException("Required value was null.")
    skin.addSkin(colorSkin)
    if (spine.isDisposed) throw IllegalStateException("Check failed.")
    skeleton.setSkin(skin)
    setSkinComposite(skin)
  }

  /**
   * Lighting is applied to lightSlots after the base transform, so the slot lighting reflects the
   * latest transform.
   */
  override fun updateColorTransform() {
    super.updateColorTransform()
    applyLightToSlots(lightSlots)
  }

  override fun getSpeedForAnimation(name: String, f1: Float): Float {
    // Only the clamped progress drives the curves. "entrance_script/turn_walking_start" uses raw
    // f1 instead, so an f1 above 1 gives a negative speed.
    val progress = f1.coerceIn(0f, 1f)
    // For "walk/start", speed is walkSpeed times progress to the power 0.25. A progress of 0.0625
    // gives 0.5, which is half of walkSpeed. "walk/end" holds walkSpeed until 0.9643 and then
    // ramps toward 0. "run/end" interpolates from runSpeed toward walkSpeed before 0.8333 and then
    // ramps from walkSpeed toward 0.
    return when (name) {
      "run/end" -> if (progress < 0.8333333f) runSpeed + (walkSpeed - runSpeed) * MathUtil.normalize(progress, 0f, 0.30555555f) else walkSpeed + (0f - walkSpeed) * MathUtil.normalize(progress, 0.8333333f, 1f)
      "entrance_script/walking" -> 40f
      "entrance_script/run" -> 40f
      "entrance_script/start_run" -> 40f
      "entrance_script/turn_walking_start" -> (1f - f1) * 40f
      "entrance_script/end_run" -> 40f
      "walk/end" -> if (progress < 0.96428573f) walkSpeed else walkSpeed + (0f - walkSpeed) * MathUtil.normalize(progress, 0.96428573f, 1f)
      "walk/start" -> 0f + (walkSpeed - 0f) * Math.pow(progress.toDouble(), 0.25).toFloat()
      "walk/stay" -> 0f
      "jump/default" -> {
        // Requires an entry on track 0, otherwise it throws. The speed is runSpeed before progress
        // 0.3636 and walkSpeed after, scaled by that entry's timeScale.
        val entry = trackEntries[0] ?: throw IllegalStateException("Required value was null.")
        (if (progress < 0.36363637f) runSpeed else walkSpeed) * entry.timeScale
      }
      else -> super.getSpeedForAnimation(name, f1)
    }
  }

  override fun canHandleRequest(request: String): Boolean {
    val script = this.script
    // This is false when no AnimalScript is running.
    return script is AnimalScript && script.handleRequest(request) == RequestResult.ACCEPT
  }

  /**
   * Covers hours 0 through 6 inclusive, so hour 6 counts as night and hour 7 does not.
   */
  fun isNight(): Boolean = TimeUtil.getHours(landscape.context.moment.localTime) in 0..6

  fun isPrecipitating(): Boolean {
    val precipitation = landscape.context.weather.current.precipitation
    // Only falling precipitation that is not snow counts.
    return precipitation.isFalling() && !precipitation.isSnow()
  }

  override fun setupCommands() {
    // The dig-scene event keys are added to stateData only when cachedSkeleton is false.
    if (!this.cachedSkeleton) {
      val stateData = spine.stateData
      stateData.addEvent("scene/digs/chest", 557, "chest_find")
      stateData.addEvent("scene/digs/chest", 900, "chest_key")
      stateData.addEvent("scene/digs/chest", 927, "chest_open")
      stateData.addEvent("scene/digs/chest", 1417, "chest_close")
      stateData.addEvent("scene/digs/chest", 1457, "chest_hide")
      stateData.addEvent("scene/digs/dino_scull", 755, "skull_jaw_drop")
      stateData.addEvent("scene/digs/dino_scull", 790, "bark")
    }
    spine.setSlotColorTransform(
      "Shadow",
      ColorTransform.fromTint(landscapeView.ambientTint)
    )

    // Every distance is multiplied by distanceScale. The walk gait loops and takes two speed and
    // two cycle-length values. The run gait takes one of each, does not loop, and uses
    // acceleration 6.7.
    walkGait = LoopCommand("walk").also {
      it.setLooping(true)
      it.setSpeeds(ValueSet(181.2f * distanceScale, 175f * distanceScale))
      it.setCycleLengths(ValueSet(162f * distanceScale, 144.6f * distanceScale))
    }
    runGait = LoopCommand("run").also {
      it.setAcceleration(6.7f)
      it.setSpeeds(ValueSet(1362.4f * distanceScale))
      it.setCycleLengths(ValueSet(2449f * distanceScale))
      it.setLooping(false)
    }
    // Keyed by the (from, to) gait pair. Only the run-to-walk and walk-to-run transitions exist,
    // and each has its own distance and transition clip.
    gaitTable = mapOf(
      Pair("run", "walk") to GaitTransition(2958.4f * distanceScale, "run/to_walk"),
      Pair("walk", "run") to GaitTransition(2221.5f * distanceScale, "run/from_walk")
    )
  }

  inner class LoopCommand(name: String) : LoopGait(name) {
    init {
      // Each gait task gets its own LoopListener. The cast throws if the task is not a
      // CommandWalkLoop.
      setListenerFactory { task -> LoopListener(task as CommandWalkLoop) }
    }
  }

  private inner class LoopListener(private val command: CommandWalkLoop) : Gait.Listener() {
    private fun onWalkEventFired(state: SpineAnimationState, i: Int, entry: SpineTrackEntry, s: String) {
      // When the listener's int argument is 3, a new head clip starts with no delay, which keeps
      // head clips chaining on track 2.
      if (i != 3) return
      playHeadIdle(0f)
    }

    // Plays a head track on track 2 while enough walking time remains for it
    private fun playHeadIdle(delay: Float) {
      // The stick clip has priority and is the only one played looping. Otherwise the happy pool
      // or the general track pool is used.
      val track = when {
        this@DogActor.headStick > 0.5f -> Pair("idle/tracks/head_stick", true)
        this@DogActor.happy -> headIdleAnims.random(Random) to false
        else -> trackAnims.random(Random) to false
      }
      val walkTimeLeft = remainingWalkTime()
      val clipDuration = this@DogActor.spine.state.getAnimationDuration(track.first) / Config.speedScale()
      val loop = this@DogActor.loopReady
      // The clip plays only if loopReady is set and the walk time left is NaN or at least the clip
      // length divided by Config.speedScale(). For example, a 2 s clip with speedScale 2 needs 1
      // s, so 0.8 s left skips it. With no walk command the time left is 0, so a clip with
      // positive length never plays.
      if ((java.lang.Float.isNaN(walkTimeLeft) || walkTimeLeft >= clipDuration) && loop) {
        this@DogActor.playAnimation(2, track.first, track.second, delay = delay)
          .setListener(::onWalkEventFired)
      }
    }

    override fun onTrackComplete(walkTrack: SpineTrackEntry, i: Int) {
      // Queues the next head clip after a 0.35 delay and fades track 1 out over 0.1.
      playHeadIdle(0.35f)
      stopAnimation(1, 0.1f)
    }
  }

  override fun onAnimationData(i: Int, data: TrackData, entry: SpineTrackEntry?) {
    // Reacts only to track 0 data while an AnimalScript runs. It skips overlays, and it skips the
    // current track 0 entry while track 2 is busy.
    val script = arenaScript ?: return
    if (i != 0) return
    if (entry == trackEntries[0] && script.trackController.isBusy(2)) return
    if (data.isOverlay) return

    // Listeners on tracks 1 and 2 are removed first, so head clips started by LoopListener stop
    // chaining once new base data arrives.
    trackEntries[2]?.removeListener()
    trackEntries[1]?.removeListener()
    var fallbackTailMix = 0.2f

    // When happy, the tail is always "tail_happy" at timeScale 1. Otherwise a random tail is
    // chosen, and "tail_happy" then runs at a timeScale between 0.4 and 0.6.
    val tailPl = if (happy) {
      Pair("idle/tracks/tail_happy", 1f)
    } else {
      val rand = Random
      listOf(
        Pair("idle/tracks/tail_1", 1f),
        Pair("idle/tracks/tail_2", 1f),
        Pair("idle/tracks/tail_happy", 0.4f + rand.nextFloat() * 0.2f),
      ).random(rand)
    }
    val headPl = when {
      headStick > 0.5f -> Pair("idle/tracks/head_stick", true)
      happy -> listOf(
        "idle/tracks/head_2" to false,
        "idle/tracks/head_barks" to false,
        "idle/tracks/head_breath" to false
      ).random(Random)
      else -> listOf(
        "${script.actor.poseName}/tracks/default_head" to false,
        "idle/tracks/head_barks" to false
      ).random(Random)
    }
    val isWalkTail = setOf("walk/start", "walk/end", "run/start", "run/end", "run/from_walk", "run/to_walk")
      .contains(animName[0])
    // During walk and run starts, ends and transitions, the tracks stay as they are unless the dog
    // holds a stick, in which case the stick head clip replaces track 2.
    if (isWalkTail) {
      if (headStick > 0.5f) {
        script.trackController
          .play(2, TrackData(headPl.first, headPl.second, false, data.holdPrevious, 0f, data.mixDuration))
      }
    } else {
      // For "idle/" animations other than "idle/new", the tail loops on track 1 and the head track
      // is cleared. The tail speed from tailPl is then applied to the track 1 entry.
      if (animName[0].startsWith("idle/") && !animName[0].startsWith("idle/new")) {
        script.trackController
          .play(1, TrackData(tailPl.first, true, false, data.holdPrevious, 0f, data.mixDuration))
        // The abs check passes only for finite mixDuration, because infinities exceed MAX_VALUE
        // and NaN fails any comparison. Otherwise the fallback is used; for example, a NaN mix
        // clears over 0.3.
        script.trackController
          .clear(2, if (java.lang.Math.abs(data.mixDuration) <= java.lang.Float.MAX_VALUE) data.mixDuration else 0.3f)
        val track1 = trackEntries[1]
        if (track1 != null) {
          track1.timeScale = tailPl.second
        }
      } else {
        // A jump clears the tail and plays a non-looping head stick clip on track 2. Turns clear
        // both overlay tracks, and every other animation clears only the head track.
        if (animName[0] == "jump/default") {
          script.trackController.clear(1, if (java.lang.Math.abs(data.mixDuration) <= java.lang.Float.MAX_VALUE) data.mixDuration else fallbackTailMix)
          script.trackController.play(2, TrackData("jump/default_head_stick", false, false))
        } else {
          if (animName[0].startsWith("walk/turn")) {
            script.trackController.clear(1, if (java.lang.Math.abs(data.mixDuration) <= java.lang.Float.MAX_VALUE) data.mixDuration else 0.35f)
            script.trackController.clear(2, if (java.lang.Math.abs(data.mixDuration) <= java.lang.Float.MAX_VALUE) data.mixDuration else 0.35f)
          } else {
            if (animName[0] == "run/turn") {
              script.trackController.clear(1, if (java.lang.Math.abs(data.mixDuration) <= java.lang.Float.MAX_VALUE) data.mixDuration else 0.35f)
              script.trackController.clear(2, if (java.lang.Math.abs(data.mixDuration) <= java.lang.Float.MAX_VALUE) data.mixDuration else 0.35f)
            } else {
              script.trackController.clear(2, if (java.lang.Math.abs(data.mixDuration) <= java.lang.Float.MAX_VALUE) data.mixDuration else 0.35f)
            }
          }
        }
      }
    }
  }

  override fun onLandscapeLoaded(landscapeInfo: LandscapeInfo) {
    // If the "bone" key is absent, bone is left as it is. When the key is present, assigning bone
    // writes the same JSON back through the setter.
    val json = landscapeInfo.getJson("bone") as JsonObject?
    if (json != null) {
      this.bone = BoneInfo(
        getFloat(json, "x"),
        arena.levels.requireLevel(getString(json, "level") as String)
      )
    }
  }

  fun requestIdleScript() {
    loadAsync { runIdleScript(this, it) }
  }

  override fun doDispose() {
    ufoBone.dispose()
    meat.dispose()
    super.doDispose()
  }

  override fun doScriptFinish(script: Script) {
    // Posting defers the restart to the landscape thread controller instead of running it inside
    // the finish callback.
    landscape.threadController.post { startScriptIfIdle(this) }
  }

  override fun doAdded() {
    super.doAdded()
    // This must stay paired with the remove in doRemoved. Bound references to the same
    // function on the same receiver compare equal, so the remove matches.
    landscape.context.weather.onChange.add(::onWeatherChange)
  }

  override fun doRemoved() {
    super.doRemoved()
    landscape.context.weather.onChange.remove(::onWeatherChange)
  }

  override fun updateMouthAttachment() {
    // Forces the mouth slot visible, maps the enum to an attachment name, and then reruns
    // updateSkin.
    mouthVisible = true
    spine.setAttachment("mouth", when (mouth) {
      MouthAttachment.BONE -> "bone_1"
      MouthAttachment.SAUSAGE -> "sosiska"
      else -> ""
    })
    updateSkin()
  }

  override fun getAdjustedDuration(animName: String): Float {
    // The distance is the constant walkSpeed portion up to 0.9643 plus the area of the final ramp.
    // If "walk/end" is missing, "walk/end_left" is used, then "walk/end_right". The result is
    // divided by 1.4.
    if (animName == "walk/end") {
      val totalLength = walkSpeed * 0.96428573f + MathUtil.segmentArea(
        Point(0.96428573f, walkSpeed),
        Point(1f, 0f)
      )
      var name = animName
      if (!spine.state.hasAnimation(name)) name = "walk/end_left"
      if (!spine.state.hasAnimation(name)) name = "walk/end_right"
      return computeDuration(name, walkSpeed * gaitScale, totalLength / walkSpeed) / 1.4f
    }
    if (animName == "run/end") {
      // The three segments match the speed curve in getSpeedForAnimation. The middle span
      // 0.5277778 equals 0.8333333 minus 0.30555555, the part where the speed stays at walkSpeed.
      val totalLength = MathUtil.segmentArea(Point(0f, runSpeed), Point(0.30555555f, walkSpeed)) + walkSpeed * 0.5277778f + MathUtil.segmentArea(
        Point(0.8333333f, walkSpeed),
        Point(1f, 0f)
      )
      return computeDuration(animName, runSpeed, totalLength / runSpeed)
    }
    return super.getAdjustedDuration(animName)
  }

  override fun createPoseController(pose: AnimalPose): Task = DogPoseController(pose)

  override fun resetState() {
    super.resetState()
    // Only the enum is reset here. The mouth attachment on the skeleton changes only when
    // updateMouthAttachment runs.
    mouth = MouthAttachment.NONE
  }

  override fun registerAnimal() {
    landscape.context.addTag("animal")
  }

  override fun tick(time: Long) {
    super.tick(time)
  }

  /**
   * updateMouthAttachment maps BONE to "bone_1", SAUSAGE to "sosiska", and NONE to no named
   * attachment.
   */
  enum class MouthAttachment {
    NONE,
    BONE,
    SAUSAGE
  }

  /**
   * A new set is built on each access, made of the base set plus the dog's own idle, sit and
   * pose-change clips.
   */
  override val idleAnimNames: Set<String>
    get() = super.idleAnimNames + setOf(
      "idle/sniffing",
      "sit/scratching_behind_the_ear",
      "idle/barks",
      "idle/shakes_off",
      "pose_change/stand_to_sit",
      "pose_change/sit_to_lie",
      "idle/digs_active",
      "idle/digs",
      "sit/howls_1",
      "idle/be_friends",
      "pose_change/sit_to_stand",
    )
}
