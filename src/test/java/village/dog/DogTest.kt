/*
 * Robolectric tests of the village dog: its coat and mouth attachments, walk speed curves, the
 * buried bone stored in the landscape info, and the DogScript that walks it between spots and
 * activities. Each test loads a DogActor through the dog helper, which needs two frames, then
 * drives it with village.frames. The until helper steps one frame at a time until a condition
 * holds, so script tests wait on visible results (mouth, bone, animation name, visibility) rather
 * than on a fixed number of frames.
 */
package village.dog

import app.command.Village
import app.math.Direction
import app.winter.actions.VillageArena
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import script.ActivityResponse
import spots.Spot
import village.interactions.InteractionGrandpaDogPlay

// Robolectric: kotlin.random.Random, which the dog draws from, reads android.os.Build when that class is on the path.
@RunWith(RobolectricTestRunner::class)
class DogTest {
    private val village = Village()
    /**
     * The cast gives access to the village's activity board, interactions and UFO.
     */
    private val arena = village.arena as VillageArena

    @After
    fun tearDown() = village.dispose()

    /**
     * A dog added to the arena, loaded over two frames and activated. check throws if the load did
     * not finish, so a broken load fails here rather than later.
     */
    private fun dog(): DogActor {
        val dog = DogActor(arena)
        arena.addActor(dog)
        dog.loadAsync()
        village.frames(2)
        check(dog.isLoaded)
        dog.activate()
        return dog
    }

    private fun body(dog: DogActor) = dog.spine.skeleton.getAttachment("body")

    /**
     * Steps one frame at a time while done is false, at most max frames (600 by default). The
     * final check throws with the message if done still fails.
     */
    private fun until(max: Int = 600, done: () -> Boolean) {
        var n = 0
        while (!done() && n++ < max) village.frames(1)
        check(done()) { "not reached in $max frames" }
    }

    @Test
    fun coatFollowsTemperatureAndSeasonAndSpeedCurvesShapeTheWalk() {
        val dog = dog()
        val context = village.landscape.context
        // At -20 with no season set the dog wears the sweater. In winter at -21 with snow it wears
        // the telogreika. An unknown temperature (NaN) gives the plain grey coat.
        context.weather.set(-20f, null)
        assertEquals("sweater", body(dog))
        context.setSeasonId("winter")
        context.weather.set(-21f, "snow")
        assertEquals("telogreika_black", body(dog))
        context.weather.set(Float.NaN, null)
        assertEquals("grey", body(dog))
        // run/end starts at run speed; the walk-in clips go at 40; walk/stay stands.
        for ((clip, speed) in listOf("run/end" to dog.runSpeed, "entrance_script/walking" to 40f, "walk/stay" to 0f)) {
            dog.playAnimation(0, clip)
            assertEquals(clip, speed, dog.animationProgress, 1e-3f)
        }
        // The areas under the end curves: walk/end 0.9821 of its 0.7 s (over 1.4), run/end 0.5347 of 0.9 s.
        assertEquals(0.7f * 0.98214f / 1.4f, dog.getAdjustedDuration("walk/end"), 1e-3f)
        // For run/end: 0.30556 × 150 + 52.778 + 8.3333 ≈ 106.945, over 200 ≈ 0.5347, times 0.9 s ≈
        // 0.481 s. For walk/end: 0.7 × 0.98214 / 1.4 ≈ 0.491 s.
        assertEquals(0.9f * (0.30556f * 150f + 52.778f + 8.3333f) / 200f, dog.getAdjustedDuration("run/end"), 1e-3f)
    }

    @Test
    fun mouthShowsWhatItCarriesAndTheBuriedBoneIsKeptInTheLandscapeInfo() {
        val dog = dog()
        dog.mouth = DogActor.MouthAttachment.SAUSAGE
        // The SAUSAGE mouth state shows the "sosiska" attachment once updateMouthAttachment has
        // run.
        dog.updateMouthAttachment()
        assertEquals("sosiska", dog.spine.skeleton.getAttachment("mouth"))
        dog.bone = DogActor.BoneInfo(120f, Spot.Type.TREE)
        // Setting the bone writes it under the "bone" key of the landscape info, with its level in
        // lower case.
        val json = village.landscape.info.getJson("bone") as JsonObject
        assertEquals("tree", json["level"].toString().trim('"'))
        // A dog loaded later on the same landscape finds the bone where it was buried.
        val other = dog()
        assertEquals(Spot.Type.TREE, other.bone!!.levelId)
        assertEquals(json, other.bone!!.toJson())
    }

