/*
 * Sends pointer events through a Stage and watches where its interaction manager delivers them. A
 * press goes to the topmost interactive object under the point, and a handler that sets
 * keepPropagating passes it on to interactive parents. The press target keeps later moves and the
 * release, and a move far enough from the press marks a drag. After the release a new press picks
 * a new target.
 */
package rs.lib.mp.pixi

import app.math.Rectangle
import app.ui.SwipeEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.core.event.EventListener

@RunWith(RobolectricTestRunner::class)
class InteractionManagerTest {
    private val stage = object : Stage(Renderer()) {}
    private val log = mutableListOf<String>()

    /**
     * Each button is 100 by 100 from its x and logs name, event type and drag mark; bubble decides
     * whether the event goes on to the parent.
     */
    private fun button(name: String, x: Float, bubble: Boolean = false) = DisplayObjectContainer().apply {
        setName(name)
        this.x = x
        isInteractive = true
        setHitRect(Rectangle(0f, 0f, 100f, 100f))
        onMotion.addListener(EventListener<PointerEvent> { e ->
            log += "$name:${e.getType()}${if (e.isDraggedX()) " dragged" else ""}"
            e.keepPropagating = bubble
        })
    }

    @After
    fun tearDown() {
        stage.dispose()
    }

    @Test
    fun pressAndReleaseReachTheTopmostObjectAndBubbleToInteractiveParents() {
        val panel = button("panel", 0f)
        panel.addChild(button("under", 0f))
        panel.addChild(button("top", 50f, bubble = true))
        stage.addChild(panel)
        val im = stage.requireInteractionManager()

        // Type 0 is the press and 1 the release, both at x 60.
        stage.dispatchRsEvent(PointerEvent(0, 60f, 10f, 1), 0)
        stage.dispatchRsEvent(PointerEvent(1, 60f, 10f, 1), 0)
        // Both children cover x 60, but top was added last and so is hit first; it bubbles to
        // panel, while under is a sibling and hears nothing.
        assertEquals(listOf("top:0", "panel:0", "top:1", "panel:1"), log)
        assertSame("top", im.hitTest(60f, 10f)?.getName())
        // At x 20 top, which starts at 50, is missed, so under is found.
        assertSame("under", im.hitTest(20f, 10f)?.getName())
    }

    @Test
    fun aMovePastTouchSlopMarksTheDrag() {
        stage.addChild(button("b", 0f))
        stage.dispatchRsEvent(PointerEvent(0, 10f, 10f, 1), 0)
        // A 1 pixel move stays within the touch slop; the move to 90 passes it, and the drag mark
        // stays when the pointer comes back.
        stage.dispatchRsEvent(PointerEvent(2, 11f, 10f, 1), 0)
        stage.dispatchRsEvent(PointerEvent(2, 90f, 10f, 1), 0)
        stage.dispatchRsEvent(PointerEvent(2, 10f, 10f, 1), 0)
        assertEquals(listOf("b:0", "b:2", "b:2 dragged", "b:2 dragged"), log)
    }

    @Test
    fun aReleaseEndsThePress() {
        stage.addChild(button("a", 0f))
        stage.addChild(button("b", 200f))
        stage.dispatchRsEvent(PointerEvent(0, 10f, 10f, 1), 0)
        stage.dispatchRsEvent(PointerEvent(1, 10f, 10f, 1), 0)
        // After the release the move over b is sent nowhere; only the new press reaches b.
        stage.dispatchRsEvent(PointerEvent(2, 210f, 10f, 1), 0)
        stage.dispatchRsEvent(PointerEvent(0, 210f, 10f, 2), 0)
        assertEquals(listOf("a:0", "a:1", "b:0"), log)
    }

    @Test
    fun aPressOnEmptySpaceReachesNothing() {
        stage.addChild(button("b", 0f))
        stage.dispatchRsEvent(PointerEvent(0, 300f, 300f, 1), 0)
        assertTrue(log.isEmpty())
        // With nothing hit, the stage itself is recorded as the pressed object.
        assertSame(stage, stage.requireInteractionManager().pressedDob)
    }

    @Test
    fun swipeEventStartsEnabled() {
        val e = SwipeEvent()
        assertEquals("swipe", e.type)
        assertTrue(e.isSwipeEnabled)
        e.isSwipeEnabled = false
        assertFalse(e.isSwipeEnabled)
    }
}
