/*
 * Checks TextureImage size, hit area and colour, and how MovieClip and MovieClipPlayer handle
 * frames. Clock is held at a fixed time so the player moves only when the test raises the offset
 * and ticks the timers; tearDown restores the clock. Image size is the region size over the
 * texture's downscale, times the image's scale. Flipping mirrors the image about its pivot, and
 * sizing keeps the flip. The player steps at its fps, reports the end once and never steps at fps
 * 0.
 */
package rs.lib.mp.pixi

import app.math.Rectangle
import color.ColorTransforms
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import time.Timer
import util.Clock

class TextureImageTest {
    /**
     * Holding the clock means only the offset added by play moves time.
     */
    init { Clock.heldMs = System.currentTimeMillis() }
    /**
     * Uploaded at 128 by 64 with a downscale of 2.
     */
    private val texture = BaseTexture(Renderer().textureManager).apply { upload(128, 64, 2) }
    private fun region(x: Float) = SubTexture(texture, Rectangle(x, 0f, 32f, 16f))

    @After
    fun tearDown() {
        Clock.offsetMs = 0
        Clock.heldMs = null
    }

    @Test
    fun imageHasTheRegionSizeTimesScaleAndHitsInItsArea() {
        // 32 x 16 texture pixels at a downscale of 2 are 64 x 32 units.
        val image = TextureImage(region(0f)).apply { setScale(1.5f); x = 100f }
        // 64 times 1.5 gives 96 wide and 32 times 1.5 gives 48 high.
        assertEquals(96f, image.getWidth(), 1e-5f)
        assertEquals(48f, image.getHeight(), 1e-5f)
        assertTrue(image.globalHitTest(150f, 40f))
        // From x 100 the image spans to 196, so 150 hits and 197 misses.
        assertFalse(image.globalHitTest(197f, 40f))
    }

    @Test
    fun flippedImageIsHitInItsArea() {
        val image = TextureImage(region(0f)).apply { setFlipX(true); x = 100f }
        assertTrue(image.globalHitTest(150f, 20f))
    }

    @Test
    fun flippedImageKeepsItsFlipWhenSized() {
        val sized = TextureImage(region(0f)).apply { setFlipX(true); setSize(50f, 20f); x = 100f }
        // Mirrored about the pivot (the region's 32 units): 50 wide, from 82 to 132.
        assertTrue(sized.globalHitTest(125f, 10f))
        assertFalse(sized.globalHitTest(75f, 10f))
        sized.setHeight(30f)
        // Setting the height leaves the width of 50.
        assertEquals(50f, sized.getWidth(), 1e-5f)
    }

    @Test
    fun scaledImageHasTheHeightItWasGiven() {
        val image = TextureImage(region(0f)).apply { setScale(2f); setHeight(50f) }
        // The height set after scaling is the final one, 50, not doubled.
        assertEquals(50f, image.getHeight(), 1e-5f)
    }

    @Test
    fun imageFollowsItsParentsColourTransform() {
        val parent = DisplayObjectContainer()
        val image = TextureImage(region(0f))
        parent.addChild(image)
        parent.setColorTransform(floatArrayOf(0.5f, 1f, 1f, 1f, 0.1f, 0f, 0f, 0f))
        image.setColorTransform(floatArrayOf(0.5f, 1f, 1f, 1f, 0.2f, 0f, 0f, 0f))
        // A frame update of the parent folds its transform into the child's colour arrays.
        parent.frameUpdate(16)
        val expected = ColorTransforms.combine(image.getColorTransform()!!, parent.getColorTransform()!!, null)
        assertEquals(expected[0], image.getColorMultipliers()[12], 1e-6f)
        assertEquals(expected[4], image.getColorOffsets()[12], 1e-6f)
        assertEquals(0.25f, image.getColorMultipliers()[0], 1e-6f)
        // Multipliers give 0.5 times 0.5, and the offset is 0.2 plus 0.5 times the parent's 0.1,
        // which is 0.25.
        assertEquals(0.25f, image.getColorOffsets()[0], 1e-6f)
    }

    @Test
    fun movieClipShowsTheFrameItWasSentTo() {
        val frames = arrayOf(region(0f), region(32f), region(64f))
        val clip = MovieClip(frames)
        clip.gotoFrame(2)
        assertSame(frames[2], clip.getRegion())
        clip.gotoFrame(4)
        // Frames wrap: 4 over three frames gives frame 1.
        assertSame(frames[1], clip.getRegion())
    }

    /**
     * Each step adds 100 ms in two ticks of 50, one frame at the default 10 fps; it returns the
     * frames shown and the finish count.
     */
    private fun play(forward: Boolean, fps: Int = 10, steps: Int = 2): Pair<List<Int>, Int> {
        val clip = MovieClip(arrayOf(region(0f), region(32f), region(64f)))
        DisplayObjectContainer().addChild(clip)
        val player = MovieClipPlayer(clip)
        var finished = 0
        player.listener = MovieClipPlayer.FinishListener { finished++ }
        player.setFps(fps)
        player.setForward(forward)
        // A forward run starts on the first frame, a backward run on the last.
        if (forward) player.gotoStart() else player.gotoEnd()
        player.setTimerPaused(false)
        val shown = mutableListOf(clip.currentFrame)
        for (i in 0 until steps) {
            Clock.offsetMs += 50
            Timer.tickAll()
            Clock.offsetMs += 50
            Timer.tickAll()
            shown += clip.currentFrame
        }
        player.dispose()
        return shown to finished
    }

    @Test
    fun playerStepsAtItsFpsForwardOrBackwardAndTellsTheEnd() {
        assertEquals(listOf(0, 1, 2) to 1, play(true))
        assertEquals(listOf(2, 1, 0) to 1, play(false))
    }

    @Test
    fun playerStopsAtTheEndAndTellsItOnce() {
        // The third step finds the clip at its end, so frame 2 stays and the end is told only
        // once.
        assertEquals(listOf(0, 1, 2, 2) to 1, play(true, steps = 3))
    }

    @Test
    fun playerAtFpsZeroNeverSteps() {
        // At fps 0 the timer never moves the frame and nothing finishes.
        assertEquals(listOf(0, 0, 0) to 0, play(true, fps = 0))
    }
}
