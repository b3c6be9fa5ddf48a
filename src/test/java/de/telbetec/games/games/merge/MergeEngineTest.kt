/*
 * Tests 2048-style sliding on a 4x4 grid stored row by row as 16 values, with a seeded random for
 * new tiles: line merges, winning and continuing, and a stuck board.
 */
package de.telbetec.games.games.merge

import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class MergeEngineTest {
    private val engine = MergeEngine(Random(3))

    @Test
    fun aLineSlidesAndMergesEachPairOnce() {
        // Each tile merges at most once per move, so 2,2,2,2 gives 4,4 and not 8, and 4,4,8 gives
        // 8,8 and not 16. The second value is the points, the sum of the merged tiles.
        assertEquals(MergeLineResult(listOf(4, 4, 0, 0), 8), engine.collapseLine(listOf(2, 2, 2, 2)))
        assertEquals(MergeLineResult(listOf(8, 8, 0, 0), 8), engine.collapseLine(listOf(4, 4, 8, 0)))
        assertEquals(MergeLineResult(listOf(4, 0, 0, 0), 4), engine.collapseLine(listOf(0, 2, 0, 2)))
        assertEquals(MergeLineResult(listOf(2, 4, 2, 4), 0), engine.collapseLine(listOf(2, 4, 2, 4)))
        val moved = engine.move(MergeState(grid = listOf(0, 0, 2, 2) + List(12) { 0 }), MergeDirection.LEFT)
        assertEquals(4, moved.grid[0])
        assertEquals(4, moved.score)
        // The merged 4 plus one newly spawned tile make two non-zero cells.
        assertEquals(2, moved.grid.count { it != 0 })
    }

    @Test
    fun reaching2048WinsAndKeepPlayingResumes() {
        val won = engine.move(MergeState(grid = listOf(1024, 1024) + List(14) { 0 }), MergeDirection.LEFT)
        assertTrue(won.won)
        // Once the game is won, a move returns the very same state object until continueAfterWin
        // is called.
        assertSame(won, engine.move(won, MergeDirection.RIGHT))
        val resumed = engine.continueAfterWin(won)
        assertTrue(engine.move(resumed, MergeDirection.RIGHT) != resumed)
    }

    @Test
    fun aFullBoardWithoutPairsIsGameOver() {
        // A checkerboard of 2s and 4s has no equal neighbours, so no move is possible and any move
        // marks the game over.
        val stuck = MergeState(grid = List(16) { if ((it / 4 + it % 4) % 2 == 0) 2 else 4 })
        assertEquals(false, engine.hasMoves(stuck.grid))
        assertTrue(engine.move(stuck, MergeDirection.UP).gameOver)
    }
}
