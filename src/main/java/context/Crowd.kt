/*
 * Members keep insertion order and duplicates are ignored; isFull is true once size reaches limit,
 * so a limit of 0 is always full.
 */
package context

/** The creatures on the landscape, up to [limit]. */
class Crowd(var limit: Int = 12) {
    private val members = LinkedHashSet<Any>()

    fun add(member: Any) {
        members.add(member)
    }

    fun remove(member: Any) {
        members.remove(member)
    }

    fun size(): Int = members.size

    fun isFull(): Boolean = members.size >= limit
}
