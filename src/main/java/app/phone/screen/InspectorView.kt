/*
 * Sizes a fixed-width actor that holds one forecast view, and lays it out lazily. setPadding and
 * refresh only invalidate; update's validate then runs doLayout, which insets the forecast by the
 * padding. The top y is stored as given.
 */
package app.phone.screen

import rs.lib.mp.gl.ui.TreeActor

/** The day inspector, 160 dp wide: the day's weather and its forecast; a tap is its action. */
class InspectorView(context: ScreenContext) : TreeActor() {
    private val forecastView = ForecastView()
    private var padding = 0f
    private var topY = 0f

    init {
        setSize(context.dp(160f), 0f)
        addChild(forecastView)
    }

    fun setPadding(value: Float) {
        padding = value
        invalidate()
    }

    fun getForecastView(): ForecastView = forecastView

    /** The y the inspector's top is at on the screen. */
    fun setTopY(value: Float) {
        topY = value
    }

    /** Rebuilds the content for the forecast's mode. */
    fun refresh() {
        invalidate()
    }

    fun update() {
        validate()
    }

    override fun doLayout() {
        super.doLayout()
        // The forecast fills the inspector less the padding on every side. For example, a width of
        // 480 px with padding 16 gives a forecast 448 px wide.
        forecastView.setBounds(padding, padding, width - 2 * padding, height - 2 * padding)
    }
}
