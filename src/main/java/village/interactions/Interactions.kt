package village.interactions

/** The interaction between village actors under way, if any. */
class Interactions {
    private var current: Any? = null

    fun current(): Any? = current

    fun start(interaction: Any) {
        current = interaction
    }

    fun finish(interaction: Any) {
        if (current === interaction) current = null
    }
}
