/*
 * Keeps the village's fixed spots and derives from them the walkable range and the home area.
 * Levels without a spot (ground, undefined, sky, abduction) make find return null, and
 * requireLevel throws NoSuchElementException for a value that no level has.
 */
package spots

import util.FloatRange

/** The village's spots, from the backyard (left) to the bench (right), and the ground around them. */
class SpotLayout {
    /**
     * Sorted by x as -800, -470, 0, 300, so walkableRange is -900 to 400 and homeArea is -900 to
     * -700.
     */
    private val spots = listOf(
        Spot(Spot.Type.BACKYARD, -800f, 40f),
        Spot(Spot.Type.TREE, -470f, 60f),
        Spot(Spot.Type.ABOVE_ROAD, 0f, 120f),
        Spot(Spot.Type.BENCH, 300f, 30f),
    )

    fun spots(): List<Spot> = spots

    fun kinds(): List<Spot.Type> = spots.map { it.type }

    /** The spot of [type]; null for the ground. */
    fun find(type: Spot.Type): Spot? = spots.firstOrNull { it.type == type }

    /** The level saved as [value]. */
    fun requireLevel(value: String): Spot.Type = Spot.Type.entries.first { it.value == value }

    /** Where animals may walk: 100 beyond the outer spots. */
    fun walkableRange(): FloatRange = FloatRange(spots.minOf { it.x } - 100f, spots.maxOf { it.x } + 100f)

    /** The backyard and 100 around it. */
    fun homeArea(): FloatRange = checkNotNull(find(Spot.Type.BACKYARD)).let { FloatRange(it.x - 100f, it.x + 100f) }
}
