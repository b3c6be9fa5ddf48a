/*
 * Immutable snapshot of a five-dice game: dice, hold flags, rolls, round, category scores, timing
 * and statistics.
 */
package de.telbetec.games.games.dice

data class DiceState(
    val dice: List<Int?> = List(5) { null },
    val held: List<Boolean> = List(5) { false },
    val rollsUsed: Int = 0,
    val round: Int = 1,
    val scores: Map<DiceCategory, Int?> = DiceCategory.entries.associateWith { null },
    val gameOver: Boolean = false,
    val startedAt: Long = System.currentTimeMillis(),
    val completedAt: Long? = null,
    val statistics: DiceStatistics = DiceStatistics(),
) {
    // Assumes three rolls per turn and never goes negative, so rollsUsed 4 gives 0.
    val rollsLeft: Int get() = (3 - rollsUsed).coerceAtLeast(0)
}
