/*
 * Tests of GoCommand on a Village actor running a creature script. start adds the command to the
 * script's tasks, runs the script and renders one frame, so the first step of the plan is under
 * way when the test looks; finishRun renders frames until the script stops, failing after 2000.
 * The tests check arrival within 5 units, turning before walking back, exact stops, snapping to a
 * near point, following a slope, the z limit, the debug marker and how many steps the plan counts.
 * tearDown switches MpLogger.rd off again and disposes the village.
 */
package app.command

import app.creature.CreatureScript
import app.math.Direction
import app.math.Vector2
import app.motion.Curve
import app.motion.Terrain
import app.path.PathMode
import app.winter.actions.DebugDestinationActor
import app.scripting.Script
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.MpLogger
import spots.Spot
import kotlin.math.abs

class GoCommandTest {
    private val village = Village()

    @After
    fun tearDown() {
        MpLogger.rd = false
        village.dispose()
    }

    private fun start(go: GoCommand, script: Script = CreatureScript("walk"), forceUpdate: Boolean = false): Script {
        val actor = village.actor(forceUpdate)
        script.tasks().add(go)
        actor.runScript(script)
        // One frame, so the first step of the plan has started when the caller checks it.
        village.frames(1)
        return script
    }

    private fun finishRun(script: Script) {
        var n = 0
        // At most 2000 frames; a script still running after that fails the check below.
        while (script.isRunning && n++ < 2000) village.frames(1)
        assertFalse(script.isRunning)
    }

    @Test
    fun walksToAPointAndArrivesWithinTolerance() {
        val script = start(GoCommand(Vector2(200f, 0f)))
        val actor = script.actor()
        // Heading 0 is the straight walk toward +x.
        assertEquals("walk/0", actor.trackEntries[0]?.animationName)
        finishRun(script)
        assertTrue(abs(actor.worldX - 200f) < 5f)
        assertEquals(Direction.RIGHT, actor.direction)
    }

    @Test
    fun walksAwayFromTheCameraToAGreaterDepth() {
        // Heading 45 (away) moves along the view diagonal, where greater depth has smaller y.
        val actor = village.actor().apply { movementSpeed = 50f }
        village.run(actor, GoCommand(Vector2(80f, 80f)), script = CreatureScript("walk"))
        assertEquals("walk/45", actor.animName[0])
        // Both x and depth must end within 5 units of 80.
        assertEquals(80f, actor.worldX, 5f)
        assertEquals(80f, actor.worldZ, 5f)
    }

    @Test
    fun walksOffTheDiagonalAwayFromAndNearerTheCameraArrive() {
        val actor = village.actor().apply { movementSpeed = 50f; worldZ = 200f }
        // Each goal starts from where the last one ended: first deeper, then nearer the camera,
        // then deeper again.
        for (goal in listOf(Vector2(130f, 280f), Vector2(170f, 120f), Vector2(160f, 300f))) {
            village.run(actor, GoCommand(goal), script = CreatureScript("walk"))
            assertEquals(goal.values[0], actor.worldX, 5f)
            assertEquals(goal.values[1], actor.worldZ, 5f)
        }
    }

    @Test
    fun turnsFirstWhenTheDestinationIsBehind() {
        val script = start(GoCommand(Vector2(-100f, 0f)), forceUpdate = true)
        // The plan's first step turns; the walk waits behind it.
        assertTrue(script.isTurning())
        // The walk itself is queued as a MoveScript behind the turn.
        assertTrue(script.tasks().any { it is MoveScript })
        assertEquals("walk/turn", script.actor().animName[0])
        finishRun(script)
        assertEquals(Direction.LEFT, script.actor().direction)
        // A distance under 5 from -100.
        assertTrue(abs(script.actor().worldX + 100f) < 5f)
    }

    @Test
    fun withStopAndExactLandsOnTheDestination() {
        val go = GoCommand(Vector2(150f, 30f)).apply {
            setWithStop(true)
            setExact(true)
        }
        val script = start(go)
        finishRun(script)
        val actor = script.actor()
        // Exact equality: no tolerance once both the stop and the exact flag are set.
        assertEquals(Vector2(150f, 30f), actor.worldPositionXZ)
        assertEquals("walk/end", actor.animName[0])
    }

