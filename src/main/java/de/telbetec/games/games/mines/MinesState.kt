/*
 * Holds one immutable snapshot of a mines board, with counters, timer and outcome. The constructor
 * rejects boards smaller than 5x5, cell lists whose size is not rows times columns, and mine
 * counts outside one to cells minus one.
 */
package de.telbetec.games.games.mines

data class MinesState(
    val rows: Int,
    val columns: Int,
    val mineCount: Int,
    val targetCells: Int,
    val difficulty: MinesDifficulty,
    val cells: List<MinesCell>,
    val revealed: Int = 0,
    val flags: Int = 0,
    val started: Boolean = false,
    val paused: Boolean = false,
    val seconds: Int = 0,
    val outcome: MinesOutcome = MinesOutcome.PLAYING
) {
    /**
     * Never negative: with 10 mines and 12 flags it shows 0.
     */
    val minesRemaining: Int get() = maxOf(0, mineCount - flags)
    
    init {
        require(rows >= 5 && columns >= 5)
        require(cells.size == rows * columns)
        require(mineCount in 1 until cells.size)
    }
}
