/*
 * A DialogItem with a mutable selected flag; toString shows only the title.
 */
package dialog

import dialogcore.DialogItem

class DialogOption(id: Int, title: String, var selected: Boolean) :
    DialogItem(id, title) {

    override fun toString(): String {
        return "t=$title"
    }
}
