/*
 * A single call returns a resource's whole content as bytes.
 */
package common

/** Where a resource's bytes are read from. */
interface ResourceLocator {
    fun read(): ByteArray
}
