/*
 * Two process-wide flags, both off until set. They are plain fields with no change notification.
 */
package settings

/** UI style options: iOS-style icons and menus, and the compact UI of small screens. */
object Options {
    private var iosStyle = false
    private var compactUi = false

    fun isIosStyle(): Boolean = iosStyle

    fun setIosStyle(value: Boolean) {
        iosStyle = value
    }

    fun isCompactUi(): Boolean = compactUi

    fun setCompactUi(value: Boolean) {
        compactUi = value
    }
}
