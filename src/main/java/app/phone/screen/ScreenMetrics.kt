/*
 * Reads the density from the renderer's device config on every call, so a scale change shows
 * without caching. The forecast modes object is made once and is never null.
 */
package app.phone.screen

import rs.lib.mp.pixi.Stage

/** The stage's metrics: the density (px per dp, the renderer's UI scale) and the forecast modes. */
class ScreenMetrics(private val stage: Stage) {
    private val forecastModes = ForecastModes()

    fun getDensity(): Float = stage.renderer.context.device.config.getScale()

    fun getForecastModes(): ForecastModes? = forecastModes
}
