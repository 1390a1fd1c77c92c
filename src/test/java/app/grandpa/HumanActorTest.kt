/*
 * Checks grandpa's HumanActor behaviour in a Yard. It covers step events and each season's step
 * sounds while walking, and skins from season, weather and a secondary skin. It also covers
 * carried items and hand slots, clip speeds and angles, head glances, hand-track flips, and a flip
 * with no clip. walk() runs a GoCommand in a ScriptHuman through Village.run and gathers the step
 * events and track 1 clip names.
 */
package app.grandpa

import app.command.GoCommand
import app.math.Direction
import app.math.Vector2
import app.village.human.ScriptHuman
import app.village.human.HumanActor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.event.EventListener
import spine.actor.SpineActor

class HumanActorTest {
    private val yard = Yard()

    @After
    fun tearDown() = yard.village.dispose()

    /**
     * Collects track 1 clip names at each step, over every walk in a test.
     */
    private val hands = HashSet<String>()

    private fun walk(grandpa: Grandpa, to: Float): List<Int> {
        val steps = ArrayList<Int>()
        grandpa.stepEvent.addListener(EventListener<Int> {
            steps.add(it)
            hands.add(grandpa.animName[1])
        })
        // The walk goes to x `to` at z 200; grandpa starts at home, x 20, so the first walk is 130
        // long.
        yard.village.run(grandpa, GoCommand(Vector2(to, 200f)), script = ScriptHuman("walk"))
        return steps
    }

    @Test
    fun walkingReportsStepsWithTheSeasonsStepSounds() {
        val grandpa = yard.grandpa()
        val steps = walk(grandpa, 150f)
        // Left and right steps alternate over the walk cycles; each plays a grass step.
        assertTrue(steps.size >= 4 && steps.containsAll(listOf(1, 2)))
        val sounds = grandpa.soundPlayer.played.map { it.path }
        // There is one sound for each step.
        assertEquals(steps.size, sounds.size)
        assertTrue(sounds.all { it.matches(Regex("village/grass_step_[1-7]\\.ogg")) })
        // The hand layer follows the walk cycle on track 1, and is cleared when the walk ends.
        assertEquals(setOf("tracks/hand/0/default"), hands)
        assertEquals("", grandpa.animName[1])

        // The season is changed and the sound list cleared, so only the winter walk's sounds are
        // checked.
        grandpa.context.setSeasonId("winter")
        grandpa.soundPlayer.played.clear()
        walk(grandpa, 0f)
        assertTrue(grandpa.soundPlayer.played.all { it.path.matches(Regex("village/snow_step_[1-4]\\.ogg")) })
    }

    @Test
    fun skinsLayerOverTheSeasonsSkin() {
        val grandpa = yard.grandpa()
        // Added to the stage, the weather's skin is applied: the season's clothes.
        assertEquals("body_summer", grandpa.spineObject.skeleton.getAttachment("body"))
        // The secondary skin adds the hat attachment without changing the body.
        grandpa.setSecondarySkinName("hat")
        assertEquals("hat", grandpa.spineObject.skeleton.getAttachment("hat"))
        grandpa.dressForWeather()
        assertEquals("body_raincoat", grandpa.spineObject.skeleton.getAttachment("body"))
        // The weather option off, the base skin shows again.
        grandpa.context.weather.settings.options.isEnabled = false
        // Dispatching changed makes grandpa apply the weather options again.
        grandpa.context.weather.changed.dispatch()
        assertEquals("body_summer", grandpa.spineObject.skeleton.getAttachment("body"))
        // A new season dresses him for it.
        grandpa.context.setSeasonId("winter")
        assertEquals("body_winter", grandpa.spineObject.skeleton.getAttachment("body"))
    }

    @Test
    fun carriedItemsTakeTheHandSlotOfTheFacing() {
        val grandpa = yard.grandpa()
        val item = object : app.core.ArenaActor(yard.arena) {}.apply { name = "basket" }
        // Carry type 1, given for the left facing, with pivot (1, 0).
        grandpa.addCarryItem(1, 1, "basket", item, 1f, 1f, pivot = Vector2(1f, 0f))
        // Given for the left facing, the item goes to the other hand while facing right.
        assertEquals("object_r", grandpa.attachedActors.getValue("basket").slot)
        // Carry type 1 rotates the pivot by 90 degrees.
        assertEquals(1f, grandpa.attachedActors.getValue("basket").y, 1e-5f)
        assertEquals("hand_carry_right", grandpa.getCarrySuffix())
        // Turning moves the item to the other hand.
        grandpa.direction = Direction.LEFT
        assertEquals("object_l", grandpa.attachedActors.getValue("basket").slot)
        grandpa.removeCarryItem("basket")
        assertNull(grandpa.carryItem)
        assertEquals("default", grandpa.getCarrySuffix())
    }

