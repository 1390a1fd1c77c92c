/*
 * For "a/b/" the parent is "a/b", the text before the last slash.
 */
package rs.core.file

object PathUtil {
    /** "a/b/c" gives "a/b"; a path without a slash gives "". */
    @JvmStatic
    fun getParentPath(path: String): String = path.substringBeforeLast('/', "")
}
