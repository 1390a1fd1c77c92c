/*
 * Keeps timestamps in memory by key. A key never set gives null, and setting a key again
 * overwrites it.
 */
package app.storage

import util.Clock

/** Saved moments by key, in GMT milliseconds. */
class GmtStorage {
    private val timestamps = HashMap<String, Long>()

    /** Saves the current time under [key]. */
    fun setGmtTimestamp(key: String) {
        timestamps[key] = Clock.now()
    }

    fun getGmtTimestamp(key: String): Long? = timestamps[key]
}
