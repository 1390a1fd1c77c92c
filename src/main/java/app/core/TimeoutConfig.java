/*
 * Holds timeout values as mutable statics. The static initializer sets the short, medium and long
 * ones to 10000 each, so they are equal until reassigned.
 */
package app.core;

public final class TimeoutConfig {
    public static final TimeoutConfig INSTANCE = new TimeoutConfig();
    /**
     * Has no initializer, so it starts at 0 until some caller writes it.
     */
    public static long currentTimeMs;
    public static long longTimeoutMs;
    public static long mediumTimeoutMs;
    public static long shortTimeoutMs;

    private TimeoutConfig() {
    }

    static {
        shortTimeoutMs = 10000L;
        mediumTimeoutMs = 10000L;
        longTimeoutMs = 10000L;
    }
}