    @Test
    fun clipSpeedsAndAngles() {
        val grandpa = yard.grandpa()
        // Reflection reaches this method because it is not public; its arguments are a clip name
        // and a phase from 0 to 1.
        val speed = SpineActor::class.java.getDeclaredMethod("getSpeedForAnimation", String::class.java, Float::class.java)
        speed.isAccessible = true
        fun speedOf(name: String, t: Float) = speed.invoke(grandpa, name, t) as Float
        // The start eases up to the walk speed, the end eases down to a stop.
        assertEquals(0f, speedOf("walk/start", 0f), 1e-4f)
        assertEquals(50f, speedOf("walk/start", 1f), 1e-4f)
        assertEquals(50f, speedOf("walk/45_end", 0f), 1e-4f)
        assertEquals(0f, speedOf("walk/end_left", 1f), 1e-4f)
        // A steady walk clip gives 50 at any phase.
        assertEquals(50f, speedOf("walk/0", 0.3f), 1e-4f)
        // Angles come from clip names; transitions interpolate by phase.
        assertEquals(45, grandpa.getAngleByAnimation("walk/45", 0f, 1f))
        assertEquals(-90, grandpa.getAngleByAnimation("walk/from_90_left", 0f, 1f))
        // Halfway from 0 to 90 gives 45; halfway through the flip from 45 gives 90.
        assertEquals(45, grandpa.getAngleByAnimation("walk/0_to_90", 0.5f, 1f))
        assertEquals(90, grandpa.getAngleByAnimation("walk/45_to_flip_45", 0.5f, 1f))
        grandpa.playAnimation(0, "walk/45", true)
        // The idle clip and the direction suffix follow the angle of the playing walk.
        assertEquals("idle/45", grandpa.getIdleAnimation())
        assertEquals("45", grandpa.getDirectionSuffix())
    }

    @Test
    fun headVariationGlancesOnlyWhenTheClipExists() {
        val grandpa = yard.grandpa()
        val script = object : app.village.human.ScriptHuman("head") {}
        script.tasks().add(GoCommand(Vector2(200f, 200f)))
        grandpa.runScript(script)
        // Three frames into the walk, a head glance is on track 3.
        yard.village.frames(3)
        // Walking with no activity, a random glance of "tracks/head2/0/" plays on track 3.
        assertTrue(grandpa.animName[3].matches(Regex("tracks/head2/0/head_(left|right)")))
        // A target turns the head toward it on track 4, weighted by the angle.
        val target = object : app.core.ArenaActor(yard.arena) {}.apply { worldX = -300f; worldZ = 200f }
        grandpa.setHeadVariation(HumanActor.HeadVariation.TARGET, target)
        // A single tick applies the target; a target far to the left at x -300 gives track 4 full
        // alpha.
        grandpa.tickHeadVariation(16)
        assertTrue(grandpa.animName[4].startsWith("tracks/head2/0/head_"))
        assertEquals(1f, grandpa.trackEntries[4]!!.alpha, 1e-4f)
    }

    @Test
    fun aHandFlipKeepsTheWalksPhase() {
        val grandpa = yard.grandpa()
        grandpa.playAnimation(0, "walk/0", true)
        yard.village.frames(6)
        val frame = grandpa.currentFrame
        grandpa.flipHandTrack()
        // After six frames the walk is at frame 9, and the flip keeps frame 9 on track 0 and on
        // the new hand entry on track 1.
        assertEquals(listOf(9, 9, 9), listOf(frame, grandpa.currentFrame, grandpa.trackEntries[1]!!.currentFrame))
    }

    @Test
    fun aFlipWithoutItsClipTurnsAtOnce() {
        val grandpa = yard.grandpa()
        grandpa.runScript(ScriptHuman("flip"))
        grandpa.playAnimation(0, "walk/45", true)
        var called = false
        // The skeleton has no "walk/45_to_flip_45" nor "rotation/45_to_flip_45": the flip is instant.
        grandpa.flipWithCallback(true, "walk/45") { called = true }
        // The callback has run by the time flipWithCallback returns, and grandpa now faces left.
        assertTrue(called)
        assertEquals(Direction.LEFT, grandpa.direction)
    }
}
