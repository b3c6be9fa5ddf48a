/*
 * Immutable state of one board cell: mine, neighbour count, opened, flagged.
 */
package de.telbetec.games.games.mines

data class MinesCell(
    val mine: Boolean = false,
    val adjacent: Int = 0,
    val open: Boolean = false,
    val flagged: Boolean = false,
)
