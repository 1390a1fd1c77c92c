/*
 * A single mutable flag that records whether anything has changed.
 */
package location

/** Collected changes of a LocationInfo; changed is set by all but the coordinate, altitude and accuracy setters. */
class PendingChange {
    var changed = false
}
