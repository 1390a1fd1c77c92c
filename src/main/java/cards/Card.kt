package cards

/** A card shown over the landscape (a forecast, a web page...). */
interface Card
