/*
 * Checks which density step and ratio AdaptiveDpiScale picks under Robolectric qualifiers. One
 * case is a phone and the other is a large tablet.
 */
package app.ui

import appcontext.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DpiScaleProviderTest {
    /**
     * Sets the application context before building a fresh AdaptiveDpiScale, so each test's
     * qualifiers decide the result.
     */
    private fun scale(): app.display.DisplayDensity {
        AppContextHolder.set(RuntimeEnvironment.getApplication())
        return DpiScaleProvider.AdaptiveDpiScale().scale
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun aPhoneTakesTheFirstStepAboveItsDensity() {
        val d = scale()
        assertEquals(4, d.index)
        assertEquals(2f / 3f, d.ratio, 1e-6f)
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-xhdpi")
    fun aLargeTabletUsesTheSystemDensity() {
        val d = scale()
        assertEquals(3, d.index)
        assertEquals(1f, d.ratio, 1e-6f)
    }
}
