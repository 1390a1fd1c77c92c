/*
 * A plain renderable display object named landscapeStub. Its colour transform is set once, at
 * construction, from the view's context for the ground colour.
 */
package season

import context.ContextColors
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Renderable
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * Covers a landscape part's ground while its sprite tree is loading: a solid box, sized by its
 * width and height, in the ground colour under the view's light.
 */
class LandscapeStub(view: LandscapeView) : DisplayObject(), Renderable {
    init {
        setName("landscapeStub")
        isRenderable = true
        // Nothing in this class recolours the stub after construction.
        ContextColors.applyColor(view.context, requestColorTransform(), 0f, "ground")
        applyColorTransform()
    }
}
