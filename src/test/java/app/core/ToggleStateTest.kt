/*
 * Checks that the change signal fires once, after the new value is stored, and not again when the
 * same value is set twice.
 */
package app.core

import org.junit.Assert.assertEquals
import org.junit.Test

class ToggleStateTest {
    @Test
    fun changeFiresOnceAfterTheValueIsSet() {
        val seen = mutableListOf<Boolean>()
        ToggleState.setEnabled(false)
        ToggleState.INSTANCE.changeSignal.add { seen.add(ToggleState.isEnabled()) }
        ToggleState.setEnabled(true)
        ToggleState.setEnabled(true)
        assertEquals(listOf(true), seen)
    }
}
