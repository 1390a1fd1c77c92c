/*
 * Holds the current card, which can be replaced by another card or by null at any time.
 */
package app.phone.view

import cards.Card

/** What the host shows with the landscape: the current card, or null. */
class LandscapeHost {
    private var currentCard: Card? = null

    fun getCurrentCard(): Card? = currentCard

    fun setCurrentCard(value: Card?) {
        currentCard = value
    }
}
