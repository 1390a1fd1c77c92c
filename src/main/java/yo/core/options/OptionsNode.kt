/*
 * Subclasses keep their own values and call invalidateOnChange from setters; the mark climbs to
 * the root, so one apply() on the root covers changes anywhere below. For JSON a subclass
 * overrides doReadJson and doWriteJson for its own keys, and the base class recurses into children
 * after them.
 */
package yo.core.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.event.EventDispatcher

/**
 * A named node of the options tree. readJson hands each child the sub-object under its name;
 * writeJson builds this node's object with its children's objects under their names.
 * A changed value marks the node and its parents changed; apply() then fires onChange once.
 */
abstract class OptionsNode(val name: String) {
    private var parent: OptionsNode? = null
    private val children = mutableListOf<OptionsNode>()

    var isChanged = false
        private set

    /** Dispatched by apply() with this node when something under it changed. */
    val onChange = EventDispatcher()

    /** Adding a node that is already a child changes nothing. */
    fun addChild(node: OptionsNode) {
        if (node.parent === this) return
        node.parent = this
        children.add(node)
    }

    fun <T> invalidateOnChange(oldValue: T, newValue: T) {
        // Compares with equals, so setting an equal value leaves the node unmarked.
        if (oldValue != newValue) invalidate()
    }

    fun invalidate() {
        isChanged = true
        parent?.invalidate()
    }

    fun apply() {
        // Only this node's mark is checked, and only it and its descendants are cleared; a parent
        // stays marked until its own apply().
        if (!isChanged) return
        clearChanged()
        onChange.dispatch(this)
    }

    private fun clearChanged() {
        isChanged = false
        children.forEach { it.clearChanged() }
    }

    fun readJson(json: JsonObject?) {
        doReadJson(json)
        for (child in children) {
            // A child whose key is missing or not an object reads null.
            child.readJson(json?.get(child.name) as? JsonObject)
        }
    }

    fun writeJson(): JsonObject {
        val map = mutableMapOf<String, JsonElement?>()
        doWriteJson(map)
        for (child in children) {
            val childJson = child.writeJson()
            // A child that writes nothing is left out rather than written as an empty object.
            if (childJson.isNotEmpty()) map[child.name] = childJson
        }
        @Suppress("UNCHECKED_CAST")
        return JsonObject(map.filterValues { it != null } as Map<String, JsonElement>)
    }

    protected open fun doReadJson(json: JsonObject?) {
    }

    protected open fun doWriteJson(parent: MutableMap<String, JsonElement?>) {
    }
}
