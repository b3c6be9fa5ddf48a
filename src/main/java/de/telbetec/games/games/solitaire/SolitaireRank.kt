package de.telbetec.games.games.solitaire

/**
 * Constant names are stored in saved games; [value] orders the ranks on foundations and tableau.
 */
enum class SolitaireRank(val value: Int) {
    ACE(1), TWO(2), THREE(3), FOUR(4), FIVE(5), SIX(6), SEVEN(7), EIGHT(8), NINE(9), TEN(10), JACK(11), QUEEN(12), KING(13)
}
