/*
 * Holds one immutable snapshot of a solitaire game: the card piles by area, draw mode, joker flag,
 * move and point counters, elapsed seconds and status flags.
 */
package de.telbetec.games.games.solitaire

data class SolitaireState(
    val stock: List<SolitaireCard>,
    val waste: List<SolitaireCard>,
    val foundations: Map<SolitaireSuit, List<SolitaireCard>>,
    val tableau: List<List<SolitaireCard>>,
    val drawMode: Int = 1,
    val usedJoker: Boolean = false,
    val moves: Int = 0,
    val points: Int = 0,
    val seconds: Int = 0,
    val paused: Boolean = false,
    val gameOver: Boolean = false,
    val startedAt: Long = System.currentTimeMillis()
)
