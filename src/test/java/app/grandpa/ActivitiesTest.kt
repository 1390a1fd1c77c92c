/*
 * Runs grandpa's activities in a Yard with a seeded random and checks the clips recorded on track
 * 0, and the sounds, props, storage and positions they leave. yard.run makes a new grandpa at home
 * and steps frames until the activity ends or hits its cap. Some tests first dispose the yard's
 * village and build a new yard with other locations or home depth. Seed 7 makes the weighted draws
 * repeatable; tearDown restores the default generator.
 */
package app.grandpa

import app.actor.Events
import app.winter.actions.VillageArena
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import random.Randoms
import kotlin.random.Random

class ActivitiesTest {
    private var yard = Yard()
    /**
     * A getter, because some tests replace yard.
     */
    private val arena get() = yard.arena as VillageArena

    @Before
    fun seed() {
        Randoms.random = Random(7)
    }

    @After
    fun tearDown() {
        Randoms.random = Random.Default
        yard.village.dispose()
    }

    /**
     * Counts clips exactly equal to the given name.
     */
    private fun count(prefix: String) = yard.clips.count { it == prefix }

    @Test
    fun coffeeDrawsWeightedIdles() {
        val coffee = CoffeeActivity()
        // The run is capped at 1200 frames; the coffee activity is still running then and is
        // cancelled by hand.
        yard.run(coffee, max = 1200)
        assertTrue(coffee.isRunning)
        coffee.cancel()
        val idles = listOf("coffee/idle", "coffee/idle2", "coffee/idle_sniff", "coffee/idle_eat_snack")
        // There must be more than ten clips, all of them among the four idles.
        assertTrue(yard.clips.size > 10 && idles.containsAll(yard.clips))
        // The sniff has a fifth of the others' weight.
        assertTrue(count("coffee/idle_sniff") < count("coffee/idle"))
    }

    @Test
    fun appleTreeKicksAndShakesBySeason() {
        val heard = ArrayList<String>()
        // Records the type of every event dispatched on the arena's events during the run.
        arena.events.addListener { heard.add((it as Events.Event).type) }
        val grandpa = yard.run(GrandpaAppleTree())
        // Exactly one tree_shake event over the whole run.
        assertEquals(listOf("tree_shake"), heard)
        // Summer: kicks, shakes and mega shakes, then collecting and juggling or eating; each kick or shake sounds on its "snd" event.
        assertTrue(yard.clips.containsAll(listOf("tree/kick_tree", "apple/collection")))
        // A mega2 shake plays mega2 in step with the tree's mega2 clip.
        assertTrue(yard.clips.contains("tree/shake_apple_tree_mega2") && !yard.clips.contains("tree/shake_apple_tree_mega"))
        val sounds = grandpa.soundPlayer.played.map { it.path }
        // Sound paths are checked separately from clips: both kick sounds must be heard.
        assertTrue(sounds.containsAll(listOf("kick.ogg", "kick2.ogg")))
        // Afterwards the tree is back on its idle clip on track 0.
        assertEquals("idle", arena.yard().treeActor().spineObject.state.getCurrent(0)!!.animationName)
        // Then home.
        assertFalse(grandpa.isVisible)
    }

    @Test
    fun winterShakesHideTheApplesAndDriveTheApplesLayer() {
        // The season is set before the run, so the winter clips are the ones played.
        yard.village.landscape.context.setSeasonId("winter")
        yard.run(GrandpaAppleTree())
        val tree = arena.yard().treeActor().spineObject.skeleton
        // Alpha 0 on the apple slot: the winter shake leaves the apples hidden.
        assertEquals(0f, tree.getSlotAlpha("apple_1"), 0f)
        assertTrue(yard.clips.containsAll(listOf("tree/kick_winter_tree", "tree/shake_winter_tree_mega")))
        assertFalse(yard.clips.contains("apple/collection"))
        assertEquals("shake_winter_tree_mega", arena.yard().applesActor().spineObject.state.getCurrent(0)!!.animationName)
    }

    @Test
    fun pullUpsOnTheBranch() {
        var attached = false
        // Polled each frame, since grandpa is a child of the tree only while he hangs from it.
        val grandpa = yard.run(PullUpsActivity()) { attached = attached || arena.yard().getTree().hasChild("grandpa") }
        val fails = count("pull_up/start_fail")
        val pullUps = count("pull_up/default")
        // Failed starts and pull-ups are random in number, within these ranges.
        assertTrue(fails in 0..3 && pullUps in 3..21)
        // A single fail, followed by a single end.
        assertEquals(listOf("pull_up/fail", "pull_up/end"), yard.clips.filter { it == "pull_up/fail" || it == "pull_up/end" })
        assertTrue(attached)
        assertFalse(arena.yard().getTree().hasChild("grandpa"))
        assertFalse(grandpa.isVisible)
    }

