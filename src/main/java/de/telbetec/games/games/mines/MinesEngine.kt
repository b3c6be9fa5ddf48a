/*
 * Minesweeper rules as pure state transitions: each public function takes an immutable MinesState
 * and returns a new one, or the same one when the move is not allowed. newGame sizes the grid from
 * a cell budget and aspect via computeDimensions, places mines by shuffling indexes with the
 * injected Random, then fills neighbour counts. open moves a mine away from the first click, then
 * either reveals the board on a loss or flood-fills from the cell and checks for a win; chord
 * reuses open for each unflagged neighbour. Cells are stored row-major, so index = row * columns +
 * column.
 */
package de.telbetec.games.games.mines

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.random.Random

class MinesEngine(private val random: Random = Random.Default) {
    /**
     * [targetCells] darf alles sein. Das Raster wird daraus gebaut, so dass es zum
     * Seitenverhältnis ([boardAspect] = Breite/Höhe) passt: bei einem Verhältnis unter 1
     * wird das Spielfeld *höher* als breit.
     */
    fun newGame(
        difficulty: MinesDifficulty,
        targetCells: Int = difficulty.targetCells,
        mineCount: Int = difficulty.mines,
        boardAspect: Double = 0.75,
    ): MinesState {
        // The clamped budget, not the requested one, is what the state stores as targetCells.
        val cellTarget = targetCells.coerceIn(10, 2000)
        val (rows, columns) = computeDimensions(cellTarget, boardAspect)
        val cellCount = rows * columns
        // computeDimensions never returns fewer than 5x5 = 25 cells, so this range is always
        // valid; leaving one free cell guarantees ensureSafeFirstClick finds a swap target.
        val safeMineCount = mineCount.coerceIn(1, cellCount - 1)

        // Taking a prefix of a shuffled index list gives distinct positions, and a seeded Random
        // makes the layout reproducible.
        val mineIndexes = (0 until cellCount).shuffled(random).take(safeMineCount).toSet()
        val cells = List(cellCount) { index -> MinesCell(mine = index in mineIndexes) }

        return recalculateNumbers(
            MinesState(
                rows = rows,
                columns = columns,
                mineCount = safeMineCount,
                targetCells = cellTarget,
                difficulty = difficulty,
                cells = cells,
            ),
        )
    }

    fun open(state: MinesState, row: Int, column: Int): MinesState {
        if (!canInteract(state) || !isInside(state, row, column)) return state

        // A mine is relocated only before the first open, so the first click can never lose.
        val safeState = if (state.started) {
            state
        } else {
            ensureSafeFirstClick(state, row, column)
        }

        // started bleibt bis zum neuen Spiel gesetzt: Der Timer startet erst beim
        // ersten Aufdecken (nicht beim Flaggen).
        val startedState = safeState.copy(started = true)
        val index = indexOf(startedState, row, column)
        val cell = startedState.cells[index]

        // On a first click this still returns startedState, so clicking a flagged cell starts the
        // timer without opening anything.
        if (cell.open || cell.flagged) return startedState
        if (cell.mine) return revealAfterLoss(startedState, index)

        val opened = floodOpen(startedState, index)
        return finishIfWon(opened)
    }

    fun toggleFlag(state: MinesState, row: Int, column: Int): MinesState {
        if (!canInteract(state) || !isInside(state, row, column)) return state
        val index = indexOf(state, row, column)
        val cell = state.cells[index]
        if (cell.open) return state

        val nextCells = state.cells.toMutableList().also {
            it[index] = cell.copy(flagged = !cell.flagged)
        }
        // The delta follows the old flag: removing a flag gives -1, setting one gives +1.
        val flagDelta = if (cell.flagged) -1 else 1
        return state.copy(cells = nextCells, flags = state.flags + flagDelta)
    }

