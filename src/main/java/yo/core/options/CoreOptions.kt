/*
 * Node "core" of the options tree; the setter marks it changed only when the value differs, and
 * the banner is a child node, so its changes mark this node and its parents too.
 */
package yo.core.options

/** Core options: debug mode, the copyright notice and the banner. */
object CoreOptions : OptionsNode("core") {
    private var debugMode = false
    private var copyrightHidden = false
    private val banner = BannerOption()

    init {
        addChild(banner)
    }

    fun isDebugMode(): Boolean = debugMode

    fun setDebugMode(value: Boolean) {
        invalidateOnChange(debugMode, value)
        debugMode = value
    }

    fun isCopyrightHidden(): Boolean = copyrightHidden

    fun getBanner(): BannerOption = banner

    class BannerOption : OptionsNode("banner") {
        var isEnabled = true
            set(value) {
                invalidateOnChange(field, value)
                field = value
            }
    }
}
