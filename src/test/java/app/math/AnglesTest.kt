/*
 * Checks that Angles converts 180 degrees to pi within 1e-4.
 */
package app.math

import org.junit.Assert.assertEquals
import org.junit.Test

class AnglesTest {
    @Test
    fun halfTurnIsPi() {
        assertEquals(3.1416f, Angles.INSTANCE.toRadians(180f), 1e-4f)
    }
}
