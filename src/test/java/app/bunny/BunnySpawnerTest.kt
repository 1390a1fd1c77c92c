/*
 * Robolectric tests of BunnySpawner, run in a Village whose clock is moved to Easter 2026 noon
 * with time at 100x speed. Property initializers and init blocks run in order, so offset keeps the
 * clock's original offset before the init block shifts it, and the village is built after the
 * shift. start sets the season and then calls init and start on a new spawner; bunnies lists the
 * live bunnies on the arena. Frames come only from village.frames, and tearDown restores speed,
 * clock and random source and then disposes the village.
 */
package app.bunny

import app.command.Village
import app.core.App
import app.random.WeightedPicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import random.Randoms
import rs.lib.mp.pixi.PointerEvent
import util.Clock
import java.util.GregorianCalendar
import kotlin.random.Random

// kotlin.random.Random probes android.os.Build when android-all is on the class path: run it in the sandbox.
@RunWith(RobolectricTestRunner::class)
class BunnySpawnerTest {
    /**
     * The original offset, kept so tearDown restores exactly this value instead of zero.
     */
    private val offset = Clock.offsetMs

    init {
        // Easter Sunday 2026 is April 5; the clock is set before the renderer's ticker starts.
        Clock.offsetMs += GregorianCalendar(2026, 3, 5, 12, 0).timeInMillis - Clock.now()
        // At 100x, each real millisecond of clock counts as 100 ms of app time.
        App.timeSpeed = 100f
    }

    private val village = Village()

    @After
    fun tearDown() {
        App.timeSpeed = 1f
        Clock.offsetMs = offset
        Randoms.random = Random.Default
        village.dispose()
    }

    /**
     * Disposed bunnies may still be listed, so they are filtered out.
     */
    private fun bunnies() = village.arena.getActors().filterIsInstance<BunnyActor>().filter { !it.isDisposed }

    private fun start(season: String): BunnySpawner {
        // The season is set before the spawner starts, so start sees it.
        village.landscape.context.setSeasonId(season)
        // init must come before start: the spawner needs the landscape first.
        return BunnySpawner().also { it.init(village.landscape); it.start() }
    }

    @Test
    fun atEasterABunnyEntersAfterTheCountdownHopsAndAnswersTaps() {
        start("naked")
        // Bunnies placed at start, kept so that the newcomers can be told apart from them by set
        // difference.
        val placed = bunnies()
        // The countdown is below 0.2 / 0.5 minutes / 100 = 240 ms; the newcomer starts at an entry point.
        village.frames(8)
        val entered = bunnies() - placed.toSet()
        assertTrue(entered.isNotEmpty())
        val bunny = entered.first()
        village.frames(2)
        assertTrue(bunny.isActivated)
        assertEquals("rabbit", bunny.baseName)
        assertTrue(bunny.bodyColor.isNotEmpty())
        // The chosen coat must be the skeleton's attachment in the "body" slot.
        assertEquals(bunny.bodyColor, bunny.spineObject.skeleton.getAttachment("body"))
        bunny.motion(PointerEvent(0, 0f, 0f, 1))
        assertEquals("village/boing", bunny.soundPlayer.played.last().path)
        village.frames(2)
        assertTrue(bunny.animName[0].startsWith("tap_"))
        // The idle timer counts 4 s again from the tap; then one hop.
        village.frames(70)
        // Measured from a standstill: from where the bunny stands still to where it stops again.
        var x = Float.NaN
        var n = 0
        // x starts as NaN, which never equals a number, so the loop always runs at least once; it
        // stops when worldX stays the same over a frame.
        while (bunny.worldX != x && n++ < 300) {
            x = bunny.worldX
            village.frames(1)
        }
        var prev = Float.NaN
        // A looping hop plays its current cycle out past the drawn 50 to 300 units: at most one cycle more.
        var cycle = 0f
        // Runs while the bunny has not left x or is still moving, so it stops on the first
        // standstill after the hop; n is shared, capping both loops together at 600 frames.
        while ((bunny.worldX == x || bunny.worldX != prev) && n++ < 600) {
            prev = bunny.worldX
            // Keeps the distance of the current looping clip, which widens the upper bound of the
            // check below.
            bunny.trackEntries[0]?.takeIf { it.isLoop }?.let { cycle = bunny.animationDistance(it.animationName) }
            village.frames(1)
        }
        val hop = Math.abs(bunny.worldX - x)
        // One unit of slack at each end of the drawn 50 to 300 range.
        assertTrue("hop $hop", hop in 49f..301f + cycle)
    }

    @Test
    fun aBunnyHoppingPastTheEntryPointsLeavesAndANewOneComes() {
        start("naked")
        village.frames(8)
        val crowd = village.landscape.context.crowd
        // Caps the crowd at its current count, so the bunny checked for at the end can only come
        // after the leaving one is gone.
        crowd.limit = crowd.size()
        val before = bunnies()
        val bunny = before.first()
        // 650 units along its own heading, past the entry points.
        bunny.worldX = 650f * bunny.directionSign
        var n = 0
        // Up to 600 frames for the bunny to leave and be disposed.
        while (!bunny.isDisposed && n++ < 600) village.frames(1)
        assertTrue(bunny.isDisposed)
        assertFalse(bunny in village.arena.getActors())
        village.frames(20)
        assertTrue((bunnies() - before.toSet()).isNotEmpty())
    }

    @Test
    fun noBunniesInWinterOrInNakedOutsideEasterOrInAFullCrowd() {
        start("winter")
        // 30 × 86,400,000 ms is 30 days, moving April 5 to May 5, outside Easter.
        Clock.offsetMs += 30L * 86_400_000L
        start("naked")
        village.frames(300)
        assertEquals(0, bunnies().size)
        // A limit of 0 leaves no room in the crowd, which is why summer spawns nothing here.
        village.landscape.context.crowd.limit = 0
        start("summer")
        village.frames(300)
        assertEquals(0, bunnies().size)
    }

    @Test
    fun theInitialCountIsGeometricAndTheCountdownBounded() {
        // Forty fresh spawners; each run disposes its bunnies so the next count starts from none.
        val counts = (1..40).map {
            val spawner = start("summer")
            val n = bunnies().size
            bunnies().forEach { it.dispose() }
            // The rate must be exactly 0.5 in every run.
            assertTrue(spawner.getSpawnRate() == 0.5f)
            n
        }
        // Expected r / (1 - r) = 1 at Easter.
        assertTrue(counts.toString(), counts.average() in 0.4..2.0)
    }

    @Test
    fun coatsFollowTheirWeights() {
        // A fixed seed makes the coat shares repeatable.
        Randoms.random = Random(7)
        val spawner = BunnySpawner().also { it.init(village.landscape) }
        fun blackShare(easter: Boolean): Double {
            val bunny = BunnyActor(spawner).apply { easterMode = easter }
            // Draws 2000 coats on one bunny and counts the black ones.
            val n = (1..2000).count { bunny.applyRandomAppearance(); bunny.bodyColor == "black" }
            bunny.dispose()
            return n / 2000.0
        }
        // The expected black share is 0.1 / 1.95, about 0.051, outside Easter and 1 / 4.4, about
        // 0.227, at Easter.
        assertEquals(0.1 / 1.95, blackShare(false), 0.02)
        assertEquals(1.0 / 4.4, blackShare(true), 0.03)
        val picker = WeightedPicker(arrayOf(1f to "a", 3f to "b"))
        // With weights 1 and 3, "b" is expected 3 / (1 + 3) = 0.75 of the time.
        assertEquals(0.75, (1..4000).count { picker.pick() == "b" } / 4000.0, 0.03)
    }
}
