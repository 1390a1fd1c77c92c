/*
 * Robolectric tests that build MainActivity, then drive it frame by frame and check the village
 * scene, the UI, the weather effects and teardown. A frame renders through the GL view's
 * controller, runs the tasks waiting on the main looper, and then moves Clock.offsetMs forward, so
 * app time advances only as the test asks. The tests change global state: the "weather" system
 * property, Randoms.random, Clock.offsetMs and App.timeSpeed. tearDown puts all of it back after
 * every test and destroys whatever activity is still recorded in started. start must set the
 * weather and the time before setup, so both are in place when the activity is created.
 */
package app

import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import app.bunny.BunnyActor
import app.clouds.CloudAnimation
import app.clouds.CumulusBox
import app.core.App
import app.demo.cat.Cat
import app.demo.cat.CatWanderScript
import app.grandpa.CoffeeActivity
import app.grandpa.Grandpa
import app.wallpaper.view.WallpaperStage
import color.ColorTransforms
import context.ContextColors
import lightning.BoltSprite
import lightning.LighteningBox
import math.PressPoint
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import random.Randoms
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.TextureImage
import rs.lib.mp.pixi.DisplayObjectContainer
import spine.actor.SpineActor
import util.Clock
import village.dog.DogActor
import village.dog.DogScript
import java.time.Instant
import java.util.GregorianCalendar
import kotlin.random.Random
import yo.lib.mp.model.YoModel
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/**
 * Runs the app's start: `mvn -B -q test -Dtest=StartTest#startsTheActivityAndRunsFramesWithTheVillageShown -Dframes=60` starts MainActivity and
 * plays that many frames (16 ms of clock each, from Easter 2026 at 100x speed), printing the project's log lines.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The controller recorded for tearDown; a test that destroys its activity itself sets this
     * back to null so tearDown does not destroy it a second time.
     */
    private var started: ActivityController<MainActivity>? = null
    /**
     * Read when the test instance is built, before any start call changes it, so tearDown can
     * restore the value or clear the property when it was unset.
     */
    private val weather: String? = System.getProperty("weather")

    @After
    fun tearDown() {
        // The safe call makes this a no-op when no activity was started.
        started?.pause()?.stop()?.destroy()
        if (weather == null) System.clearProperty("weather") else System.setProperty("weather", weather)
        // These globals are shared across tests: a seeded random, a shifted clock or 100x speed
        // left in place would change every later test.
        Randoms.random = Random.Default
        Clock.offsetMs = 0
        App.timeSpeed = 1f
    }

    /**
     * MainActivity started as README's start does (with the [weather] setting and at [time] UTC
     * where given), after [frames] frames of [stepMs] each; [onFrame] is called after each.
     */
    private fun start(frames: Int = 0, weather: String? = null, time: String? = null, stepMs: Long = 16, onFrame: (MainActivity) -> Unit = {}): ActivityController<MainActivity> {
        // Set before setup, so the property is already there when the activity is created.
        if (weather != null) System.setProperty("weather", weather)
        // Adds the gap between the target instant and Clock.now() to the offset: if now reads 1000
        // and the target is 5000, the offset grows by 4000.
        if (time != null) Clock.offsetMs += Instant.parse(time).toEpochMilli() - Clock.now()
        // Robolectric's setup takes the activity through create, start and resume; recording it in
        // started at once means tearDown still cleans up when a later frame throws.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { started = it }
        repeat(frames) {
            frame(controller, stepMs)
            onFrame(controller.get())
        }
        return controller
    }

    /**
     * Renders directly through the controller rather than waiting for a GL thread, so the test
     * decides exactly when each frame happens.
     */
    private fun frame(controller: ActivityController<MainActivity>, stepMs: Long = 16) {
        controller.get().glView.getController().frame()
        // Runs the tasks the frame posted, such as finished loads, before the clock moves, so
        // frame n draws at the start time plus (n - 1) × stepMs.
        shadowOf(Looper.getMainLooper()).idle()
        Clock.offsetMs += stepMs
    }

    /** What the app prints while [block] runs. */
    private fun printed(block: () -> Unit): String {
        val out = ByteArrayOutputStream()
        val old = System.out
        System.setOut(PrintStream(out))
        // The finally block restores System.out even when block throws, so a failing assertion
        // does not silence later output.
        try { block() } finally { System.setOut(old) }
        return out.toString()
    }

    @Test
    fun keysSentThroughTheActivityReachTheStage() {
        val activity = start(2).get()
        val focus = activity.stage.getRendererInfo().getFocusManager()
        // dispatchKeyEvent returns true only when the key was handled; DPAD_DOWN is expected to
        // move focus onto the toolbar view.
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)))
        assertSame(activity.screen.getToolbarController().getView(), focus.getFocused())
    }

    @Test
    fun theSharedLandscapeTexturesLoadWithTheStart() {
        assertTrue(start(2).get().stage.textures.repoTask.isSuccess)
    }

    @Test
    fun theMoreButtonShowsItsIconAndATapOpensTheMainMenu() {
        val activity = start(3).get()
        val button = activity.screen.getHeader().header.moreButton
        // single fails unless the button has exactly one TextureImage child.
        val icon = button.children.filterIsInstance<TextureImage>().single()
        assertTrue(button.isOnStage && button.isVisible && icon.getRegion().rect.width > 0f)
        // The point is both source and destination, so localToGlobal converts it in place into
        // stage coordinates.
        val at = PressPoint().also { button.localToGlobal(it, it) }.getCoords()
        val surface = activity.glView.getGlSurface()
        val opened = printed {
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                // Down and then up at one spot 1 unit inside the button's corner, so the hit falls
                // inside the button rather than on its edge.
                surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 1f, at[1] + 1f, 0))
            }
            // Runs any work the tap posted to the main looper while output is still being
            // captured.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The main menu counts as opened only if this exact log line was printed.
        assertTrue(opened.contains("MainActivity, main menu opened"))
    }

    @Test
    fun cloudyWeatherShowsCloudsWithTheirAnimationsRunning() {
        // Sixty 16 ms frames of fair weather on a July noon.
        val box = start(60, "clouds=fair", JULY).get().clouds
        val layer = box.getLayer()
        assertEquals(3, layer.getClouds().size)
        // Apart across the top of the sky, inside it.
        val xs = layer.getClouds().map { it.x }
        // The x values must be strictly increasing from 0, and the third cloud's right edge, x
        // plus image width, must stay within the box width.
        assertTrue(xs[0] >= 0f && xs[0] < xs[1] && xs[1] < xs[2] && xs[2] + layer.getClouds()[2].image.width <= box.width)
        // Each cloud's y must lie in the upper half of the box.
        assertTrue(layer.getClouds().all { it.y in 0f..box.height / 2 })
        // At least two of the three clouds carry a CloudAnimation child.
        assertTrue(layer.getClouds().count { c -> c.children.any { it is CloudAnimation } } >= 2)
    }

    @Test
    fun thunderStrikesBoltsThatFinish() {
        // A fixed seed makes the timing of the bolts repeatable.
        Randoms.random = Random(3)
        val shown = ArrayList<Int>()
        // Forty frames of 500 ms cover 20 s of clock; after each frame the number of bolts is
        // recorded.
        start(40, "clouds=overcast,thunder=true", JULY, stepMs = 500) { a ->
            val box = a.landscape.sky.container.children.single { it is LighteningBox } as LighteningBox
            shown.add(box.children.count { it is BoltSprite })
        }
        // indexOf returns -1 when no frame showed exactly one bolt, and -1 is outside the range,
        // so this requires a bolt to appear and a later frame to show none.
        assertTrue(shown.indexOf(1) in 0 until shown.lastIndexOf(0))
    }

    @Test
    fun theTreesGroundTakesTheGroundColourInSummerAndSnowInWinter() {
        val landscape = start(0, "", JULY).get().landscape
        fun ground() = (landscape.seasonBook.content as DisplayObjectContainer).getChildByNameOrNull("ground") as DisplayObject
        // Builds the expected transform by applying the named context colour to a fresh transform,
        // with the same context and argument the ground uses.
        fun color(name: String) = ColorTransforms.create().also { ContextColors.applyColor(landscape.context, it, 500f, name) }
        // Compared element by element within 1e-6.
        assertArrayEquals(color("ground"), ground().getColorTransform(), 1e-6f)
        // No frame runs between the season change and the check, so the ground's transform must
        // update synchronously.
        landscape.context.setSeasonId("winter")
        assertArrayEquals(color("snow"), ground().getColorTransform(), 1e-6f)
    }

    @Test
    fun theWavesAreDrawnEachFrameInTheWeathersWind() {
        val activity = start(5, "wind=3", JULY).get()
        // The version rises once per frame: five frames give 5.
        assertEquals(5, activity.water.getActiveData().contentVersion)
        // The only shader's offset uniform must equal exactly (3, 0) for wind=3.
        assertArrayEquals(floatArrayOf(3f, 0f), activity.glView.getRenderer().shaderManager.shaders.single().uniforms.getValue("offset"), 0f)
    }

    @Test
    fun theSunSetsAtTheHomeLocation() {
        // single fails unless exactly one Grandpa is on the arena.
        val grandpa = start(0, "", "2026-01-15T00:00:00Z").get().landscape.getArena().getActors().single { it is Grandpa } as Grandpa
        assertTrue(grandpa.isNightSky())
        // Twelve hours of 3,600,000 ms move the clock from midnight to noon UTC.
        Clock.offsetMs += 12 * 3_600_000L
        assertFalse(grandpa.isNightSky())
    }

    @Test
    fun startsTheActivityAndRunsFramesWithTheVillageShown() {
        // Integer.getInteger reads the "frames" system property and uses 30 when it is missing or
        // not a number.
        val frames = Integer.getInteger("frames", 30)
        // Easter Sunday 2026 at 100x speed: the bunnies' first countdown is under 240 ms.
        Clock.offsetMs += GregorianCalendar(2026, 3, 5, 12, 0).timeInMillis - Clock.now()
        App.timeSpeed = 100f
        // No time is passed, so the clock keeps the date set above; GregorianCalendar counts
        // months from zero, so 3 is April, and the hour is taken in the JVM's default zone rather
        // than UTC.
        val controller = start(frames)
        val activity = controller.get()
        val stage = activity.stage
        println("StartTest, frames=$frames, season=${activity.landscape.seasonBook.seasonId}")
        assertSame(stage, WallpaperStage.getInstance())
        // frameId counts frames, so it must equal the number of frames run.
        assertEquals(frames.toLong(), stage.frameId)
        assertNotNull(stage.requireUiAtlas().findRegion("ic_arrow_back"))
        assertTrue(YoModel.billingModel.werePurchasesUpdated)

        val landscape = activity.landscape
        // The landscape view must be a direct child of the screen's landscape.
        assertSame(activity.screen.landscape, landscape.view.parent)
        assertEquals("summer", landscape.seasonBook.seasonId)
        assertNotNull((landscape.seasonBook.content as DisplayObjectContainer).getChildByNameOrNull("ground"))
        assertTrue(landscape.sky.container.children.any { it is CumulusBox })
        assertTrue(landscape.sky.container.children.any { it is LighteningBox })
        assertTrue(activity.water.allFramesLoaded())
        assertSame(activity.glView.getGlSurface(), activity.showcase.target)
        assertTrue(activity.showcase.isShown)

        // The creatures are on the arena, loaded and running their scripts; snow plays are hidden in summer.
        val actors = landscape.getArena().getActors().filter { it is SpineActor && it.isLoaded }
        assertTrue(actors.any { it is Grandpa && it.script is CoffeeActivity })
        assertTrue(actors.any { it is Cat && it.script is CatWanderScript })
        assertTrue(actors.any { it is DogActor && it.script is DogScript })
        assertTrue(actors.any { it is BunnyActor && it.isVisible })
        // Only live creatures stay on the arena; the UFO shows only on a visit.
        assertTrue(landscape.getArena().getActors().none { it.isDisposed })
        val ufo = (landscape.getArena() as app.winter.actions.VillageArena).ufo
        // A visible UFO passes only while it is busy or has an activity pending.
        assertTrue(!ufo.isVisible || ufo.isBusy() || ufo.hasPendingActivity())
        // They stand inside the landscape view's clip, and a tap through the surface reaches the bunny there.
        val clip = activity.screen.landscape.clipRect!!
        for (actor in actors.filter { it is Cat || it is DogActor || it is Grandpa || it is BunnyActor }) {
            // The message names the actor and its position when the check fails.
            assertTrue("${actor.name} at ${actor.x}, ${actor.y}", clip.contains(actor.x, actor.y))
        }
        val bunny = actors.first { it is BunnyActor && it.isVisible }
        val t = SystemClock.uptimeMillis()
        // Only a down event, at the bunny's x and one unit less than its y; the stage records what
        // was pressed.
        activity.glView.getGlSurface().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bunny.x, bunny.y - 1f, 0))
        // The cast throws when the pressed object is not a bunny.
        val tapped = stage.requireInteractionManager().pressedDob as BunnyActor
        assertEquals("village/boing", tapped.soundPlayer.played.last().path)
        // The tap clip plays once the bunny's current hop is through.
        var n = 0
        // Steps frames until track 0 plays a tap clip, for at most 300 frames.
        while (!tapped.animName[0].startsWith("tap_") && n++ < 300) frame(controller)
        assertTrue(tapped.animName[0].startsWith("tap_"))
        // single fails unless the manifest has exactly one action category.
        val actions = landscape.info.manifest.requireActions.categories.single().actions
        // Every action is unavailable in summer and becomes available in winter, with no frame in
        // between.
        assertTrue(actions.none { it.available })
        landscape.context.setSeasonId("winter")
        assertTrue(actions.all { it.available })

        // Destroyed here, so started is cleared to keep tearDown from destroying it again.
        controller.pause().stop().destroy()
        started = null
        // Runs any disposal posted to the main looper before the disposal checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(landscape.isDisposed)
        assertTrue(stage.isDisposed)
        // After disposal, moving back to summer leaves the actions available.
        landscape.context.setSeasonId("summer")
        assertTrue(actions.all { it.available })
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun aThreeTimesPhoneGetsTheNarrowLayoutAtThreeTimesSizes() {
        val screen = start(1).get().screen
        assertTrue(screen.getHeader().isVisible)
        // xxhdpi is density 3, so a 56 unit header is 168 pixels tall.
        assertEquals(3 * 56f, screen.getHeader().height)
    }

    companion object {
        /**
         * Noon UTC on July 1, passed as the time argument of start.
         */
        private const val JULY = "2026-07-01T12:00:00Z"
    }
}
