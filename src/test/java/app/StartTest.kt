package app

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.bunny.BunnyActor
import app.clouds.CumulusBox
import app.core.App
import app.demo.cat.Cat
import app.demo.cat.CatWanderScript
import app.grandpa.CoffeeActivity
import app.grandpa.Grandpa
import app.wallpaper.view.WallpaperStage
import lightning.LighteningBox
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.DisplayObjectContainer
import spine.actor.SpineActor
import util.Clock
import village.dog.DogActor
import village.dog.DogScript
import java.util.GregorianCalendar
import yo.lib.mp.model.YoModel

/**
 * Runs the app's start: `mvn -B -q test -Dtest=StartTest -Dframes=60` starts MainActivity and
 * plays that many frames (16 ms of clock each, from Easter 2026 at 100x speed), printing the project's log lines.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun tearDown() {
        Clock.offsetMs = 0
        App.timeSpeed = 1f
    }

    @Test
    fun startsTheActivityAndRunsFramesWithTheVillageShown() {
        val frames = Integer.getInteger("frames", 30)
        // Easter Sunday 2026 at 100x speed: the bunnies' first countdown is under 240 ms.
        Clock.offsetMs += GregorianCalendar(2026, 3, 5, 12, 0).timeInMillis - Clock.now()
        App.timeSpeed = 100f
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        fun frame() {
            activity.glView.getController().frame()
            shadowOf(Looper.getMainLooper()).idle()
            Clock.offsetMs += 16
        }
        repeat(frames) { frame() }
        val stage = activity.stage
        println("StartTest, frames=$frames, season=${activity.landscape.seasonBook.seasonId}")
        assertSame(stage, WallpaperStage.getInstance())
        assertEquals(frames.toLong(), stage.frameId)
        assertNotNull(stage.requireConfig().findRegion("ic_arrow_back"))
        assertTrue(YoModel.billingModel.werePurchasesUpdated)

        val landscape = activity.landscape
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
        // They stand inside the landscape view's clip, and a tap through the surface reaches the bunny there.
        val clip = activity.screen.landscape.clipRect!!
        for (actor in actors.filter { it is Cat || it is DogActor || it is Grandpa || it is BunnyActor }) {
            assertTrue("${actor.name} at ${actor.x}, ${actor.y}", clip.contains(actor.x, actor.y))
        }
        val bunny = actors.first { it is BunnyActor && it.isVisible }
        val t = SystemClock.uptimeMillis()
        activity.glView.getGlSurface().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bunny.x, bunny.y - 1f, 0))
        val tapped = stage.requireInfo().pressedDob as BunnyActor
        assertEquals("village/boing", tapped.soundPlayer.played.last().path)
        // The tap clip plays once the bunny's current hop is through.
        var n = 0
        while (!tapped.animName[0].startsWith("tap_") && n++ < 300) frame()
        assertTrue(tapped.animName[0].startsWith("tap_"))
        val actions = landscape.info.manifest.requireActions.categories.single().actions
        assertTrue(actions.none { it.available })
        landscape.context.setSeasonId("winter")
        assertTrue(actions.all { it.available })

        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(landscape.isDisposed)
        assertTrue(stage.isDisposed)
        landscape.context.setSeasonId("summer")
        assertTrue(actions.all { it.available })
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun aThreeTimesPhoneGetsTheNarrowLayoutAtThreeTimesSizes() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = controller.get().screen
        controller.get().glView.getController().frame()
        assertTrue(screen.getHeader().isVisible)
        assertEquals(3 * 56f, screen.getHeader().height)
        controller.pause().stop().destroy()
    }
}
