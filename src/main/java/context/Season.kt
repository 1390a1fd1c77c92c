package context

import seasons.Seasons

/** A season by its id (seasons.Seasons). */
class Season(val id: String) {
    /** A cold snap outside winter calls for a sweater; in winter, a padded coat. */
    fun prefersSweater(): Boolean = id != Seasons.WINTER
}
