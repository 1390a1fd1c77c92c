package yo.lib.mp.model.appdata

import appcontext.AppContextHolder
import entity.AppdataFileEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.long
import rs.core.json.JsonUtils
import java.io.File

/**
 * The records of appdata files and their expiry, kept in filesDir/appdata_files.json as
 * {path: expiry in epoch seconds}.
 */
class AppdataRepo {
    private var records: MutableMap<String, Long>? = null

    private val file: File
        get() = File(AppContextHolder.appContext().filesDir, "appdata_files.json")

    @Synchronized
    private fun requireRecords(): MutableMap<String, Long> = records ?: mutableMapOf<String, Long>().also { map ->
        if (file.exists()) {
            for ((path, value) in JsonUtils.parse(file.readText()) as JsonObject) {
                map[path] = (value as JsonPrimitive).long
            }
        }
        records = map
    }

    /** The path (relative to filesDir/appdata) is in use and kept until expirationMs. */
    @Synchronized
    fun markFileUsage(path: String, expirationMs: Long) {
        val records = requireRecords()
        records[path] = expirationMs / 1000
        file.writeText(JsonUtils.stringify(JsonObject(records.mapValues { JsonPrimitive(it.value) })))
    }

    @Synchronized
    fun loadEntities(): List<AppdataFileEntity> = requireRecords().map { AppdataFileEntity(it.key, it.value) }
}
