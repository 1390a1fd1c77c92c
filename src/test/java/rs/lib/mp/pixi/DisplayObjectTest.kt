/*
 * Checks DisplayObject geometry and life cycle. Hit tests map a stage point back through every
 * parent's translation, scale, pivot and rotation. addChildAt appends at index -1, and adding a
 * child elsewhere takes it from its old parent. World alpha multiplies down the tree, a colour
 * fills the colour transform, and dispose reaches children but runs doDispose only once.
 */
package rs.lib.mp.pixi

import app.math.Rectangle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DisplayObjectTest {
    private fun box() = DisplayObject().apply { setHitRect(Rectangle(0f, 0f, 10f, 10f)) }

    @Test
    fun hitTestGoesThroughAFlippedParent() {
        // The flip mirrors the 10 wide child about x 100, so it covers stage x 90 to 100: 95 hits
        // and 105 misses.
        val parent = DisplayObjectContainer().apply { x = 100f; scaleX = -1f }
        val child = box()
        parent.addChild(child)
        assertTrue(child.globalHitTest(95f, 5f))
        assertFalse(child.globalHitTest(105f, 5f))
    }

    @Test
    fun hitTestGoesThroughARotatedAndPivotedParent() {
        val parent = DisplayObjectContainer().apply { x = 50f; y = 50f; pivotX = 5f; rotation = (Math.PI / 2).toFloat() }
        val child = box()
        parent.addChild(child)
        // Local (5, 5) lands at stage (45, 50) after the quarter turn about the pivot.
        assertTrue(child.globalHitTest(45f, 50f))
        assertFalse(child.globalHitTest(55f, 50f))
        // The rows are a, b, tx then c, d, ty, so local (x, y) maps to (-y + 50, x + 45); the 5
        // pixel pivot turns into the 45 of the y shift.
        assertArrayEquals(floatArrayOf(0f, -1f, 50f, 1f, 0f, 45f), child.getWorldTransform(), 1e-5f)
    }

    @Test
    fun addChildAtMinusOneAppendsAndReparents() {
        val a = DisplayObjectContainer()
        val b = DisplayObjectContainer()
        val c = DisplayObject()
        val d = DisplayObject()
        a.addChild(c)
        // Index -1 appends d after c; index 0 then puts b in front.
        a.addChildAt(d, -1)
        a.addChildAt(b, 0)
        assertEquals(listOf(b, c, d), a.children)
        // Adding c to b takes it out of a and sets its parent to b.
        b.addChild(c)
        assertEquals(listOf(b, d), a.children)
        assertEquals(b, c.parent)
    }

    @Test
    fun worldAlphaColourOffsetsAndDisposeOnce() {
        val parent = DisplayObjectContainer().apply { alpha = 0.5f }
        val child = DisplayObjectContainer().apply { alpha = 0.5f }
        val leaf = object : DisplayObject() {
            var disposals = 0
            override fun doDispose() {
                disposals++
            }
        }
        parent.addChild(child)
        child.addChild(leaf)
        // 0.5 times 0.5 gives the leaf's world alpha of 0.25.
        assertEquals(0.25f, leaf.getWorldAlpha(), 1e-6f)

        leaf.color = 0x317eba
        // Each colour byte over 255 becomes a multiplier, alpha stays 1, and the four offsets stay
        // 0.
        assertArrayEquals(floatArrayOf(49 / 255f, 126 / 255f, 186 / 255f, 1f, 0f, 0f, 0f, 0f), leaf.requestColorTransform(), 1e-6f)

        // Disposing the parent disposes the leaf, and the leaf's own dispose afterwards does not
        // call doDispose again.
        parent.dispose()
        leaf.dispose()
        assertTrue(leaf.isDisposed)
        assertEquals(1, leaf.disposals)
    }
}