    @Test
    fun snowmanIsBuiltInThreePartsThenGrandpaWalksHome() {
        // Location 8 moved by the activity's offset (100, -81) lies at home's depth.
        yard.village.dispose()
        // homeZ 119 sets home (location 2) to z 119 instead of 200.
        yard = Yard(homeZ = 119f)
        yard.village.landscape.context.setSeasonId("winter")
        val activity = SnowmanActivity()
        val grandpa = yard.run(activity)
        val snowman = arena.yard().getSnowman()
        assertEquals(listOf("snowman/part_1", "snowman/part_2", "snowman/part_3"), yard.clips.filter { it.startsWith("snowman/") })
        assertEquals(listOf("part_3"), listOf(snowman.trackEntries[0]!!.animationName))
        assertTrue(snowman.isVisible && !snowman.isBuilding())
        // The snowman stands at x 170 and grandpa is back near home's x of 20.
        assertEquals(170f, snowman.worldX, 0f)
        assertNotNull(arena.getStorage().getGmtTimestamp("snowman_build_timestamp"))
        assertEquals(20f, grandpa.worldX, 5f)
        assertFalse(activity.interrupted)
    }

    @Test
    fun aCleanRunSnowmanStoppedHalfBuiltIsHidden() {
        yard.village.landscape.context.setSeasonId("winter")
        val grandpa = yard.grandpa()
        val activity = SnowmanActivity()
        grandpa.cleanRun(activity)
        val snowman = arena.yard().getSnowman()
        var n = 0
        while (!snowman.isBuilding() && n++ < 2000) yard.village.frames(1)
        // Starting another script stops the snowman activity mid-build, and the half-built snowman
        // is hidden.
        grandpa.runScript(CoffeeActivity())
        assertTrue(activity.interrupted && !snowman.isVisible)
    }

    @Test
    fun wanderWalksTheRouteWithMiniScenesThenGoesHome() {
        // A 6000-frame cap for the longer route; at least two mini scenes must play.
        val grandpa = yard.run(WanderActivity(), max = 6000)
        val scenes = yard.clips.count { it.startsWith("mini_scene/") }
        assertTrue(scenes >= 2)
        assertEquals(20f, grandpa.worldX, 5f)
        assertFalse(grandpa.isVisible)
    }

    @Test
    fun pullUpsHappenAtTheActivitysNode() {
        val grandpa = yard.grandpa()
        val activity = PullUpsActivity()
        // goThenRun walks to the activity's node first, so the activity is only running once
        // grandpa arrives.
        grandpa.goThenRun(activity)
        var n = 0
        while (!activity.isRunning && n++ < 2000) yard.village.frames(1)
        // Walked from home (x 20) to location 8 before the activity started.
        assertTrue(activity.isRunning)
        // Location 8 is at x 80.
        assertEquals(80f, grandpa.worldX, 5f)
    }

    @Test
    fun theLandscapesRainDressesGrandpaForTheWander() {
        // Rain is set on the landscape before the run; five frames are enough for grandpa to be
        // dressed for it.
        yard.village.landscape.context.weather.set(12f, "rain")
        val grandpa = yard.run(WanderActivity(), max = 5)
        assertTrue(grandpa.isDressedForWeather())
    }

    @Test
    fun wanderScenesPlayAtTheActivitysSpeed() {
        val scales = HashSet<Float>()
        // Records the time scale of every mini-scene clip seen on track 0.
        yard.run(WanderActivity(), max = 6000) { g ->
            val e = g.trackEntries[0]
            if (e != null && e.animationName!!.startsWith("mini_scene/")) scales.add(e.timeScale)
        }
        // After the first round, scene clips play at 0.7 in mild weather.
        assertTrue(0.7f in scales)
    }

    @Test
    fun wanderRunsToItsEndInTheVillageAsBuilt() {
        yard.village.dispose()
        // With placed false the village's own locations are used. The wander must end neither
        // running nor interrupted, with grandpa at the home node's x.
        yard = Yard(placed = false)
        val activity = WanderActivity()
        val grandpa = yard.run(activity, max = 6000)
        assertFalse(activity.isRunning || activity.interrupted)
        assertEquals(arena.locations.node(TreeActor.HOME).position().values[0], grandpa.worldX, 5f)
    }

    @Test
    fun waterPropsAttachToTheStagesContentLayer() {
        val pluh = WaterPluh(arena)
        val splash = WaterSplash(arena)
        pluh.attach()
        splash.attach()
        pluh.loadAsync()
        splash.loadAsync()
        yard.village.frames(2)
        // Attaching puts both props on the arena's content layer; two frames load them.
        assertTrue(pluh.parent === arena.contentLayer() && splash.parent === arena.contentLayer())
        assertTrue(pluh.isLoaded && splash.isLoaded)
        assertEquals(0.78124994f, pluh.scale, 0f)
    }
}
