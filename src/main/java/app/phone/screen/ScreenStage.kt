/*
 * Wraps a stage with its metrics and classifies it by width in dp.
 */
package app.phone.screen

import rs.lib.mp.pixi.Stage

/** The stage as a screen lays out on it: narrow (under 600 dp wide, phone-like) or wide. */
class ScreenStage(val stage: Stage) {
    private val metrics = ScreenMetrics(stage)

    fun getMetrics(): ScreenMetrics = metrics

    /**
     * Compares in px. At density 2.5 the limit is 1500 px, so a view 1440 px wide counts as
     * narrow.
     */
    fun isNarrow(): Boolean = stage.viewWidth < NARROW_MAX_DP * metrics.getDensity()

    companion object {
        const val NARROW_MAX_DP = 600f
    }
}
