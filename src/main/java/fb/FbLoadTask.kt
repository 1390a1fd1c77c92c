/*
 * doStart reads the whole resource, decodes UTF-8, parses JSON, requires an object root and wraps
 * it by typeName. Any exception along the way goes to errorFinish and leaves data null.
 */
package fb

import common.ResourceLocator
import kotlinx.serialization.json.Json
import rs.core.task.Task

/**
 * Loads a .bin structure file and reads it as [typeName] ("FbTextureAtlas" or "FbDisplayObject")
 * into [data]. A missing or unreadable file ends the task with an error.
 */
open class FbLoadTask(private val locator: ResourceLocator, private val typeName: String) : Task() {
    var data: Any? = null
        private set

    init {
        // The task name joins the type and the locator text.
        name = "fb $typeName, $locator"
    }

    override fun doStart() {
        val result = try {
            val json = FbJson.obj(Json.parseToJsonElement(locator.read().decodeToString()))
            when (typeName) {
                "FbTextureAtlas" -> MpFbTextureAtlas(json)
                "FbDisplayObject" -> MpFbDisplayObject(json)
                else -> throw IllegalArgumentException("fb: unknown type $typeName")
            }
        } catch (e: Exception) {
            errorFinish(e)
            return
        }
        // data is set before done, so finish listeners can read it.
        data = result
        done()
    }
}
