/*
 * Abstract handler whose subclasses consume a whole byte array in one call.
 */
package app.core;

public abstract class ByteProcessor {
    public abstract void process(byte[] data);
}