    @Test
    fun withinOneUnitSnapsAndOnlyTurns() {
        val go = GoCommand(Vector2(0.5f, 0.5f)).apply { setTargetDirection(Direction.LEFT) }
        val script = start(go)
        val actor = script.actor()
        // After one frame the actor is already exactly on the point, with no walk.
        assertEquals(Vector2(0.5f, 0.5f), actor.worldPositionXZ)
        finishRun(script)
        assertEquals(Direction.LEFT, actor.direction)
        // takeIf yields null both for an empty track and for a clip that is not a straight walk.
        assertNull(actor.trackEntries[0]?.takeIf { it.animationName!!.startsWith("walk/0") })
    }

    @Test
    fun anXOnlyGoOnASlopeEndsOnTheSurfaceAtThatX() {
        // On this slope z grows 400 units over 100 of x, so x 0.9 gives z 0.9 × 4 = 3.6.
        val actor = village.actor(level = Spot.Type.BENCH).apply { terrain = Terrain(floatArrayOf(0f, 100f), floatArrayOf(0f, 400f)) }
        // The command takes only x; the depth comes from the terrain.
        val script = CreatureScript("walk").apply { tasks().add(GoCommand(0.9f).apply { setExact(true) }) }
        actor.runScript(script)
        finishRun(script)
        assertEquals(0.9f, actor.worldX, 0.01f)
        assertEquals(3.6f, actor.worldZ, 0.01f)
    }

    @Test
    fun zAbove2000IsAnError() {
        // runCatching keeps the exception, so the test compares its message exactly.
        assertEquals("Unexpectedly large z", runCatching { start(GoCommand(Vector2(10f, 2500f))) }.exceptionOrNull()?.message)
    }

    @Test
    fun debugRunsShowTheMarkerUntilTheWalkIsDone() {
        MpLogger.rd = true
        val script = start(GoCommand(Vector2(100f, 20f)))
        // The double bang fails the test if the actor has no parent view, where the marker is
        // looked up.
        val view = script.actor().parent!!
        val marker = view.getChildByNameOrNull("debugDestination") as DebugDestinationActor
        assertEquals(Vector2(100f, 20f), marker.worldPositionXZ)
        // The marker is drawn at half alpha.
        assertEquals(0.5f, marker.content.alpha)
        finishRun(script)
        assertNull(view.getChildByNameOrNull("debugDestination"))
    }

    /** A step-based walker: 20 units a step per leg, no start offset; the plan's half cycles set where it ends. */
    private fun plannedEnd(distance: Float, run: Boolean, mode: PathMode): Float {
        val actor = village.actor()
        // Both legs step 20 units.
        actor.stepLengths = Curve(mapOf("left" to 20f, "right" to 20f))
        val script = object : CreatureScript("walk") {
            // Only the run flag differs between the calls.
            override fun isRunEnabled() = run
        }
        val go = GoCommand(Vector2(distance, 0f)).apply {
            setWithStop(true)
            setPathMode(mode)
        }
        script.tasks().add(go)
        actor.runScript(script)
        finishRun(script)
        return actor.worldX
    }

    @Test
    fun stepCountPlanning() {
        // A step is 35 units/s over half the 1 s cycle: 17.5. Distance 100 with running: 4 steps + 20 ends
        // at 90, 5 steps + 20 at 107.5, which is nearer: 5 half cycles.
        assertEquals(87.5f, plannedEnd(100f, run = true, mode = PathMode.CLOSEST_TO_DST), 0.01f)
        // Without running the count stays even: 4 steps, or 6 when the plan must pass the destination.
        assertEquals(70f, plannedEnd(100f, run = false, mode = PathMode.BEFORE_DST), 0.01f)
        // The expected ends are 5 × 17.5 = 87.5 for the run, 4 × 17.5 = 70 before the goal, and 6
        // × 17.5 = 105, the first even count that reaches past 100.
        assertEquals(105f, plannedEnd(100f, run = false, mode = PathMode.AFTER_DST), 0.01f)
    }
}
