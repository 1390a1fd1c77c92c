/*
 * Drives cats, a second cat and a ufo in the village arena frame by frame. It checks the wander
 * script's milk, fight, ufo visit and level walks, the grandma targets, two scenes and weighted
 * chance. Actors go through load(), which gives two frames before activate(). runUntil polls a
 * condition once per frame. tearDown restores the default generator in Randoms because some tests
 * seed it.
 */
package app.demo.cat

import app.command.Village
import app.math.Vector2
import app.util.Chance
import app.winter.actions.VillageArena
import interactions.InteractionGrandmaCatKnit
import interactions.InteractionGrandmaCatPlay
import level.VillageLevel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import random.Randoms
import script.ActivityResponse
import ufo.Ufo
import walk.TargetScript
import kotlin.random.Random

// kotlin.random.Random probes android.os.Build when android-all is on the class path: run it in the sandbox.
@RunWith(RobolectricTestRunner::class)
class CatTest {
    /**
     * Cast once, so the tests can reach VillageArena's cat, ufo, bowl, board and interactions.
     */
    private val village = Village()
    private val arena = village.arena as VillageArena

    @After
    fun tearDown() {
        Randoms.random = Random.Default
        village.dispose()
    }

    /**
     * Adds the actor, starts its load, gives two frames and activates it, in the same order as
     * Village.actor, but with no isLoaded check.
     */
    private fun <T : app.core.ArenaActor> load(actor: T): T {
        arena.addActor(actor)
        actor.loadAsync()
        village.frames(2)
        actor.activate()
        return actor
    }

    /**
     * The level is set after activation; placeOnLevel then moves the cat onto that level.
     */
    private fun cat(level: spots.Spot.Type): Cat = load(Cat(arena)).apply { setLevelId(level); placeOnLevel() }

    private fun runUntil(max: Int, done: () -> Boolean) {
        var n = 0
        // The condition is checked before each frame, so one that is already true costs no frame;
        // the final assert reports a timeout.
        while (!done() && n++ < max) village.frames(1)
        assertTrue("timed out", done())
    }

    @Test
    fun wanderDrinksTheMilkOnTheBenchAndAnswersRequests() {
        val cat = cat(VillageLevel.Id.BENCH)
        arena.secondCat = cat(VillageLevel.Id.TREE)
        // Appearance rate 0 here, against 50 in the ufo test, where a visit begins on the first
        // frame.
        arena.ufo = load(Ufo(arena)).apply { appearanceRate = 0f }
        arena.activityBoard().setActive("milk_bowl", true)
        arena.milkBowl().setPlaced(true)
        arena.milkBowl().setMilk(true)
        val wander = CatWanderScript(cat)
        cat.runScript(wander)
        // The milk is gone only once the cat drinks it; the cat is then expected within 2 of x 20
        // with a milk time recorded.
        runUntil(600) { !arena.milkBowl().hasMilk() }
        assertEquals(20f, cat.worldX, 2f)
        assertTrue(arena.catStats().lastMilkTime() > 0)

        // The board answers PASS for the grandma play request before any interaction is current.
        assertEquals(ActivityResponse.PASS, arena.activityBoard().request("cat_play_grandma"))
        cat.setLevelId(VillageLevel.Id.TREE)
        arena.interactions().current = InteractionGrandmaCatPlay()
        // With the grandma play current and the cat on the tree level, the wander passes an
        // unknown id, accepts the play and rejects knitting.
        assertEquals(ActivityResponse.PASS, wander.onActivityRequested("other"))
        assertEquals(ActivityResponse.ACCEPT, wander.onActivityRequested("cat_play_grandma"))
        assertEquals(ActivityResponse.REJECT, wander.onActivityRequested("activity_knit"))
    }

    @Test
    fun aFightRunsTheSecondCatUnderTheFightsActivity() {
        val cat = cat(VillageLevel.Id.BENCH)
        val second = cat(VillageLevel.Id.TREE)
        arena.secondCat = second
        arena.ufo = load(Ufo(arena)).apply { appearanceRate = 0f }
        val wander = CatWanderScript(cat)
        cat.runScript(wander)
        // The fight is expected to move the second cat onto a TargetScript that carries the
        // cat_fight activity id.
        wander.startCatFight()
        runUntil(600) { second.script is TargetScript }
        assertEquals("cat_fight", second.script!!.activityId())
    }