    fun chord(state: MinesState, row: Int, column: Int): MinesState {
        if (!canInteract(state) || !isInside(state, row, column)) return state
        val cell = state.cells[indexOf(state, row, column)]
        // Chording only applies to opened cells that show a number.
        if (!cell.open || cell.adjacent == 0) return state

        val neighbourIndexes = neighbours(state, row, column)
        val flaggedNeighbours = neighbourIndexes.count { state.cells[it].flagged }
        // Example: a cell showing 2 chords only with exactly two flagged neighbours; a wrong flag
        // makes the next open hit a mine and lose.
        if (flaggedNeighbours != cell.adjacent) return state

        // Each open sees the previous result; after a loss canInteract fails and the remaining
        // opens return the state unchanged, and cells already opened by an earlier flood are
        // skipped.
        return neighbourIndexes
            .filterNot { state.cells[it].flagged }
            .fold(state) { current, index -> open(current, index / current.columns, index % current.columns) }
    }

    /**
     * Pause is toggled only in a started, still running game.
     */
    fun togglePause(state: MinesState): MinesState {
        if (!state.started || state.outcome != MinesOutcome.PLAYING) return state
        return state.copy(paused = !state.paused)
    }

    /** Pausieren, ohne je zu entpausieren. */
    fun pause(state: MinesState): MinesState {
        if (!state.started || state.outcome != MinesOutcome.PLAYING) return state
        return state.copy(paused = true)
    }

    /**
     * The clock advances only while started, unpaused and playing.
     */
    fun tick(state: MinesState): MinesState {
        if (!state.started || state.paused || state.outcome != MinesOutcome.PLAYING) return state
        return state.copy(seconds = state.seconds + 1)
    }

    /**
     * [targetCells] ist das Budget, [boardAspect] (Breite/Höhe) bestimmt die Form.
     * Innerhalb von [5, 60] pro Seite wird nur die Seitenlänge verschoben, bis das
     * Raster dem Budget am nächsten kommt.
     */
    fun computeDimensions(targetCells: Int, boardAspect: Double): Pair<Int, Int> {
        val budget = targetCells.coerceIn(10, 2000)
        val aspect = boardAspect.coerceIn(0.6, 1.8)
        // columns²·aspect = budget  ⇒  columns = sqrt(budget·aspect), rows = budget/columns
        val baseColumns = max(5, sqrt(budget * aspect).roundToInt())
        val baseRows = max(5, (budget / baseColumns.toDouble()).roundToInt())

        // Kleine Nachbarsuche: nimm das Raster, das dem Budget am nächsten kommt
        // (bleibt innerhalb von 5..60 pro Seite, also bis max. 3600 Zellen bei 2000er-Budget).
        var bestRows = baseRows
        var bestColumns = baseColumns
        var bestDiff = abs(baseRows * baseColumns - budget)
        // Continuing the example, 9x11 misses by 1, while 10x10 = 100 misses by 0, so EASY at the
        // default aspect becomes a square 10x10 board; the search may override the aspect.
        for (dCol in -4..4) {
            for (dRow in -4..4) {
                // Clamping means offsets at the limits can repeat a candidate; repeats never win
                // because the comparison is strict.
                val r = (baseRows + dRow).coerceIn(5, 60)
                val c = (baseColumns + dCol).coerceIn(5, 60)
                val diff = abs(r * c - budget)
                // Strict less-than keeps the earliest candidate on ties, starting with the base
                // pair.
                if (diff < bestDiff) {
                    bestDiff = diff; bestRows = r; bestColumns = c
                }
            }
        }
        return bestRows to bestColumns
    }

    private fun ensureSafeFirstClick(state: MinesState, row: Int, column: Int): MinesState {
        val index = indexOf(state, row, column)
        if (!state.cells[index].mine) return state

        // The first non-mine cell in row-major order takes the mine, so the mine count stays the
        // same.
        val safeIndex = (0 until state.cells.size).first { it != index && !state.cells[it].mine }
        val nextCells = state.cells.toMutableList()
        nextCells[index] = nextCells[index].copy(mine = false)
        nextCells[safeIndex] = nextCells[safeIndex].copy(mine = true)

        // Two cells changed, so all neighbour counts are recomputed.
        return recalculateNumbers(state.copy(cells = nextCells))
    }

