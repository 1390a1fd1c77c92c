package yo.lib.mp.model

/** Remote settings by key: a plain holder of the values set on it. */
class RemoteConfig {
    private val values = mutableMapOf<String, Any?>()

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    /** Null when the key is unset or not a string. */
    fun getString(key: String): String? = values[key] as? String

    fun getBoolean(key: String): Boolean = values[key] as? Boolean ?: false
}
