package cards

/** A card that shows a web page. */
class WebCard(val url: String) : Card
