/*
 * Keeps two fixed lists of village positions, each wrapped in a Point, and hands the lists out as
 * given.
 */
package app.map

import app.math.Vector2

/** Where creatures may appear in the village: spots to stand on and entry points at the edges. */
class VillageLevelMap(private val spots: List<Point>, private val entryPoints: List<Point>) {
    class Point(val point: Vector2)

    fun getSpots(): List<Point> = spots

    fun getEntryPoints(): List<Point> = entryPoints
}
