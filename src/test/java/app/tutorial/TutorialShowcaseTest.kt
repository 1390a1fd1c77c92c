/*
 * Builds a TutorialShowcase over a view in a Robolectric activity. It checks the text, the color
 * and the radius, which depends on density. It also checks that hiding twice calls the dismiss
 * callback once.
 */
package app.tutorial

import android.app.Activity
import android.graphics.Color
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TutorialShowcaseTest {
    @Test
    fun showcaseOverTheTargetRunsOnDismissOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val target = View(activity)
        var dismissed = 0
        // The callback counts how many times a dismiss happens.
        val showcase = TutorialShowcase.createShowcase(activity, target) { dismissed++ }
        assertSame(target, showcase.target)
        assertEquals("Create landscape from your photo", showcase.text)
        assertEquals(Color.WHITE, showcase.textColor)
        val density = activity.resources.displayMetrics.density
        // The radius is half of 48 dp rounded to pixels, using integer division.
        assertEquals(Math.round(48 * density) / 2, showcase.radius)

        showcase.show(activity)
        // The second hide must not call onDismiss again.
        showcase.hide()
        showcase.hide()
        assertEquals(1, dismissed)
    }
}
