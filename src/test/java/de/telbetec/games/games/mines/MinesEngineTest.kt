/*
 * Checks MinesEngine's state transitions on small custom boards. Each engine call takes a
 * MinesState and returns the next one, and the tests compare outcome, revealed count, flags and
 * identity. The seeded Random makes mine placement repeat from run to run.
 */
package de.telbetec.games.games.mines

import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class MinesEngineTest {
    /**
     * Seed 7 gives the same layout on every run, so the mine index found in each test is stable.
     */
    private val engine = MinesEngine(Random(7))

    @Test
    fun theFirstOpenIsNeverAMine() {
        // 25 fields and 24 mines: wherever the first open lands, the mine moves away.
        val state = engine.newGame(MinesDifficulty.CUSTOM, 10, 24)
        assertEquals(25, state.cells.size)
        val opened = engine.open(state, 2, 2)
        assertEquals(MinesOutcome.WON, opened.outcome)
        assertEquals(24, opened.cells.count { it.mine })
    }

    @Test
    fun floodFillOpensTheEmptyAreaAndNumbersStopIt() {
        val state = engine.newGame(MinesDifficulty.CUSTOM, 25, 1)
        // These boards hold one mine, and its index anchors the cells that are opened.
        val mine = state.cells.indexOfFirst { it.mine }
        // The field next to the mine shows 1 and opens alone.
        val next = neighbour(state, mine)
        val numbered = engine.open(state, next / 5, next % 5)
        assertEquals(1, numbered.revealed)
        assertEquals(1, numbered.cells[next].adjacent)
        // The field farthest from the mine is empty: the flood opens every safe field.
        val far = 24 - mine
        val flooded = engine.open(state, far / 5, far % 5)
        assertEquals(24, flooded.revealed)
        assertEquals(MinesOutcome.WON, flooded.outcome)
    }

    @Test
    fun chordOpensTheNeighboursOnceTheFlagsMatch() {
        val state = engine.newGame(MinesDifficulty.CUSTOM, 25, 1)
        val mine = state.cells.indexOfFirst { it.mine }
        val next = neighbour(state, mine)
        val numbered = engine.open(state, next / 5, next % 5)
        // Without flags around the numbered cell, chord returns the very same state.
        assertSame(numbered, engine.chord(numbered, next / 5, next % 5))
        val flagged = engine.toggleFlag(numbered, mine / 5, mine % 5)
        assertEquals(0, flagged.minesRemaining)
        assertEquals(MinesOutcome.WON, engine.chord(flagged, next / 5, next % 5).outcome)
    }

    @Test
    fun openingAMineLosesAndShowsEveryField() {
        val state = engine.newGame(MinesDifficulty.CUSTOM, 25, 1)
        val mine = state.cells.indexOfFirst { it.mine }
        val next = neighbour(state, mine)
        val lost = engine.open(engine.open(state, next / 5, next % 5), mine / 5, mine % 5)
        assertEquals(MinesOutcome.LOST, lost.outcome)
        assertTrue(lost.cells.all { it.open })
        // After a loss, tick returns the same instance, so the game no longer changes.
        assertSame(lost, engine.tick(lost))
    }

    /**
     * Returns the cell directly above, or the one below when the index is in row 0; index 3 on 5
     * columns is row 0, column 3, which gives 8.
     */
    private fun neighbour(state: MinesState, index: Int): Int {
        val row = index / state.columns
        val column = index % state.columns
        return (if (row > 0) row - 1 else row + 1) * state.columns + column
    }
}
