package context

/** A season by its id (seasons.Seasons). */
class Season(val id: String)