    @Test
    fun scriptEatsTheSausageItCarriesAndBuriesTheBoneTowardsHome() {
        val dog = dog()
        dog.mouth = DogActor.MouthAttachment.SAUSAGE
        dog.runScript(DogScript())
        // The first update places the dog at a spot; the sausage is eaten 100 to 200 from there.
        village.frames(1)
        val x = dog.worldX
        until { dog.mouth == DogActor.MouthAttachment.NONE }
        // A margin of 5 on each side of the 100 to 200 range.
        assertTrue(Math.abs(dog.worldX - x) in 95f..205f)
        // Facing home (the backyard lies left), a bone is buried near where it stands.
        dog.script!!.cancel()
        dog.direction = Direction.LEFT
        dog.mouth = DogActor.MouthAttachment.BONE
        dog.runScript(DogScript())
        until { dog.bone != null }
        assertEquals(DogActor.MouthAttachment.NONE, dog.mouth)
    }

    @Test
    fun theFirstUpdatePlacesTheDogAtItsSpot() {
        val dog = dog()
        // While music plays the dog's spot is the bench.
        arena.activityBoard().setActive("music_play", true)
        dog.runScript(DogScript())
        village.frames(1)
        // With music active, one frame places the dog at the bench spot, at x 300.
        assertEquals(300f, dog.worldX)
    }

    @Test
    fun aDogWithABoneFacingAwayFromHomeTurnsBackAtTheEndOfItsRangeAndBuriesIt() {
        val dog = dog()
        // Past the first update: the dog stays where it is put.
        arena.started = true
        dog.worldX = dog.walkableRange().end - 20f
        dog.direction = Direction.RIGHT
        dog.mouth = DogActor.MouthAttachment.BONE
        dog.runScript(DogScript())
        until { dog.bone != null }
    }

    @Test
    fun scriptTakesTheBenchWhileMusicPlaysAndAUfoAbductionOtherwise() {
        val dog = dog()
        arena.activityBoard().setActive("music_play", true)
        dog.setSpot(Spot.Type.BENCH)
        dog.placeAtSpot()
        // A zero UFO rate keeps an abduction out while the dog howls on the bench. Rate 50 with
        // music off brings one, which hides the dog and leaves no UFO activity pending.
        arena.ufo.eventRate = 0f
        dog.runScript(DogScript())
        until { dog.animName[0] == "sit/howls_1" }
        dog.script!!.cancel()
        arena.activityBoard().setActive("music_play", false)
        arena.ufo.eventRate = 50f
        dog.runScript(DogScript())
        until { !dog.isVisible }
        assertFalse(arena.ufo.hasPendingActivity())
    }

    @Test
    fun onStopTheScriptPicksTheNextWalk() {
        val dog = dog()
        val script = DogScript()
        dog.runScript(script)
        village.frames(1)
        // After stop the script keeps running and has tasks queued for the next walk, while the
        // dog is out of sight.
        script.stop()
        assertTrue(script.isRunning)
        assertFalse(script.tasks().isEmpty())
        assertFalse(dog.isVisible)
    }

    @Test
    fun activityRequestsAreAcceptedRejectedWhileBusyOrPassed() {
        val dog = dog()
        val script = DogScript()
        dog.runScript(script)
        // The dog plays with itself as grandpa. With the script free, a foreign request passes and
        // play_dog_stick is accepted. While that play is on, a sausage request is rejected.
        arena.interactions().start(InteractionGrandpaDogPlay(dog, dog))
        assertEquals(ActivityResponse.PASS, script.handleRequest("cat_play_grandma"))
        assertTrue(dog.handleRequest("play_dog_stick"))
        assertTrue(dog.isInActivity("play_dog_stick"))
        assertEquals(ActivityResponse.REJECT, script.handleRequest("dog_eats_sausage"))
        // The accepted play runs: the dog goes to grandpa (here: itself) and plays, then leaves it.
        until { dog.animName[0] == "idle/be_friends" }
        until { !dog.hasPendingActivity() }
    }
}
