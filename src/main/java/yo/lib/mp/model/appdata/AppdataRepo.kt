/*
 * Every call rereads the JSON file from disk and markFileUsage writes the whole map back, so the
 * file alone holds the state; both public methods lock this instance.
 */
package yo.lib.mp.model.appdata

import appcontext.AppContextHolder
import entity.AppdataFileEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.long
import rs.core.json.JsonUtils
import time.TimeUtils
import java.io.File

/**
 * The records of appdata files and their expiry, kept in filesDir/appdata_files.json as
 * {path: expiry in epoch seconds}.
 */
class AppdataRepo {
    private val file: File
        get() = File(AppContextHolder.appContext().filesDir, "appdata_files.json")

    private fun readRecords(): MutableMap<String, Long> {
        val records = mutableMapOf<String, Long>()
        // No file yet reads as no records; a value that is not a number primitive makes parsing
        // fail with an exception.
        if (file.exists()) {
            for ((path, value) in JsonUtils.parse(file.readText()) as JsonObject) {
                records[path] = (value as JsonPrimitive).long
            }
        }
        return records
    }

    /** The path (relative to filesDir/appdata) is in use and kept for durationMs from now. */
    @Synchronized
    fun markFileUsage(path: String, durationMs: Long) {
        val records = readRecords()
        // Expiry in whole seconds, truncated: now 1000500 ms plus 1500 gives 1002; an existing
        // record for the path is replaced.
        records[path] = (TimeUtils.now() + durationMs) / 1000
        file.writeText(JsonUtils.stringify(JsonObject(records.mapValues { JsonPrimitive(it.value) })))
    }

    @Synchronized
    fun loadEntities(): List<AppdataFileEntity> = readRecords().map { AppdataFileEntity(it.key, it.value) }
}
