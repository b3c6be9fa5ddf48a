/*
 * Holds one card as a suit plus a rank, with an id joined from both enum names and one-letter
 * labels for jack, queen, king and ace.
 */
package de.telbetec.games.games.maumau

data class MauMauCard(
    val suit: MauMauSuit,
    val rank: MauMauRank
) {
    val id: String get() = "${suit.name}-${rank.name}"
    val shortRank: String
        get() = when (rank) {
            MauMauRank.JACK -> "J"
            MauMauRank.QUEEN -> "Q"
            MauMauRank.KING -> "K"
            MauMauRank.ACE -> "A"
            else -> rank.label
        }
}
