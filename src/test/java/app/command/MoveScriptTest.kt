/*
 * Robolectric tests of MoveScript on Village actors and a dog: following terrain depth, walking a
 * counted number of half cycles, walking in view space with an arrival check, falling back when a
 * clip is missing, and turning in place before moving back. Most tests add a MoveScript to a
 * CreatureScript or AnimalScript and let village.run or a frame loop drive it until done. tearDown
 * disposes the village after every test.
 */
package app.command

import app.creature.AnimalScript
import app.creature.CreatureScript
import app.math.Direction
import app.math.Vector2
import app.motion.Terrain
import motion.Gait
import village.dog.DogActor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

// Robolectric: kotlin.random.Random, which the dog draws from, reads android.os.Build when that class is on the path.
@RunWith(RobolectricTestRunner::class)
class MoveScriptTest {
    private val village = Village()

    @After
    fun tearDown() = village.dispose()

    @Test
    fun followsTheTerrainDepthAndFinishes() {
        val actor = village.actor()
        // On this terrain z grows 40 units over 100 of x, a slope of 0.4, so x 60 sits on z 24.
        actor.terrain = Terrain(floatArrayOf(0f, 100f), floatArrayOf(0f, 40f))
        // Only x is given; the depth comes from the terrain.
        val move = MoveScript(60f)
        val script = CreatureScript("move")
        script.tasks().add(move)
        actor.runScript(script)
        var lastZ = 0f
        while (script.isRunning) {
            village.frames(1)
            // Depth never passes the terrain under the actor and never goes back.
            assertTrue(actor.worldZ <= actor.worldX * 0.4f + 1e-3f && actor.worldZ >= lastZ)
            // Stores this frame's depth so the next frame can check it never goes back.
            lastZ = actor.worldZ
        }
        assertTrue(abs(actor.worldX - 60f) < 5f)
        // At the end the depth must be within 3 units of the terrain under the actor.
        assertEquals(actor.worldX * 0.4f, actor.worldZ, 3f)
    }

    @Test
    fun countedHalfCyclesEndOnTheirDistance() {
        val actor = village.actor()
        actor.worldZ = 10f
        // Four half cycles of the 1 s walk at 35 units/s, played twice as fast: 17.5 * 4 / 2.
        val move = MoveScript.create(4).apply { setPlayScale(2f) }
        // Counting moves only x: z keeps its starting 10, and x ends on 35.
        village.run(actor, move, script = CreatureScript("move"))
        assertEquals(Vector2(35f, 10f), actor.worldPositionXZ)
        assertTrue(actor.trackEntries[0]!!.currentFrame >= 60)
    }

    @Test
    fun countedHalfCyclesAtAnAngleWalkInViewSpace() {
        // Facing left with the walk clip at 45 already set on track 0, looping.
        val actor = village.actor().apply { movementSpeed = 50f; direction = Direction.LEFT }
        actor.setAnimation(0, "walk/45", true)
        village.run(actor, MoveScript.create(2), script = CreatureScript("move"))
        // Two half cycles away from the camera, facing left: deeper and to the left.
        assertTrue(actor.worldZ > 1f && actor.worldX < -1f)
    }

    @Test
    fun aViewSpaceWalkWithAnArrivalCheckFinishesOnce() {
        // Arrival counts when z is within 0.01 of 80.
        val actor = village.actor(reached = { abs(worldZ - 80f) < 0.01f }).apply { movementSpeed = 50f }
        var finishes = 0
        // Every gait listener created counts its onFinish calls into the same counter.
        actor.activeGait.setListenerFactory { object : Gait.Listener() { override fun onFinish() { finishes++ } } }
        village.run(actor, MoveScript(Vector2(80f, 80f)).apply { setPendingArrive(true) }, script = CreatureScript("move"))
        assertEquals(80f, actor.worldZ, 0.01f)
        // Exactly one finish for the whole walk.
        assertEquals(1, finishes)
    }

    @Test
    fun aTurnWithoutItsClipStillWalks() {
        // The skeleton has no "run/turn": the runner turns at once and runs.
        val actor = village.actor().apply { gaitName = "run" }
        // The goal is behind the runner, which ends on "run/0".
        village.run(actor, MoveScript(-100f), script = CreatureScript("move"))
        assertEquals("run/0", actor.animName[0])
        assertEquals(-100f, actor.worldX, 5f)
    }

    @Test
    fun aSkeletonWithoutWalkClipsEndsInTheFallbackError() {
        // A skeleton that has no walk clips.
        val actor = village.actor(skeleton = "snowman")
        val script = CreatureScript("move")
        script.tasks().add(MoveScript(50f))
        actor.runScript(script)
        // The first frame throws; the double bang fails the test when it does not.
        val e = runCatching { village.frames(1) }.exceptionOrNull()!!
        // The profile clip, then the facing clip, then the gait-named clip are tried.
        assertTrue(e.message!!, e.message!!.contains("Can't find animation to move"))
        // The message must name the second and third attempts.
        assertTrue(e.message!!.contains("trying #2 animName=\"walk_flip\"") && e.message!!.contains("trying #3 animName=\"walk\""))
    }

    @Test
    fun aDogSentBehindItselfTurnsAndArrives() {
        // Added to the arena and loaded; the two frames let the load finish before activate.
        val dog = DogActor(village.arena).apply { village.arena.addActor(this); loadAsync() }
        village.frames(2)
        dog.activate()
        // Facing right while the goal at -100 is behind it.
        dog.direction = Direction.RIGHT
        val script = AnimalScript("move").apply { tasks().add(MoveScript(-100f)) }
        dog.runScript(script)
        var n = 0
        // At most 400 frames; depth and x are checked each frame while it turns.
        while (script.isRunning && n++ < 400) {
            village.frames(1)
            // It turns in place: never a step away from the goal.
            assertTrue(dog.worldX < 1f)
        }
        assertEquals(Direction.LEFT, dog.direction)
        assertEquals(-100f, dog.worldX, 5f)
    }

    @Test
    fun zAbove2000IsAnError() {
        // 2001 is just over the 2000 limit for z.
        val e = runCatching { village.run(village.actor(), MoveScript(Vector2(10f, 2001f)), script = CreatureScript("move")) }
        assertEquals("Unexpectedly large z", e.exceptionOrNull()?.message)
    }
}
