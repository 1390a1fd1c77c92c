/*
 * Robolectric tests of PurgeAppdataFilesTask, which moves appdata files that have no current usage
 * mark into a purge folder under StorageDirs.purgeDir. Files are written under filesDir/appdata,
 * and some are marked in the appdata repository for a day ahead or behind. Then the task runs
 * synchronously through start. Each file holds its own path as text, so a moved file can be
 * checked for intact content.
 */
package yo.lib.mp.model.appdata

import appcontext.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.core.file.StorageDirs
import yo.lib.mp.model.YoModel
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PurgeAppdataFilesTaskTest {
    private lateinit var appdata: File
    private lateinit var purged: File
    private val day = 86_400_000L

    @Before
    fun setUp() {
        AppContextHolder.set(RuntimeEnvironment.getApplication())
        appdata = File(AppContextHolder.appContext().filesDir, "appdata")
        // Moved files keep their relative path under this folder.
        purged = File(StorageDirs.purgeDir, "appdata")
    }

    private fun write(path: String) = File(appdata, path).apply { parentFile!!.mkdirs(); writeText(path) }

    @Test
    fun movesAnExpiredFolderWholeAndFinishes() {
        write("old/a.png")
        write("old/sub/b.png")
        // A negative span makes the folder's mark already expired, so the whole folder, subfolder
        // included, is moved.
        YoModel.appdataRepo.markFileUsage("old", -day)

        val task = PurgeAppdataFilesTask()
        task.start()

        assertTrue(task.isSuccess)
        assertFalse(File(appdata, "old").exists())
        assertEquals("old/a.png", File(purged, "old/a.png").readText())
        assertEquals("old/sub/b.png", File(purged, "old/sub/b.png").readText())
    }

    @Test
    fun keepsARecordedUnexpiredFileAndMovesAnUnrecordedOne() {
        write("landscapes/kept.jpg")
        write("landscapes/stray.jpg")
        // Only kept.jpg has a live mark. stray.jpg has none at all and is moved anyway.
        YoModel.appdataRepo.markFileUsage("landscapes/kept.jpg", day)

        val task = PurgeAppdataFilesTask()
        task.start()

        assertTrue(task.isSuccess)
        assertTrue(File(appdata, "landscapes/kept.jpg").exists())
        assertFalse(File(appdata, "landscapes/stray.jpg").exists())
        assertTrue(File(purged, "landscapes/stray.jpg").exists())
        assertFalse(File(purged, "landscapes/kept.jpg").exists())
    }

    @Test
    fun finishesWithoutMovingWhenNothingIsDue() {
        write("a.jpg")
        YoModel.appdataRepo.markFileUsage("a.jpg", day)

        val task = PurgeAppdataFilesTask()
        task.start()

        assertTrue(task.isSuccess)
        assertTrue(File(appdata, "a.jpg").exists())
        // With nothing to move, the purge folder is never created.
        assertFalse(purged.exists())
    }
}
