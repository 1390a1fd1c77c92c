/*
 * Runs a move over two names where only the first source file exists. The test expects the copy
 * stage to fail with an error and to record just the name it did copy. The existing source file
 * must stay in place, so no source is deleted once any copy has failed.
 */
package file

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class SafeMoveFilesTaskTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun aFailedCopyDeletesNoSource() {
        val src = tmp.newFolder("src")
        File(src, "a.txt").writeText("a")
        val task = SafeMoveFilesTask(src, File(tmp.root, "dst"), arrayOf("a.txt", "missing.txt"))
        task.start()

        assertFalse(task.isCopyOk)
        assertNotNull(task.error)
        assertArrayEquals(arrayOf("a.txt"), task.copiedFiles)
        assertTrue(File(src, "a.txt").exists())
    }
}
