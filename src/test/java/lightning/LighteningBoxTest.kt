/*
 * Drives a LighteningBox through the sky's lightning model and counts the BoltSprite children it
 * keeps. A bolt gets a sprite only once the atlas is loaded, which takes a rendered frame after
 * the storm is announced. Sprites are placed by the bolt's column and scale on the 200 by 400 sky.
 * Taking the box out of the sky stops it hearing model events, and adding it back clears sprites
 * left from before.
 */
package lightning

import landscape.Landscape
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import sky.Bolt
import sky.Sky
import yo.lib.mp.model.landscape.LandscapeInfo

@RunWith(RobolectricTestRunner::class)
class LighteningBoxTest {
    private val renderer = Renderer()
    private val stage = object : Stage(renderer) {}
    private val sky = Sky(Landscape(renderer, LandscapeInfo("test"), ""))
    private val box = LighteningBox(sky)
    private val model = sky.model.lightning

    /**
     * The box is added in init, so it is listening before any test sends a bolt event.
     */
    init {
        stage.addChild(sky.container)
        sky.setSize(200f, 400f)
        sky.add(box)
    }

    @After
    fun tearDown() {
        stage.dispose()
    }

    private fun bolts() = box.children.filterIsInstance<BoltSprite>()

    @Test
    fun boltsShowWhileTheyLastPlacedByColumnAndScale() {
        // This bolt starts before the atlas is loaded, so even after the loading frame it leaves
        // no sprite behind.
        model.startBolt(Bolt("early", 0, 0, 0f))
        model.announce(Bolt("storm", -1, 0, 0f))
        renderer.frame(stage)
        assertTrue(box.getIsAtlasLoaded())
        assertTrue(bolts().isEmpty())

        model.startBolt(Bolt("b1", 2, 0, 0.5f))
        val sprite = bolts().single()
        // The body shows the atlas region at x 16, and for column 2 the sprite's centre sits at
        // 100, half of the sky's 200 width.
        assertEquals(16f, sprite.body.getRegion().rect.x, 0f)
        assertEquals(100f - sprite.body.width / 2, sprite.x, 1e-4f)
        renderer.frame(stage)
        // After a frame the horizontal scale is 420 over the body height plus the bolt's 0.5, and
        // y lifts the sprite by a tenth of its height.
        assertEquals(420f / sprite.body.height + 0.5f, sprite.scaleX, 1e-4f)
        assertEquals(-sprite.body.height * 0.1f, sprite.y, 1e-4f)

        // Finishing a bolt with the same id takes its sprite off.
        model.finishBolt(Bolt("b1", 2, 0, 0.5f))
        assertTrue(bolts().isEmpty())
    }

    @Test
    fun listeningOffStopsTheEventsAndListeningAgainTakesLeftSpritesOff() {
        model.announce(Bolt("storm", -1, 0, 0f))
        renderer.frame(stage)
        model.startBolt(Bolt("b1", -1, 1, 0f))
        // Once out of the sky the box no longer hears the model, so b1's finish leaves its sprite
        // and b2's start adds none; the count stays at one.
        sky.remove(box)
        model.finishBolt(Bolt("b1", -1, 1, 0f))
        model.startBolt(Bolt("b2", -1, 1, 0f))
        assertEquals(1, bolts().size)
        // Re-adding the box clears the sprite left from before it stopped listening.
        sky.add(box)
        assertTrue(bolts().isEmpty())
    }
}
