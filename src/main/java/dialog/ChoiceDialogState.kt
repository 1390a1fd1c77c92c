/*
 * Wraps a ChoiceItem with ChoiceBase's id, highlight and selection flags, and reads itemId back
 * through a cast of item; the companion factories build a state preset as either selected or
 * highlighted.
 */
package dialog

import dialogcore.ChoiceBase

class ChoiceDialogState(id: Int, item: ChoiceItem, isHighlighted: Boolean, isSelected: Boolean) :
    ChoiceBase(id, item, isHighlighted, isSelected) {

    val itemId: String
        get() = (item as ChoiceItem).id

    companion object {
        fun createSelected(id: Int, item: ChoiceItem): ChoiceDialogState {
            val state = ChoiceDialogState(id, item, false, true)
            state.selected = true
            return state
        }

        fun createHighlighted(id: Int, item: ChoiceItem): ChoiceDialogState {
            val state = ChoiceDialogState(id, item, true, false)
            state.highlighted = true
            return state
        }
    }
}
