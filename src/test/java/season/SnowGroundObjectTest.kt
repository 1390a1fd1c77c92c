/*
 * Robolectric tests that build a bare landscape on a stage and check how a SnowGroundObject
 * colours and shows its display objects. Expected colours come from ContextColors using the same
 * landscape context, so a test passes when the part picks the right colour name (ground, snow or
 * air) at the right depth. Season changes take effect right after context.setSeasonId, with no
 * frame in between. A forced snow flag is checked only after context.invalidateAll. The last test
 * sends pointer events to the stage and counts the part's change events.
 */
package season

import app.math.Rectangle
import color.ColorTransforms
import context.ContextColors
import landscape.Landscape
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import yo.lib.mp.model.landscape.LandscapeInfo

@RunWith(RobolectricTestRunner::class)
class SnowGroundObjectTest {
    private val renderer = Renderer()
    private val stage = object : Stage(renderer) {}
    private val landscape = Landscape(renderer, LandscapeInfo("test"), "")
    private val context = landscape.context

    /**
     * The landscape's view goes on the stage so that pointer events dispatched on the stage in the
     * tap test can reach the ground's hit area.
     */
    init {
        stage.addChild(landscape.view)
    }

    @After
    fun tearDown() {
        landscape.dispose()
        stage.dispose()
    }

    /**
     * Builds the expected transform: a fresh ColorTransforms array filled by ContextColors for
     * colour name at depth z.
     */
    private fun color(name: String, z: Float) = ColorTransforms.create().also { ContextColors.applyColor(context, it, z, name) }

    @Test
    fun theGroundColourFollowsTheSeasonForcedSnowAndAlphaOverride() {
        // At depth 500 with snowInWinter set, the ground colour is used in summer and the snow
        // colour in winter; the alpha override of 0.7 must reach the display object unchanged.
        val ground = SnowGroundObject("ground", 500f).apply { snowInWinter = true; setAlphaOverride(0.7f) }
        landscape.addPart(ground)
        landscape.start()
        val dob = ground.displayObject!!
        assertArrayEquals(color("ground", 500f), dob.requestColorTransform(), 1e-6f)
        assertEquals(0.7f, dob.alpha, 0f)

        context.setSeasonId("winter")
        assertArrayEquals(color("snow", 500f), dob.requestColorTransform(), 1e-6f)
        context.setSeasonId("summer")
        // Back in summer, forced snow must still give the snow colour, but only once invalidateAll
        // has re-applied the colours.
        ground.setForceSnow(true)
        context.invalidateAll()
        assertArrayEquals(color("snow", 500f), dob.requestColorTransform(), 1e-6f)
    }

    @Test
    fun aSnowChildIsShownInWinterOnly() {
        // The container is named like the SnowGroundObject below ("hill"), so the part finds it
        // inside the parent's display object and treats its "snow" and "body" children separately.
        val holder = DisplayObjectContainer().apply {
            setName("hill")
            addChild(DisplayObjectContainer().apply { setName("body") })
            addChild(DisplayObjectContainer().apply { setName("snow") })
        }
        val parent = object : LandscapePart("field") {
            override fun doAttach() = (displayObject as DisplayObjectContainer).addChild(holder)
        }
        parent.add(SnowGroundObject("hill", 100f))
        landscape.addPart(parent)
        landscape.start()
        val snow = holder.getChildByNameOrNull("snow")!!
        // Outside winter the snow child is hidden; in winter it shows with the snow colour at
        // depth 100, while the body takes the air colour.
        assertFalse(snow.isVisible)
        context.setSeasonId("winter")
        assertTrue(snow.isVisible)
        assertArrayEquals(color("snow", 100f), snow.requestColorTransform(), 1e-6f)
        assertArrayEquals(color("air", 100f), holder.getChildByNameOrNull("body")!!.requestColorTransform(), 1e-6f)
    }

    @Test
    fun aTapOnTheHitAreaFiresTheChangeEvent() {
        // Depth 0, interactive, with a 50 by 50 hit area at the origin.
        val ground = SnowGroundObject("ground", 0f).apply { interactive = true; setHitArea(Rectangle(0f, 0f, 50f, 50f)) }
        val taps = mutableListOf<PointerEvent>()
        ground.getChangeEvent().add { taps += it }
        landscape.addPart(ground)
        landscape.start()
        // The first pair of events at (10, 10) lies inside the hit area and gives one change
        // event. The pair at x 80 lies outside, so the count stays 1.
        stage.dispatchRsEvent(PointerEvent(0, 10f, 10f, 1), 0)
        stage.dispatchRsEvent(PointerEvent(1, 10f, 10f, 1), 0)
        stage.dispatchRsEvent(PointerEvent(0, 80f, 10f, 1), 0)
        stage.dispatchRsEvent(PointerEvent(1, 80f, 10f, 1), 0)
        assertEquals(1, taps.size)
    }
}
