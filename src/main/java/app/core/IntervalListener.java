/*
 * Declares a range of two longs, plus start and stop operations.
 */
package app.core;

public interface IntervalListener {
    void setRange(long from, long to);
    void start();
    void stop();
}
