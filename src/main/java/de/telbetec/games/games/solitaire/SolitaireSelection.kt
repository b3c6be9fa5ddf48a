/*
 * Names a picked source: pile, card index or suit, with -1 meaning unset.
 */
package de.telbetec.games.games.solitaire

data class SolitaireSelection(
    val type: SolitaireSourceType,
    val pile: Int = -1,
    val index: Int = -1,
    val suit: SolitaireSuit? = null
)
