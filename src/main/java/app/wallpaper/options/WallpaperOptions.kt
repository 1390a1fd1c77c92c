/*
 * Keeps the wallpaper settings as a tree of option nodes: the root object holds five boolean flags
 * and registers four child nodes, each of which reads and writes its own JSON. Each plain setter
 * passes the old and new value to invalidateOnChange before storing. Each flag is read with a
 * fallback default, and the same default is passed to writeBoolean, so reading and writing stay in
 * step. The shift node differs: until a value is set or read from JSON, its value is recomputed
 * from remote config and screen size on every read. The lock default depends on device support and
 * the SDK level.
 */
package app.wallpaper.options

import display.DisplayInfo
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import platform.DeviceInfo
import platform.SystemInfo
import rs.core.json.putBoolean
import rs.core.json.readBoolean
import rs.core.json.readFloat
import rs.core.json.writeBoolean
import rs.core.json.writeFloat
import yo.core.options.OptionsNode
import yo.lib.mp.model.YoModel

object WallpaperOptions : OptionsNode("wallpaper") {
    @JvmField
    val parallax = ParallaxOption()
    class ParallaxOption : OptionsNode("parallax") {
        var isEnabled: Boolean = false
            set(value) {
                // Called before the assignment, so the old value is still in field when it is
                // compared with the new one.
                invalidateOnChange(field, value)
                field = value
            }

        override fun doReadJson(json: JsonObject?) {
            isEnabled = json.readBoolean("enabled", false)
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement?>) {
            parent.writeBoolean("enabled", isEnabled, false)
        }
    }

    @JvmField
    val shift = ShiftOption()
    class ShiftOption : OptionsNode("shift") {
        // Until a value is stored, the default is computed each time it is read.
        private var hasStoredValue = false
        private var enabledValue = false

        // True on a large screen or when the remote flag is off; for example, a small screen with
        // the flag on gives false.
        private fun computeDefaultEnabled(): Boolean {
            val fullScreenDefault = YoModel.remoteConfig.getBoolean("wallpaper_full_screen_default")
            return DisplayInfo.isLargeScreen() || !fullScreenDefault
        }

        var isEnabled: Boolean
            get() = if (hasStoredValue) enabledValue else computeDefaultEnabled()
            set(value) {
                // Compares against the getter, so setting a value equal to the current computed
                // default stores nothing, and the option keeps following the default.
                if (isEnabled == value) return
                hasStoredValue = true
                enabledValue = value
                invalidate()
            }

        override fun doReadJson(json: JsonObject?) {
            // A null JSON or a missing key leaves no stored value, so the getter falls back to the
            // computed default.
            hasStoredValue = json?.containsKey("enabled") == true
            enabledValue = json.readBoolean("enabled", false)
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement?>) {
            // Nothing is written while no value is stored, so after a save and reload the option
            // still follows the computed default.
            if (hasStoredValue) {
                parent.putBoolean("enabled", enabledValue)
            }
        }
    }

    class SoundOption : OptionsNode("sound") {
        var volume: Float = 0f
            set(value) {
                invalidateOnChange(field, value)
                field = value
            }

        override fun doReadJson(json: JsonObject?) {
            volume = json.readFloat("volume", 0f)
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement?>) {
            parent.writeFloat("volume", volume)
        }

        companion object
    }

    @JvmField
    val sound = SoundOption()

    class InspectorOption : OptionsNode("inspector") {
        var isVisible: Boolean = false
            set(value) {
                invalidateOnChange(field, value)
                field = value
            }

        override fun doReadJson(json: JsonObject?) {
            isVisible = json.readBoolean("visible", false)
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement?>) {
            parent.writeBoolean("visible", isVisible, false)
        }
    }

    @JvmField
    val inspector = InspectorOption()

    @JvmStatic
    var dynamic: Boolean = true
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    @JvmStatic
    var centered: Boolean = true
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    private fun isLockByDefault(): Boolean {
        // Locking is on by default only when the device supports it and the SDK version is 29 or
        // higher.
        return DeviceInfo.supportsWallpaperLock() && SystemInfo.sdkVersion() >= 29
    }

    @JvmStatic
    var lock: Boolean = isLockByDefault()
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    @JvmStatic
    var darkGlass: Boolean = false
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    @JvmStatic
    var darkStatusBarBackground: Boolean = true
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    /**
     * Kotlin runs initialisers in textual order, so this block must stay below the four child
     * declarations, or it would add null children.
     */
    init {
        addChild(parallax)
        addChild(sound)
        addChild(shift)
        addChild(inspector)
    }

    override fun doReadJson(json: JsonObject?) {
        dynamic = json.readBoolean("dynamic", true)
        centered = json.readBoolean("centered", true)
        lock = json.readBoolean("lock", isLockByDefault())
        darkGlass = json.readBoolean("darkGlass", false)
        darkStatusBarBackground = json.readBoolean("darkStatusBarBackground", true)
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement?>) {
        parent.writeBoolean("dynamic", dynamic, true)
        parent.writeBoolean("centered", centered, true)
        parent.writeBoolean("lock", lock, isLockByDefault())
        parent.writeBoolean("darkGlass", darkGlass, false)
        parent.writeBoolean("darkStatusBarBackground", darkStatusBarBackground, true)
    }
}
