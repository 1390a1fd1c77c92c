/*
 * Runs the winter action scenes in a Village arena and checks the outcomes. A treat task plays an
 * activity on its target and waits for grandpa to be free, and a check task verifies the result.
 * SeasonalActionController marks landscape actions as available by season, culture and date. The
 * tests move the global Clock offset, and tearDown restores it and disposes the village.
 */
package app.winter.actions

import app.command.Village
import app.core.ArenaActor
import app.grandpa.CoffeeActivity
import app.grandpa.Grandpa
import app.scripting.Script
import app.task.Task
import context.Culture
import model.SausageModel
import model.StickModel
import model.SugarModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import util.Clock
import village.dog.DogActor
import village.dog.DogScript
import village.interactions.InteractionGrandpaDogPlay
import yo.lib.mp.model.landscape.LandscapeActions
import yo.lib.mp.model.landscape.LandscapeActions.Action
import java.time.Instant

// Robolectric: kotlin.random.Random, which the dog draws from, reads android.os.Build when that class is on the path.
@RunWith(RobolectricTestRunner::class)
class WinterActionsTest {
    private val village = Village()
    private val arena = village.arena

    /**
     * The clock offset is global, so the value it had before is saved for tearDown.
     */
    private val offset = Clock.offsetMs

    @After
    fun tearDown() {
        village.dispose()
        Clock.offsetMs = offset
    }

    /** [actor] on the arena, loaded and activated. */
    private fun <T : ArenaActor> loaded(actor: T): T {
        arena.addActor(actor)
        actor.loadAsync()
        // Two frames let the async load finish before the actor is activated.
        village.frames(2)
        actor.activate()
        return actor
    }

    /**
     * The dog is loaded and runs its own script.
     */
    private fun dog(): DogActor = loaded(DogActor(arena)).apply { runScript(DogScript()) }

    @Test
    fun sausageTaskCommandsTheDogWaitsForGrandpaThenReplaysAndItsCheckVerifies() {
        val dog = dog()
        val grandpa = Grandpa(arena)
        // Busy with a script that has a step that never ends.
        val busy = Script("busy").apply { tasks().add(object : Task() {}) }
        grandpa.runScript(busy)
        // Starts a play interaction between grandpa and the dog before the scene runs.
        arena.interactions().start(InteractionGrandpaDogPlay(grandpa, dog))
        val scenes = ActionScenes(arena, grandpa)
        // Plays the sausage task with a 500 delay on the dog, followed by a check that the dog
        // entered the activity.
        scenes.play(ActionTarget(dog), SausageTask(SausageModel(), 500, scenes, "dog_eats_sausage"), SausageCheckTask("dog_eats_sausage"))
        village.frames(2)
        assertTrue(dog.isInActivity("dog_eats_sausage"))
        // Past the delay, the wait retries while grandpa is busy: the dog is not stopped.
        village.frames(20)
        assertTrue(scenes.isPlaying() && dog.isPlayState)
        // Freeing grandpa lets the wait finish and the scene end; the dog stays in its play state.
        busy.cancel()
        village.frames(2)
        assertFalse(scenes.isPlaying())
        assertTrue(dog.isPlayState)
    }

    @Test
    fun grandpaAtHisCoffeeTakesTheSugarRequest() {
        val grandpa = loaded(Grandpa(arena))
        // Grandpa is at his coffee activity when the sugar request arrives.
        grandpa.runScript(CoffeeActivity())
        val scenes = ActionScenes(arena, grandpa)
        scenes.play(ActionTarget(grandpa), SugarTask(SugarModel(), 500, scenes, "grandpa_sugar"), SugarCheckTask("grandpa_sugar"))
        village.frames(20)
        // After 20 frames the scene has finished and grandpa is in the sugar activity.
        assertFalse(scenes.isPlaying())
        assertTrue(grandpa.isInActivity("grandpa_sugar"))
    }

    @Test
    fun stickCheckFailsWhenTheDogIsNotInTheActivity() {
        val dog = dog()
        val scenes = ActionScenes(arena, Grandpa(arena))
        scenes.play(ActionTarget(dog), StickCheckTask("play_dog_stick"))
        // The dog never entered the activity, so the check throws from inside the frame.
        val e = runCatching { village.frames(1) }.exceptionOrNull()
        assertEquals("Check failed.", e?.message)
        // The stick spec's activity id is the one the check looks for.
        assertTrue(StickModel().ActorSpec().activityId == "play_dog_stick")
    }

    @Test
    fun availabilityFollowsSeasonCultureAndNewYear() {
        val ids = listOf("sled", "swim", "scythe", "baba_yaga", "witch", "moroz", "santa", "kite")
        val actions = ids.map { Action(it) }
        // A single category holds all the actions, so each action's available flag reflects the
        // controller's rules.
        village.landscape.info.manifest.actions = LandscapeActions(listOf(LandscapeActions.Category("all", actions)))
        val context = village.landscape.context
        // The season's time is the landscape's clock: July here.
        Clock.offsetMs += Instant.parse("2024-07-01T00:00:00Z").toEpochMilli() - Clock.now()
        var updates = 0
        // Counts how many times the landscape view is refreshed.
        village.landscape.view.onUpdate.add { updates++ }
        val controller = SeasonalActionController(village.landscape)
        controller.init()
        fun shown() = actions.filter { it.available }.map { it.id }
        // In summer with the default culture, sled, baba_yaga, moroz and santa are hidden.
        assertEquals(listOf("swim", "scythe", "witch", "kite"), shown())
        context.setCulture(Culture.RUSSIA)
        // With the RUSSIA culture, baba_yaga takes the place of witch.
        assertEquals(listOf("swim", "scythe", "baba_yaga", "kite"), shown())
        context.setSeasonId("winter")
        // In winter, swim and scythe drop out, and sled, moroz and santa are shown.
        assertEquals(listOf("sled", "baba_yaga", "moroz", "santa", "kite"), shown())
        // By this point the view has been refreshed three times.
        assertEquals(3, updates)
        // In "naked", the New-Year figures need the holidays.
        context.setSeasonId("naked")
        assertEquals(listOf("swim", "baba_yaga", "kite"), shown())
        // The old controller is disposed before a new one reads the moved clock.
        controller.dispose()
        Clock.offsetMs += Instant.parse("2024-12-31T00:00:00Z").toEpochMilli() - Clock.now()
        SeasonalActionController(village.landscape).init()
        // The new instant falls in the holidays, so moroz and santa return in "naked".
        assertEquals(listOf("swim", "baba_yaga", "moroz", "santa", "kite"), shown())
    }
}
