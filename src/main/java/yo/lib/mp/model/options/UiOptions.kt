package yo.lib.mp.model.options

import yo.core.options.OptionsNode

/** UI options: the HUD and the copyright bar. */
object UiOptions : OptionsNode("ui") {
    val hud = HudOption()

    var toShowCopyrightBar = true
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    init {
        addChild(hud)
    }

    class HudOption : OptionsNode("hud") {
        /** The HUD starts open. */
        var isVisible = true
            set(value) {
                invalidateOnChange(field, value)
                field = value
            }
    }
}
