/*
 * Gives landscape parts a distance from the viewer and tints their display objects: ContextColors
 * fills each object's requested colour transform from the context, a depth and a colour name, and
 * the object then applies it.
 */
package landscape

import context.ContextColors
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import season.LandscapePart

/** A landscape part at a distance from the viewer, coloured by the context's light and air. */
open class LandscapeObject(name: String) : LandscapePart(name) {
    private var distance = 0f

    fun getDistance(): Float = distance

    fun setDistance(value: Float) {
        distance = value
    }

    /**
     * The cast throws when the part's display object is not a container.
     */
    fun getContainer(): DisplayObjectContainer = displayObject as DisplayObjectContainer

    /** Colours [dob] as the material [colorName] at distance [z]. */
    fun applyMaterialColor(dob: DisplayObject, z: Float, colorName: String) {
        ContextColors.applyColor(getContext(), dob.requestColorTransform(), z, colorName)
        dob.applyColorTransform()
    }

    /** Colours [dob] by light and air perspective only, at distance [z]. */
    fun applyDistanceColor(dob: DisplayObject, z: Float) {
        ContextColors.applyColor(getContext(), dob.requestColorTransform(), z, "air")
        dob.applyColorTransform()
    }
}
