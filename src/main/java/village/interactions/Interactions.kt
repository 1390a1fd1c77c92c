/*
 * Tracks one interaction at a time by identity: start replaces any current one, finish clears only
 * its own, and current() throws when none is set.
 */
package village.interactions

/** The interaction between village actors under way, if any. */
class Interactions {
    var current: Any? = null

    fun current(): Any = checkNotNull(current) { "No interaction" }

    fun start(interaction: Any) {
        current = interaction
    }

    fun finish(interaction: Any) {
        if (current === interaction) current = null
    }
}
