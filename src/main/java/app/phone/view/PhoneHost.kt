/*
 * Abstract base for hosts that leaves goBack to subclasses. It keeps the bottom inset and the safe
 * area in whole pixels, both zero until set. It owns one overlay state and one landscape host for
 * its lifetime.
 */
package app.phone.view

/** The host (activity) of the phone screen: its window's bottom inset, safe area, overlay and cards. */
abstract class PhoneHost : ScreenHost {
    private var insetBottom = 0
    private var safeAreaBottom = 0
    private val overlayState = OverlayState()
    private val landscapeHost = LandscapeHost()

    fun getInsetBottom(): Int = insetBottom

    fun setInsetBottom(value: Int) {
        insetBottom = value
    }

    /** Height kept clear at the bottom (gesture bar, rounded corners), px. */
    fun getSafeAreaBottom(): Int = safeAreaBottom

    fun setSafeAreaBottom(value: Int) {
        safeAreaBottom = value
    }

    fun getOverlayState(): OverlayState = overlayState

    fun getLandscapeHost(): LandscapeHost = landscapeHost
}
