/*
 * Guards the extras map with its own lock, so puts from any thread and a capture do not
 * interleave; every typed put stores text through putString.
 */
package reporting

import rs.core.formatStackTrace
import rs.core.severe

/**
 * The crash-report context: key/value extras set before a problem is captured; a capture logs
 * the exception with the extras, then the extras are cleared.
 */
object ErrorReporter {
    private val extras = linkedMapOf<String, String>()

    @JvmStatic
    fun putString(key: String, value: String?) {
        // A null value is stored as the text "null"; a repeated key keeps its first position but
        // takes the new value.
        synchronized(extras) { extras[key] = value.toString() }
    }

    @JvmStatic
    fun putFloat(key: String, value: Float) = putString(key, value.toString())

    @JvmStatic
    fun putInt(key: String, value: Int) = putString(key, value.toString())

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = putString(key, value.toString())

    @JvmStatic
    fun report(message: String) = captureException(IllegalStateException(message))

    @JvmStatic
    fun report(e: Throwable) = captureException(e)

    @JvmStatic
    fun captureException(e: Throwable) {
        // The snapshot and the clear happen in one locked step, so extras put while this capture
        // logs belong to the next capture.
        val context = synchronized(extras) { extras.toMap().also { extras.clear() } }
        severe("captured: $e, context=$context\n${formatStackTrace(e)}")
    }
}
