/*
 * Keeps a node for later child lookups; findChild scans the direct children in order and returns
 * the first with that name, or null.
 */
package fb

/** Keeps the fb node a display object was built from, to find its children later. */
class MpFbDisplayObjectHolder(private val node: MpFbDisplayObject) {
    fun getNode(): MpFbDisplayObject = node

    /** The first direct child of that name. */
    fun findChild(name: String): MpFbDisplayObject? =
        (0 until node.getChildCount()).map { node.getChildAt(it) }.firstOrNull { it.getName() == name }
}
