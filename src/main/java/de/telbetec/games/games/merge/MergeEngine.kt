/*
 * Runs the rules of a sliding tile-merge game on a 4×4 grid, stored row by row in a flat list.
 * newGame fills two random cells. move reads each row or column in slide order through
 * traversalIndices, collapses it with collapseLine and writes it back. It then adds the score,
 * spawns a tile and recomputes won and gameOver with hasMoves. Each call returns a new MergeState
 * built with copy, and the grid it gets is never written to.
 */
package de.telbetec.games.games.merge

import kotlin.math.max
import kotlin.random.Random

const val MERGE_BOARD_SIZE = 4

private const val MERGE_TARGET = 2048

class MergeEngine(private val random: Random = Random.Default) {

    fun newGame(best: Int = 0): MergeState =
        MergeState(grid = MutableList(MERGE_BOARD_SIZE * MERGE_BOARD_SIZE) { 0 }, best = best)
            .let { addRandomTile(addRandomTile(it)) }

    fun move(
        state: MergeState,
        direction: MergeDirection,
    ): MergeState {
        // Once the game is over, or won without continueAfterWin, a move is ignored and the same
        // state comes back.
        if (state.gameOver || (state.won && !state.keepPlaying)) return state

        val nextGrid = state.grid.toMutableList()
        var gainedScore = 0

        repeat(MERGE_BOARD_SIZE) { line ->
            val indices = traversalIndices(direction, line)
            // Values are read from state.grid rather than nextGrid; each line covers its own
            // cells, so the order in which lines are handled does not matter.
            val result = collapseLine(indices.map { state.grid[it] })
            gainedScore += result.gainedScore
            indices.forEachIndexed { index, gridIndex ->
                nextGrid[gridIndex] = result.values[index]
            }
        }

        // A move that shifts nothing spawns no tile; it only rechecks whether any move is left, so
        // a full board with no equal neighbours ends the game here.
        if (nextGrid == state.grid) {
            return state.copy(gameOver = !hasMoves(state.grid))
        }

        val scoredState = state.copy(
            grid = nextGrid,
            score = state.score + gainedScore,
            best = max(state.best, state.score + gainedScore),
        )
        val movedState = addRandomTile(scoredState)
        // won stays true once set; a spawn only adds 2 or 4, so reaching 2048 comes from a merge
        // in this move.
        val won = scoredState.won || movedState.grid.any { it >= MERGE_TARGET }
        return movedState.copy(
            won = won,
            gameOver = !hasMoves(movedState.grid),
        )
    }

    fun continueAfterWin(state: MergeState): MergeState =
        if (state.won) state.copy(keepPlaying = true) else state

    /**
     * Slides one line toward index 0 and merges equal neighbours, scanning from the front. For
     * example, [2,2,2,2] gives [4,4,0,0] and 8 points. [2,2,4,0] gives [4,4,0,0] and not
     * [8,0,0,0], because a merged tile is never merged again.
     */
    fun collapseLine(values: List<Int>): MergeLineResult {
        require(values.size == MERGE_BOARD_SIZE)
        val compacted = values.filter { it != 0 }
        val collapsed = mutableListOf<Int>()
        var index = 0
        var gainedScore = 0

        while (index < compacted.size) {
            val value = compacted[index]
            // Zeros were filtered out first, so gaps don't block a merge: [2,0,2,0] becomes
            // [4,0,0,0].
            if (index + 1 < compacted.size && compacted[index + 1] == value) {
                val merged = value * 2
                collapsed += merged
                gainedScore += merged
                index += 2
            } else {
                collapsed += value
                index += 1
            }
        }

        while (collapsed.size < MERGE_BOARD_SIZE) collapsed += 0
        return MergeLineResult(collapsed, gainedScore)
    }

    fun hasMoves(grid: List<Int>): Boolean {
        // Any empty cell allows a move; otherwise only an equal right or lower neighbour does,
        // which checks every adjacent pair once.
        if (grid.any { it == 0 }) return true
        for (row in 0 until MERGE_BOARD_SIZE) {
            for (col in 0 until MERGE_BOARD_SIZE) {
                val index = row * MERGE_BOARD_SIZE + col
                val value = grid[index]
                if (col + 1 < MERGE_BOARD_SIZE && grid[index + 1] == value) return true
                if (row + 1 < MERGE_BOARD_SIZE && grid[index + MERGE_BOARD_SIZE] == value) return true
            }
        }
        return false
    }

    private fun addRandomTile(state: MergeState): MergeState {
        val empty = state.grid.indices.filter { state.grid[it] == 0 }
        if (empty.isEmpty()) return state
        val index = empty[random.nextInt(empty.size)]
        // One spawn in ten is a 4; the rest are 2.
        val value = if (random.nextInt(10) == 0) 4 else 2
        val nextGrid = state.grid.toMutableList().also { it[index] = value }
        return state.copy(grid = nextGrid)
    }

    private fun traversalIndices(
        direction: MergeDirection,
        line: Int,
    ): List<Int> = when (direction) {
        MergeDirection.LEFT -> List(MERGE_BOARD_SIZE) { column -> line * MERGE_BOARD_SIZE + column }
        MergeDirection.RIGHT -> List(MERGE_BOARD_SIZE) { column ->
            line * MERGE_BOARD_SIZE + (MERGE_BOARD_SIZE - 1 - column)
        }
        MergeDirection.UP -> List(MERGE_BOARD_SIZE) { row -> row * MERGE_BOARD_SIZE + line }
        MergeDirection.DOWN -> List(MERGE_BOARD_SIZE) { row ->
            (MERGE_BOARD_SIZE - 1 - row) * MERGE_BOARD_SIZE + line
        }
    }
}
