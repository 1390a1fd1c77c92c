/*
 * The children are process-wide objects, so every RootOptions shares them; reading or writing JSON
 * here covers each under its own name.
 */
package yo.lib.mp.model.options

import yo.core.options.CoreOptions
import yo.core.options.DevOptions
import yo.core.options.GeneralOptions
import yo.core.options.OptionsNode

/** The options tree's root: apply() tells onChange listeners once after changes below it. */
class RootOptions : OptionsNode("options") {
    init {
        addChild(CoreOptions)
        addChild(GeneralOptions)
        addChild(DevOptions)
        addChild(UiOptions)
        addChild(DebugOptions)
    }
}