    @Test
    fun aUfoVisitPlaysBothSequencesInStepAndTakesOrFreesTheCat() {
        val cat = cat(VillageLevel.Id.BACKYARD)
        arena.secondCat = cat(VillageLevel.Id.TREE)
        // Rate 50: after one frame the ufo is busy, though it is not visible yet.
        val ufo = load(Ufo(arena)).apply { appearanceRate = 50f }
        arena.ufo = ufo
        val wander = CatWanderScript(cat)
        cat.runScript(wander)
        assertFalse(ufo.isVisible)
        village.frames(1)
        assertTrue(ufo.isBusy())
        runUntil(100) { ufo.animName[0].endsWith("/loop") }
        // Shown only for the visit, over the cat.
        assertTrue(ufo.isVisible)
        assertEquals(cat.worldX, ufo.worldX, 0f)
        // The barrier holds each side until the other reaches its loop too.
        runUntil(2) { cat.animName[0] == "scene/ufo/loop" }
        runUntil(300) { !ufo.isBusy() }
        assertFalse(ufo.isVisible)
        // The outcome is random, so both branches are checked: an abducted cat is hidden and not
        // interactive, and the ufo moves to the abduction level.
        if (cat.abducted().get()) {
            assertFalse(cat.isVisible || cat.isInteractive)
            assertEquals("abduction", ufo.levelId().value)
        } else {
            assertTrue(cat.isVisible)
        }
        // The visit ends its own script only: the wander goes on, and an escaped cat does not run off.
        village.frames(100)
        assertSame(wander, cat.script)
        // 500 bounds how far the cat may have moved in the 100 frames after the visit.
        assertTrue(Math.abs(cat.worldX) < 500f)
    }

    @Test
    fun theWanderWalksToItsTargetsAndOnToOtherLevels() {
        val cat = cat(VillageLevel.Id.BENCH)
        arena.secondCat = cat(VillageLevel.Id.TREE)
        arena.ufo = load(Ufo(arena)).apply { appearanceRate = 0f }
        cat.runScript(CatWanderScript(cat))
        // Passes once the wander has taken the cat off the bench level within 3000 frames.
        runUntil(3000) { cat.levelId() != VillageLevel.Id.BENCH }
    }

    @Test
    fun theKnitAndThePlayWithGrandmaFreeTheCatWhenOver() {
        val cat = cat(VillageLevel.Id.BENCH)
        for (target in listOf(InteractionGrandmaCatKnit().KnitTarget(), InteractionGrandmaCatPlay().PlayTarget())) {
            // The activity is set again before each target, because each one is expected to leave
            // the cat not busy when it ends.
            cat.setActivity("activity_knit")
            village.run(cat, script = TargetScript(target))
            assertFalse(cat.isBusy())
        }
    }

    @Test
    fun scenesPlaceTheCatAndPlayTheirSequence() {
        // The locations are set before the cat is made. After one frame the bird hunt has placed
        // the cat at (180, 200), and track 0 is at least 4 into its clip.
        village.arena.locations.add(8, Vector2(300f, 200f))
        village.arena.locations.add(0, Vector2(0f, 0f))
        village.arena.locations.add(5, Vector2(60f, 0f))
        val cat = cat(VillageLevel.Id.BENCH)
        cat.runScript(CatBirdHuntScene())
        village.frames(1)
        assertEquals(Vector2(180f, 200f), cat.worldPositionXZ)
        assertEquals("scene/tree/up_catch_bird", cat.animName[0])
        assertTrue(cat.trackEntries[0]!!.trackTime >= 4f)

        // Clock.now() includes the 50 ms frame offsets, so the test scene must take at least 10
        // clock seconds (200 frames) and ends at location 5's x of 60.
        val start = util.Clock.now()
        village.run(cat, script = CatTestScene())
        assertEquals(60f, cat.worldX, 0.5f)
        assertTrue(util.Clock.now() - start >= 10_000L)
    }

    @Test
    fun weightedChoicesKeepTheirProportions() {
        // A fixed seed makes the counts repeatable. The weights are shares of their sum 0.7: 0.5 /
        // 0.7 of 7000 draws is 5000, and 0.1 / 0.7 is 1000.
        Randoms.random = Random(3)
        val counts = IntArray(3)
        repeat(7000) { Chance.runWeighted(0.5f to { counts[0]++ }, 0.1f to { counts[1]++ }, 0.1f to { counts[2]++ }) }
        assertEquals(5000.0, counts[0].toDouble(), 150.0)
        assertEquals(1000.0, counts[2].toDouble(), 100.0)
    }
}
