package app

import android.os.Looper
import app.clouds.CumulusBox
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
import rs.lib.mp.pixi.DisplayObjectContainer
import util.Clock
import yo.lib.mp.model.YoModel

/**
 * Runs the app's start: `mvn -B -q test -Dtest=StartTest -Dframes=60` starts MainActivity and
 * plays that many frames (16 ms of clock each), printing the project's log lines.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun tearDown() {
        Clock.offsetMs = 0
    }

    @Test
    fun startsTheActivityAndRunsFramesWithTheVillageShown() {
        val frames = Integer.getInteger("frames", 30)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        repeat(frames) {
            activity.glView.getController().frame()
            shadowOf(Looper.getMainLooper()).idle()
            Clock.offsetMs += 16
        }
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

        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(landscape.isDisposed)
        assertTrue(stage.isDisposed)
    }
}
