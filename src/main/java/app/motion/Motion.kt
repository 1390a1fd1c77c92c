/*
 * Tracks a Spine actor's velocity and moves the actor along x and z from it. advance sets a fixed
 * x speed, moveTo eases the velocity toward a target, and decay only damps the velocity without
 * moving the actor.
 */
package app.motion

import app.math.Vector2
import app.math.Vector3
import spine.actor.SpineActor
import kotlin.math.exp
import kotlin.math.min

/** An actor's velocity (x, y, z) and how scripts move it. */
class Motion(private val actor: SpineActor) {
    private val velocity = Vector3(0f, 0f, 0f)
    var mode = SpineActor.InertiaMode.NO_INERTIA

    fun velocity(): Vector3 = velocity

    fun setVelocity(value: Vector3) {
        // Copies into the held vector, so references taken earlier from velocity() stay valid.
        value.values.copyInto(velocity.values)
    }

    fun mode(): SpineActor.InertiaMode = mode

    /** The nominal speed. */
    fun speed(): Float = actor.currentSpeed

    /** Moves the actor along x at [speed] units a second. */
    fun advance(dt: Float, speed: Float) {
        velocity.values[0] = speed
        actor.worldX += speed * dt
    }

    /** Damps the velocity, to a third each second. */
    fun decay(dt: Float) {
        val k = exp(-DAMPING * dt)
        for (i in 0..2) velocity.values[i] *= k
    }

    /** Steers the x/z velocity toward [target] and moves the actor by it at [speed]. */
    fun moveTo(target: Vector2, speed: Float, dt: Float) {
        // The easing factor is capped at 1; with dt 0.5, k is 0.55, so the velocity covers 55% of
        // the gap this step. The target's second component drives z.
        val k = min(1f, dt * DAMPING)
        velocity.values[0] += (target.values[0] - velocity.values[0]) * k
        velocity.values[2] += (target.values[1] - velocity.values[2]) * k
        actor.worldX += velocity.values[0] * speed * dt
        actor.worldZ += velocity.values[2] * speed * dt
    }

    private companion object {
        const val DAMPING = 1.1f
    }
}
