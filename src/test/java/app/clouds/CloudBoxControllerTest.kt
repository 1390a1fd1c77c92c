/*
 * Robolectric tests of the cloud animations in a CumulusBox, built by hand: a renderer, a bare
 * stage, a landscape, a sky and three 32 by 16 clouds at x 50, 150 and 250. Clock.heldMs is set
 * first, so time moves only when frame adds to Clock.offsetMs before rendering the stage. The
 * tests set the weather through the box's context, then advance time to trigger the spawn timer or
 * play, and check which clouds carry an animation and how the alphas change. tearDown disposes
 * box, landscape and stage, resets the clock and restores PathLocator.root, which one test points
 * at a missing folder.
 */
package app.clouds

import app.math.Rectangle
import common.PathLocator
import landscape.Landscape
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.BaseTexture
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.SubTexture
import rs.lib.mp.pixi.TextureImage
import sky.Sky
import util.Clock
import yo.lib.mp.model.landscape.LandscapeInfo
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CloudBoxControllerTest {
    /**
     * Set before the other initializers run, so every object below is built at the held time.
     */
    init { Clock.heldMs = System.currentTimeMillis() }
    private val renderer = Renderer()
    private val stage = object : Stage(renderer) {}
    private val landscape = Landscape(renderer, LandscapeInfo("test"), "")
    private val sky = Sky(landscape)
    private val box = CumulusBox(sky)
    /**
     * x = 50 + 100 × i places the clouds at 50, 150 and 250.
     */
    private val clouds = (0 until 3).map { i ->
        val image = TextureImage(SubTexture(BaseTexture(renderer.textureManager), Rectangle(0f, 0f, 32f, 16f)))
        Cloud(image, 10f).also { it.x = 50f + 100f * i; box.getLayer().addCloud(it) }
    }

    init {
        // The sky container must be on the stage, or renderer.frame(stage) never reaches the box.
        stage.addChild(sky.container)
        sky.setSize(400f, 200f)
        sky.add(box)
    }

    @After
    fun tearDown() {
        box.dispose()
        landscape.dispose()
        stage.dispose()
        Clock.offsetMs = 0
        Clock.heldMs = null
        PathLocator.root = File("src/main/assets")
    }

    private fun frame(advanceMs: Long = 0) {
        Clock.offsetMs += advanceMs
        renderer.frame(stage)
    }

    /** Past the longest random delay of the spawn timer (2400 s), then the atlas load's frame. */
    private fun tickSpawnTimer() {
        frame(2_400_001)
        frame()
    }

    /**
     * A cloud counts as animated while it holds an animation.
     */
    private fun animated() = clouds.filter { it.getAnimation() != null }

    @Test
    fun aTimerTickLoadsTheAtlasAndAnimationsFadeInSwayAndFreeTheCloud() {
        box.getContext().setClouds("fair")
        tickSpawnTimer()
        // A single tick gives exactly one cloud an animation.
        val cloud = animated().single()
        val animation = cloud.getAnimation()!!
        assertEquals(5, animation.clipSet.frameCount)
        assertNotNull(box.getLayer().getCloudSpawner().atlas)

        // After 1 s both the clip set and the cloud image are at half alpha, within 0.05.
        frame(1000)
        assertEquals(0.5f, animation.clipSet.alpha, 0.05f)
        assertEquals(0.5f, cloud.image.alpha, 0.05f)
        // After 10 s more the image is fully hidden and the animation sways, shown by a nonzero
        // rotation or y.
        frame(10_000)
        assertEquals(0f, cloud.image.alpha, 0f)
        assertTrue(animation.rotation != 0f || animation.y != 0f)
        // After 22 s more the image is opaque again, and the animation is disposed and detached
        // from its cloud.
        frame(22_000)
        assertEquals(1f, cloud.image.alpha, 0f)
        assertTrue(animation.isDisposed())
        assertNull(cloud.getAnimation())
    }

    @Test
    fun resumeSchedulesTheFreeCloudsIn400MsSteps() {
        box.getContext().setClouds("partlyCloudy")
        // Resuming play on the first frame starts clouds[0] at once.
        box.setPlay(true)
        frame()
        assertEquals(listOf(clouds[0]), animated())
        // The clouds start 400 ms apart, at 0, 400 and 800 ms: at 300 ms one is running, at 500 ms
        // two, at 900 ms three.
        frame(300)
        assertEquals(1, animated().size)
        frame(200)
        assertEquals(2, animated().size)
        frame(400)
        assertEquals(3, animated().size)
    }

    @Test
    fun noCloudsInClearWeatherOrWhileHidden() {
        // setClouds is never called, so the context's default weather applies.
        box.setPlay(true)
        frame()
        frame(1000)
        assertTrue(animated().isEmpty())

        // With the context hidden, even a timer tick starts nothing.
        box.getContext().setVisible(false)
        tickSpawnTimer()
        assertTrue(animated().isEmpty())
    }

    @Test
    fun aFailedAtlasLoadLeavesNoAnimationAndNoCrash() {
        PathLocator.root = File("missing")
        // Two ticks: a second try after the failed load must also leave no animation and no atlas.
        tickSpawnTimer()
        tickSpawnTimer()
        assertTrue(animated().isEmpty())
        assertNull(box.getLayer().getCloudSpawner().atlas)
    }

    @Test
    fun disposeFreesTheLoadedAtlas() {
        tickSpawnTimer()
        val atlas = box.getLayer().getCloudSpawner().atlas!!
        box.dispose()
        // Disposing the box frees the atlas texture and clears the spawner's reference to it.
        assertTrue(atlas.texture.isDisposed)
        assertNull(box.getLayer().getCloudSpawner().atlas)
    }
}
