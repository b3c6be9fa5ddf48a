/*
 * Tests DiceEngine's scoring and end of game with a fixed die and a fixed clock: every roll shows
 * 6 and the time is always 5000, so every result is exact.
 */
package de.telbetec.games.games.dice

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DiceEngineTest {
    private val engine = DiceEngine(randomDie = { 6 }, now = { 5_000 })

    @Test
    fun categoriesScoreTheirRules() {
        fun score(category: DiceCategory, vararg dice: Int) = engine.calculateCategory(category, dice.toList())
        assertEquals(3, score(DiceCategory.ONES, 1, 1, 1, 2, 2))
        assertEquals(4, score(DiceCategory.TWOS, 1, 1, 1, 2, 2))
        // Three of a kind scores the sum of all five dice, 1+1+1+2+2 = 7; five sixes as four of a
        // kind score 30 in the same way.
        assertEquals(7, score(DiceCategory.THREE_KIND, 1, 1, 1, 2, 2))
        assertEquals(0, score(DiceCategory.FOUR_KIND, 1, 1, 1, 2, 2))
        assertEquals(25, score(DiceCategory.FULL_HOUSE, 1, 1, 1, 2, 2))
        // Five of a kind does not count as a full house here; it scores 0.
        assertEquals(0, score(DiceCategory.FULL_HOUSE, 6, 6, 6, 6, 6))
        // A small straight needs four in a row, so 1-2-3-4 with a stray 6 is enough; a large one
        // needs all five in a row, in any order.
        assertEquals(30, score(DiceCategory.SMALL_STRAIGHT, 1, 2, 3, 4, 6))
        assertEquals(0, score(DiceCategory.LARGE_STRAIGHT, 1, 2, 3, 4, 6))
        assertEquals(40, score(DiceCategory.LARGE_STRAIGHT, 6, 5, 4, 3, 2))
        assertEquals(50, score(DiceCategory.KNIFFEL, 6, 6, 6, 6, 6))
        assertEquals(30, score(DiceCategory.FOUR_KIND, 6, 6, 6, 6, 6))
        assertEquals(16, score(DiceCategory.CHANCE, 1, 2, 3, 4, 6))
    }

    @Test
    fun theUpperBlockEarnsItsBonusFrom63() {
        val upper = DiceCategory.entries.take(6)
        // Three of each face sum to 63, which earns the bonus of 35 and a total of 98 with the
        // lower block empty. Replacing the ones with 2 drops the sum to 62 and the bonus to 0.
        val at63 = upper.zip(listOf(3, 6, 9, 12, 15, 18)).toMap()
        assertEquals(DiceTotals(63, 35, 0, 98), engine.totals(at63))
        assertEquals(0, engine.totals(at63 + (DiceCategory.ONES to 2)).bonus)
    }

    @Test
    fun theLastCategoryEndsTheGameAndCountsTheStatistics() {
        // Every category except KNIFFEL is filled with 0 and this is round 13, so scoring that
        // last open category ends the game.
        val open = DiceCategory.entries.associateWith { if (it == DiceCategory.KNIFFEL) null else 0 }
        val rolled = engine.roll(engine.newGame().copy(scores = open, round = 13))
        val ended = engine.selectCategory(rolled, DiceCategory.KNIFFEL)
        assertTrue(ended.gameOver)
        assertEquals(5_000L, ended.completedAt)
        assertEquals(DiceStatistics(games = 1, totalScore = 50, bestScore = 50, kniffels = 1), ended.statistics)
        // Rolling after game over gives back an equal state.
        assertEquals(ended, engine.roll(ended))
    }
}
