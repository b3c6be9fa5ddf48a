/*
 * Models a card or a joker. id is "JOKER" for jokers, otherwise suit and rank enum names joined by
 * a dash.
 */
package de.telbetec.games.games.solitaire

data class SolitaireCard(
    val suit: SolitaireSuit? = null,
    val rank: SolitaireRank? = null,
    val faceUp: Boolean = false,
    val style: SolitaireCardStyle = SolitaireCardStyle.OK,
    val joker: Boolean = false
) {
    val id: String get() = if (joker) "JOKER" else "${suit?.name}-${rank?.name}"
    val red: Boolean get() = suit?.red == true
}
