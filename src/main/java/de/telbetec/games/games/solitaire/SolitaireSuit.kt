/*
 * Lists the four card suits, each with a display symbol and a red flag.
 */
package de.telbetec.games.games.solitaire

enum class SolitaireSuit(val symbol: String, val red: Boolean) {
    HEARTS("♥", true), DIAMONDS("♦", true), CLUBS("♣", false), SPADES("♠", false)
}
