/*
 * Checks that SimpleProgressIndicator sizes its bar inside the padding when a frame renders. It
 * also checks what happens to progress values out of range and to NaN.
 */
package app.ui

import org.junit.Assert.assertEquals
import org.junit.Test
import rs.lib.mp.pixi.ColorBox
import rs.lib.mp.pixi.Renderer

class SimpleProgressIndicatorTest {
    @Test
    fun barWidthFollowsProgressInsideThePaddingBeforeTheNextFrame() {
        val renderer = Renderer()
        val indicator = SimpleProgressIndicator()
        // The second child is the bar; the first child is the background, which takes the full
        // width.
        val bar = indicator.children[1] as ColorBox
        indicator.setProgress(50f)
        renderer.frame(null)
        // The bar fills the inner width at 50, with padding 2 on each side.
        assertEquals(listOf(2f, 2f, 96f, 0f), listOf(bar.x, bar.y, bar.width, bar.height))

        indicator.setSize(300f, 20f)
        indicator.setProgress(150f)
        indicator.setPadding(5f)
        renderer.frame(null)
        // At 150 the bar still fills the inner width: 300 - 2 × 5 = 290 wide and 20 - 2 × 5 = 10
        // high.
        assertEquals(listOf(290f, 10f), listOf(bar.width, bar.height))
        assertEquals(300f, indicator.children[0].width, 0f)

        // NaN progress leaves the bar at the width it already has.
        indicator.setProgress(Float.NaN)
        renderer.frame(null)
        assertEquals(290f, bar.width, 0f)
    }
}