    private fun recalculateNumbers(state: MinesState): MinesState {
        val nextCells = state.cells.mapIndexed { index, cell ->
            if (cell.mine) return@mapIndexed cell.copy(adjacent = 0)
            val row = index / state.columns
            val column = index % state.columns
            val adjacent = neighbours(state, row, column).count { state.cells[it].mine }
            cell.copy(adjacent = adjacent)
        }
        return state.copy(cells = nextCells)
    }

    private fun floodOpen(state: MinesState, startIndex: Int): MinesState {
        val nextCells = state.cells.toMutableList()
        val queue = ArrayDeque<Int>().apply { add(startIndex) }
        // A zero cell can be enqueued by several neighbours, and visited processes it only once.
        val visited = linkedSetOf<Int>()
        // Starts from the cells already open and adds each cell opened here; visited stops a cell
        // being counted twice.
        var revealed = state.revealed

        while (queue.isNotEmpty()) {
            val index = queue.removeFirst()
            if (!visited.add(index)) continue

            val cell = nextCells[index]
            // Flags stop the flood: flagged cells stay closed and do not spread it.
            if (cell.open || cell.flagged || cell.mine) continue

            nextCells[index] = cell.copy(open = true)
            revealed += 1

            // Only cells with no adjacent mines spread the flood; numbered cells are opened as its
            // border.
            if (cell.adjacent == 0) {
                val row = index / state.columns
                val column = index % state.columns
                neighbours(state, row, column)
                    .filter { !nextCells[it].open && !nextCells[it].flagged }
                    .forEach(queue::addLast)
            }
        }

        return state.copy(cells = nextCells, revealed = revealed)
    }

    private fun finishIfWon(state: MinesState): MinesState {
        val safeCellCount = state.cells.size - state.mineCount
        // Winning depends on the revealed counter reaching the number of non-mine cells, not on
        // scanning the cells.
        if (state.revealed < safeCellCount) return state

        // On a win every cell is shown and the flag count is set to the mine count.
        return state.copy(
            cells = state.cells.map { it.copy(open = true) },
            flags = state.mineCount,
            paused = false,
            outcome = MinesOutcome.WON,
        )
    }

    private fun revealAfterLoss(state: MinesState, hitIndex: Int): MinesState {
        // Every closed cell, mines and the hit cell included, ends up open, while revealed stays
        // unchanged.
        val revealedCells = state.cells.mapIndexed { index, cell ->
            when {
                cell.mine -> cell.copy(open = true)
                index == hitIndex -> cell.copy(open = true)
                !cell.open -> cell.copy(open = true)
                else -> cell
            }
        }
        return state.copy(
            cells = revealedCells,
            paused = false,
            outcome = MinesOutcome.LOST,
        )
    }

    /**
     * Paused or finished games reject open, toggleFlag and chord.
     */
    private fun canInteract(state: MinesState): Boolean =
        !state.paused && state.outcome == MinesOutcome.PLAYING

    /**
     * Up to eight neighbours, fewer at edges and three at a corner.
     */
    private fun neighbours(state: MinesState, row: Int, column: Int): List<Int> = buildList {
        for (dRow in -1..1) {
            for (dCol in -1..1) {
                if (dRow == 0 && dCol == 0) continue
                val r = row + dRow
                val c = column + dCol
                if (isInside(state, r, c)) add(indexOf(state, r, c))
            }
        }
    }

    /**
     * There is no bounds check here; callers test isInside first.
     */
    private fun indexOf(state: MinesState, row: Int, column: Int): Int = row * state.columns + column

    private fun isInside(state: MinesState, row: Int, column: Int): Boolean =
        row >= 0 && row < state.rows && column >= 0 && column < state.columns
}
