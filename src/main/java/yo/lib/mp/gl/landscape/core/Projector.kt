/*
 * Reads the view's size, horizon, vector scale and camera on every call, so nothing here needs
 * refreshing after a resize.
 */
package yo.lib.mp.gl.landscape.core

import app.math.Vector2

/**
 * Projects world ground points (x across, z depth) onto the view, world x 0 at its middle: the
 * depth scale is focal / (focal + z) times [scale]; the ground at depth z lies camera height
 * times that scale below the horizon, so nearer points lie lower (heading 90, away from the
 * camera, is -y on the view; SpineActor.getDirectionVelocity, MoveScript).
 */
class Projector(private val view: LandscapeView) {
    val scale: Float
        get() = view.vectorScale

    /**
     * E.g. focal length 500 and vectorScale 0.5: depth 0 gives 0.5, depth 500 gives 0.25.
     */
    fun scaleAt(z: Float): Float = view.camera.focalLength / (view.camera.focalLength + z) * scale

    fun project(p: Vector2): Vector2 {
        val s = scaleAt(p.values[1])
        return Vector2(view.width / 2f + p.values[0] * s, view.horizonLevel + view.camera.height * s)
    }

    fun unproject(p: Vector2): Vector2 {
        // Inverts project; e.g. y 720 with horizon 470 and height 500 gives s 0.5 and depth 0. A y
        // on the horizon gives s 0, so x and z come out infinite or NaN.
        val s = (p.values[1] - view.horizonLevel) / view.camera.height
        return Vector2((p.values[0] - view.width / 2f) / s, view.camera.focalLength * scale / s - view.camera.focalLength)
    }

    /** The screen y of a point [y] below the ground line (screen units at scale 1) at depth [z]. */
    fun projectY(y: Float, z: Float): Float = view.horizonLevel + (view.camera.height + y) * scaleAt(z)

    /** A screen y as height over the horizon line's ground level. */
    fun toWorldY(screenY: Float): Float = screenY - view.horizonLevel
}
