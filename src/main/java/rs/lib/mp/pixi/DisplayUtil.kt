/*
 * Shows or hides a child by attaching it to or detaching it from a parent. setChildVisible is
 * setChildVisibleAt with index -1, so a newly shown child is appended.
 */
package rs.lib.mp.pixi

/** Attaching by visibility: a visible child is attached to its parent, a hidden one detached. */
object DisplayUtil {
    fun setChildVisible(parent: DisplayObjectContainer, child: DisplayObject, visible: Boolean) {
        setChildVisibleAt(parent, child, visible, -1)
    }

    /** As setChildVisible; a newly attached child goes in at [index] (-1 appends). */
    fun setChildVisibleAt(parent: DisplayObjectContainer, child: DisplayObject, visible: Boolean, index: Int) {
        if (visible) {
            // The identity check makes a repeated show do nothing, so a child already in this
            // parent keeps its index. A child held by another parent is handed to addChildAt.
            if (child.parent !== parent) parent.addChildAt(child, index)
        } else if (child.parent === parent) {
            // Removes the child only when this parent holds it, so hiding a child that lives
            // elsewhere leaves it where it is.
            parent.removeChild(child)
        }
    }
}
