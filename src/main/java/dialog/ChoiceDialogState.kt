package dialog

import dialogcore.ChoiceBase

/**
 * The constructor takes only a ChoiceItem, so the cast in itemId holds for every instance.
 */
class ChoiceDialogState(id: Int, item: ChoiceItem, isHighlighted: Boolean, isSelected: Boolean) :
    ChoiceBase(id, item, isHighlighted, isSelected) {

    val itemId: String
        get() {
            val choiceItem = item as ChoiceItem
            return choiceItem.id
        }

    companion object {
        /**
         * Selected is passed to the constructor and also set on the property.
         */
        fun createSelected(id: Int, item: ChoiceItem): ChoiceDialogState {
            val dialogOption = ChoiceDialogState(id, item, false, true)
            dialogOption.selected = true
            return dialogOption
        }

        fun createHighlighted(id: Int, item: ChoiceItem): ChoiceDialogState {
            val dialogOption = ChoiceDialogState(id, item, true, false)
            dialogOption.highlighted = true
            return dialogOption
        }
    }
}
