package app.actor

/** Identifies the ground level an actor walks on. */
class LevelId(private val value: Any) {
    fun value(): Any = value

    override fun equals(other: Any?): Boolean = other is LevelId && other.value == value

    override fun hashCode(): Int = value.hashCode()

    enum class Preset {
        FLAT;

        fun id(): LevelId = LevelId(name)
    }
}
