/*
 * Game status: still playing, or ended in a win or a loss.
 */
package de.telbetec.games.games.mines

enum class MinesOutcome {
    PLAYING,
    WON,
    LOST,
}
