/*
 * With the defaults, depth 500 draws at half the scale of depth 0, since Projector uses focal
 * length over focal length plus depth.
 */
package yo.lib.mp.gl.landscape.core

/**
 * The view's camera: its height over the ground, focal length and far plane (world units). The
 * height equals the focal length, so a world diagonal from the centre line projects onto a view
 * diagonal, as MoveScript's view-space walks (SpineActor.getDirectionVelocity) take it.
 */
class Camera {
    var height = 500f
    var focalLength = 500f
    var far = 2000f
}
