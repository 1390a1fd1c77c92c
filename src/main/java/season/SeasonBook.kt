package season

/** The plainest season book: a part that shows the sprite tree of the current season as it is. */
class SeasonBook(name: String) : SpriteTreeSeasonBook(name)
