/*
 * Checks the small dialog value types. The two ChoiceDialogState factories each set exactly one of
 * the selected and highlighted flags and keep the item's id. DialogOption prints only its label
 * after a prefix. A DialogStateHolder hands back the LandscapeDialogState it was given.
 */
package dialog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DialogStatesTest {
    @Test
    fun choiceStatesAndOptions() {
        val item = ChoiceItem("forest", "Forest")
        val selected = ChoiceDialogState.createSelected(1, item)
        assertTrue(selected.selected)
        assertFalse(selected.highlighted)
        assertEquals("forest", selected.itemId)
        val highlighted = ChoiceDialogState.createHighlighted(2, item)
        assertTrue(highlighted.highlighted)
        assertFalse(highlighted.selected)

        // The number and the flag are left out of the string; only the label follows the prefix.
        assertEquals("t=Sunny", DialogOption(3, "Sunny", true).toString())
        val state = LandscapeDialogState(true, "village")
        assertTrue(state.enabled)
        assertEquals("village", DialogStateHolder(state).let { (it.dialogState as LandscapeDialogState).landscapeId })
    }
}
