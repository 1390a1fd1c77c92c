/*
 * Bundles what a screen's layout reads: the wrapped stage and its metrics, the insets, the models,
 * the header controller and the mode flags. Each is created once here and shared by reference.
 */
package app.phone.screen

import app.guide.HeaderController
import rs.lib.mp.pixi.Stage

/**
 * What a screen is laid out by: its stage, the window insets and mode, the layout mode (2 = the
 * landscape fills the screen under a short stack), whether the UI takes input, and the models.
 */
class ScreenContext(stage: Stage) {
    /**
     * Wrapped once, so dp and ScreenStage.isNarrow read the same metrics. At density 3, dp(48f) is
     * 144 px.
     */
    private val screenStage = ScreenStage(stage)
    private val insets = Insets()
    private val modelController = ModelController()
    private var headerModel: HeaderController? = null
    /**
     * Zero until setWindowMode is called.
     */
    private var windowMode = 0
    var layoutMode = 0
    var isUiEnabled = true

    fun getStage(): ScreenStage = screenStage

    fun getInsets(): Insets = insets

    fun getModelController(): ModelController = modelController

    fun getWindowMode(): Int = windowMode

    fun setWindowMode(value: Int) {
        windowMode = value
    }

    /** The header's controller, which the screen's header view is made from. */
    fun getHeaderModel(): HeaderController = checkNotNull(headerModel) { "no header model" }

    /**
     * Must be called before getHeaderModel, which throws IllegalStateException while no model is
     * set.
     */
    fun setHeaderModel(value: HeaderController) {
        headerModel = value
    }

    /** [dp] in px. */
    fun dp(dp: Float): Float = dp * screenStage.getMetrics().getDensity()
}
