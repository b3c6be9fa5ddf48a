/*
 * Immutable snapshot of a game: row-major grid, scores, win and end flags, and display choice.
 */
package de.telbetec.games.games.merge

data class MergeState(
    val grid: List<Int>,
    val score: Int = 0,
    val best: Int = 0,
    val won: Boolean = false,
    val keepPlaying: Boolean = false,
    val gameOver: Boolean = false,
    val displayMode: MergeDisplayMode = MergeDisplayMode.SYMBOLS,
) {
    init {
        require(grid.size == MERGE_BOARD_SIZE * MERGE_BOARD_SIZE)
        // Each cell is 0 or a power of two: it and (it - 1) clears the lowest set bit, so 8 passes
        // while 6 fails.
        require(grid.all { it >= 0 && (it == 0 || it and (it - 1) == 0) })
    }
}
