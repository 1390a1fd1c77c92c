/*
 * Exercises the global WallpaperOptions tree: reading JSON, change tracking, change events on
 * apply, and writing only stored values. shift has a default worked out from the remote config and
 * the screen size, and this default stays live until a value is stored. setUp sets the remote
 * flag, resets the options and applies them, so each test starts clean.
 */
package app.wallpaper.options

import appcontext.AppContextHolder
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import rs.core.event.EventListener
import rs.core.json.JsonUtils
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class WallpaperOptionsTest {
    @Before
    fun setUp() {
        AppContextHolder.set(RuntimeEnvironment.getApplication())
        // The remote flag must be set before the reset, because the shift default is worked out
        // from it.
        YoModel.remoteConfig["wallpaper_full_screen_default"] = true
        // Reading null resets every option. The apply after it clears change flags so that
        // counting starts from zero.
        WallpaperOptions.readJson(null)
        WallpaperOptions.apply()
    }

    /**
     * Parses the text and reads it into the global options.
     */
    private fun read(text: String) = WallpaperOptions.readJson(JsonUtils.parse(text) as JsonObject)

    @Test
    fun readsChangesAndWritesTheTree() {
        read("""{"dynamic":false,"darkGlass":true,"parallax":{"enabled":true},"sound":{"volume":0.5},"inspector":{"visible":true}}""")
        assertFalse(WallpaperOptions.dynamic)
        assertTrue(WallpaperOptions.darkGlass)
        assertTrue(WallpaperOptions.parallax.isEnabled)
        assertEquals(0.5f, WallpaperOptions.sound.volume, 0f)
        assertTrue(WallpaperOptions.inspector.isVisible)
        // lock follows the device: Robolectric's SDK 35 allows setting the wallpaper
        assertTrue(WallpaperOptions.lock)
        // Commits what was read before the listener is added, so only the changes below get
        // counted.
        WallpaperOptions.apply()

        var changes = 0
        WallpaperOptions.onChange.addListener(EventListener<Any?> { changes++ })
        // Setting the same volume is not a change, so apply fires no event.
        WallpaperOptions.sound.volume = 0.5f
        WallpaperOptions.apply()
        assertEquals(0, changes)
        // Two changes followed by a single apply give exactly one onChange.
        WallpaperOptions.sound.volume = 0.25f
        WallpaperOptions.parallax.isEnabled = false
        assertTrue(WallpaperOptions.isChanged)
        WallpaperOptions.apply()
        assertEquals(1, changes)
        // apply also clears the change flag on each child option.
        assertFalse(WallpaperOptions.sound.isChanged)

        // Once parallax is set back to false, it no longer appears in the output; lock does not
        // appear either.
        assertEquals(
            """{"dynamic":false,"darkGlass":true,"sound":{"volume":0.25},"inspector":{"visible":true}}""",
            WallpaperOptions.writeJson().toString()
        )
    }

    @Test
    fun shiftFollowsTheComputedDefaultUntilAValueIsStored() {
        val shift = WallpaperOptions.shift
        // With the remote default true, the computed shift default is off.
        assertFalse(shift.isEnabled)
        // Flipping the remote flag changes the computed default at once, because nothing has been
        // stored yet.
        YoModel.remoteConfig["wallpaper_full_screen_default"] = false
        assertTrue(shift.isEnabled)

        // setting the current default stores nothing
        shift.isEnabled = true
        assertFalse(WallpaperOptions.writeJson().containsKey("shift"))
        // Setting false, which now differs from the default, stores a value.
        shift.isEnabled = false
        assertFalse(shift.isEnabled)
        assertEquals("""{"enabled":false}""", WallpaperOptions.writeJson()["shift"].toString())

        // Once a value is read in, the remote flag no longer changes shift.
        read("""{"shift":{"enabled":true}}""")
        YoModel.remoteConfig["wallpaper_full_screen_default"] = true
        assertTrue(shift.isEnabled)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun shiftIsOnByDefaultOnALargeScreen() {
        // On an sw600dp screen, shift is on even though the remote default set in setUp is true.
        assertTrue(WallpaperOptions.shift.isEnabled)
    }
}
