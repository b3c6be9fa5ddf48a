/*
 * Runs a dice game as state transitions: each method takes a DiceState and returns a changed copy,
 * or the same instance when the move is not allowed. A turn is up to three rolls with hold toggles
 * between them. selectCategory then scores the five dice and resets the turn, and previews shows
 * candidate scores for open categories. The random die and the clock are passed in, so fixed dice
 * and timestamps can be supplied.
 */
package de.telbetec.games.games.dice

class DiceEngine(
    private val randomDie: () -> Int = { (1..6).random() },
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    fun newGame(statistics: DiceStatistics = DiceStatistics()): DiceState =
        DiceState(startedAt = now(), statistics = statistics)

    fun roll(state: DiceState): DiceState {
        // Calling this after the third roll or after the game has ended returns the state
        // unchanged.
        if (state.gameOver || state.rollsUsed >= 3) return state
        // Held dice keep their value, but a hold on a die that is still null is ignored. Injected
        // values are clamped to 1..6.
        val dice = state.dice.mapIndexed { index, die ->
            if (state.held[index] && die != null) die else randomDie().coerceIn(1, 6)
        }
        return state.copy(dice = dice, rollsUsed = state.rollsUsed + 1)
    }

    fun toggleHold(state: DiceState, index: Int): DiceState {
        // Holds can only change after the first roll and before the third, because no roll follows
        // the third.
        if (state.gameOver || state.rollsUsed !in 1..2 || index !in 0..4) return state
        val held = state.held.toMutableList().also { it[index] = !it[index] }
        return state.copy(held = held)
    }

    fun selectCategory(state: DiceState, category: DiceCategory): DiceState {
        val finalDice = state.dice.filterNotNull()
        // Returns the state unchanged before any roll, when the category already has a score, or
        // when fewer than five dice are set.
        if (state.gameOver || state.rollsUsed < 1 || state.scores[category] != null || finalDice.size != 5) return state
        val scores = state.scores.toMutableMap().also { it[category] = calculateCategory(category, finalDice) }
        // Every category scored: the game ends and the statistics are updated.
        if (scores.values.all { it != null }) {
            val total = totals(scores).total
            val stats = state.statistics.copy(
                games = state.statistics.games + 1,
                totalScore = state.statistics.totalScore + total,
                bestScore = maxOf(state.statistics.bestScore, total),
                kniffels = state.statistics.kniffels + if (scores[DiceCategory.KNIFFEL] == 50) 1 else 0,
            )
            return state.copy(scores = scores, gameOver = true, completedAt = now(), statistics = stats)
        }
        // Otherwise the next round starts with empty dice, no holds and zero rolls.
        return state.copy(
            scores = scores,
            dice = List(5) { null },
            held = List(5) { false },
            rollsUsed = 0,
            round = state.round + 1,
        )
    }

    fun previews(state: DiceState): Map<DiceCategory, Int> {
        val dice = state.dice.filterNotNull()
        if (state.rollsUsed < 1 || state.gameOver || dice.size != 5) return emptyMap()
        return DiceCategory.entries.filter { state.scores[it] == null }.associateWith { calculateCategory(it, dice) }
    }

    fun totals(scores: Map<DiceCategory, Int?>): DiceTotals {
        // Unscored categories count as 0.
        val upper = DiceCategory.entries.take(6).sumOf { scores[it] ?: 0 }
        val lower = DiceCategory.entries.drop(6).sumOf { scores[it] ?: 0 }
        // Upper section bonus
        val bonus = if (upper >= 63) 35 else 0
        // For example, upper 63 and lower 100 give a total of 63 + 35 + 100 = 198.
        return DiceTotals(upper, bonus, lower, upper + bonus + lower)
    }

    fun calculateCategory(category: DiceCategory, dice: List<Int>): Int {
        // Throws IllegalArgumentException unless exactly five values in 1..6 are given.
        require(dice.size == 5 && dice.all { it in 1..6 })
        val counts = dice.groupingBy { it }.eachCount()
        val sum = dice.sum()
        return when (category) {
            DiceCategory.ONES -> dice.count { it == 1 }
            DiceCategory.TWOS -> dice.count { it == 2 } * 2
            DiceCategory.THREES -> dice.count { it == 3 } * 3
            DiceCategory.FOURS -> dice.count { it == 4 } * 4
            DiceCategory.FIVES -> dice.count { it == 5 } * 5
            DiceCategory.SIXES -> dice.count { it == 6 } * 6
            DiceCategory.THREE_KIND -> if (counts.values.any { it >= 3 }) sum else 0
            DiceCategory.FOUR_KIND -> if (counts.values.any { it >= 4 }) sum else 0
            // The sorted counts must equal exactly [2, 3], so five of a kind (counts [5]) scores 0
            // here. Dice 2,2,3,3,3 score 25.
            DiceCategory.FULL_HOUSE -> if (counts.values.sorted() == listOf(2, 3)) 25 else 0
            // Comparing sets ignores a duplicate or extra die, so both 1,2,3,4,6 and 1,2,3,4,4
            // score 30.
            DiceCategory.SMALL_STRAIGHT -> if (listOf(setOf(1, 2, 3, 4), setOf(2, 3, 4, 5), setOf(3, 4, 5, 6)).any { dice.toSet().containsAll(it) }) 30 else 0
            DiceCategory.LARGE_STRAIGHT -> if (dice.toSet() == setOf(1, 2, 3, 4, 5) || dice.toSet() == setOf(2, 3, 4, 5, 6)) 40 else 0
            DiceCategory.KNIFFEL -> if (counts.values.any { it >= 5 }) 50 else 0
            DiceCategory.CHANCE -> sum
        }
    }
}
