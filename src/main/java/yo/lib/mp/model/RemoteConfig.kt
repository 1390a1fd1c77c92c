/*
 * Values are stored untyped, and the getters read them by a safe cast.
 */
package yo.lib.mp.model

/** Remote settings by key: the values set on it, over the defaults (year_sku: the yearly product). */
class RemoteConfig {
    private val values = mutableMapOf<String, Any?>("year_sku" to "unlimited_yearly")

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    /** Null when the key is unset or not a string. */
    fun getString(key: String): String? = values[key] as? String

    /**
     * An unset or non-Boolean value gives false, e.g. the string "true" reads false.
     */
    fun getBoolean(key: String): Boolean = values[key] as? Boolean ?: false
}
