/*
 * Converts degrees to radians by multiplying by π/180 in float, so 90 gives about 1.5708.
 */
package app.math;

public final class Angles {
    public static final Angles INSTANCE = new Angles();

    private Angles() {
    }

    public final float toRadians(float degrees) {
        return degrees * 0.017453292F;
    }
}
