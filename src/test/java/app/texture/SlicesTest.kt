/*
 * Tests how NineGridSlices and TextureStripSlices cut a 64×64 sub-texture at (10, 20). The
 * sub-texture comes from a 256² base texture that is uploaded with a downscale. Grid and strip
 * lengths are given in source pixels and divided by the downscale into texture pixels.
 */
package app.texture

import app.math.Rectangle
import org.junit.Assert.assertEquals
import org.junit.Test
import rs.lib.mp.pixi.BaseTexture
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.SubTexture

class SlicesTest {
    /**
     * The region's rect stays in texture pixels, whatever downscale the base texture was uploaded
     * with.
     */
    private fun region(downscale: Int) =
        SubTexture(BaseTexture(Renderer().textureManager).apply { upload(256, 256, downscale) }, Rectangle(10f, 20f, 64f, 64f))

    private fun assertRect(expected: List<Float>, st: SubTexture) =
        assertEquals(expected, st.rect.let { listOf(it.x, it.y, it.width, it.height) })

    @Test
    fun nineSlicesCutTheRegionByTheGridInTexturePixels() {
        // With downscale 2, the 32-pixel grid becomes 16 in gridCopy, and the grid passed in keeps
        // its value of 32.
        val grid = Rectangle(32f, 32f, 64f, 64f)
        val slices = NineGridSlices(region(2), grid)
        assertEquals(32f, grid.x, 0f)
        assertEquals(16f, slices.gridCopy.x, 0f)
        assertRect(listOf(10f, 20f, 16f, 16f), slices.topLeft)
        // The middle starts one corner in from the region origin, (10 + 16, 20 + 16), and is 64 /
        // 2 = 32 on each side.
        assertRect(listOf(26f, 36f, 32f, 32f), slices.middleCenter)
        // Right-side slices start at 10 + 64 - 16 = 58.
        assertRect(listOf(58f, 20f, 16f, 16f), slices.topRight)
        assertRect(listOf(58f, 68f, 16f, 16f), slices.bottomRight)
    }

    @Test
    fun stripSlicesCutStartCentreAndEndAlongTheirDirection() {
        // Horizontal at downscale 1: start is 10, center is 30, and end takes the rest, 64 - 10 -
        // 30 = 24.
        val h = TextureStripSlices(region(1), 10f, 30f)
        assertRect(listOf(10f, 20f, 10f, 64f), h.start)
        assertRect(listOf(20f, 20f, 30f, 64f), h.center)
        assertRect(listOf(50f, 20f, 24f, 64f), h.end)
        assertEquals(24f, h.endLength, 0f)

        // Vertical at downscale 2: 20 / 2 = 10 and 40 / 2 = 20, so the end is 64 - 30 = 34 along
        // y.
        val v = TextureStripSlices(region(2), 20f, 40f, "vertical")
        assertRect(listOf(10f, 20f, 64f, 10f), v.start)
        assertRect(listOf(10f, 30f, 64f, 20f), v.center)
        assertRect(listOf(10f, 50f, 64f, 34f), v.end)
    }
}
