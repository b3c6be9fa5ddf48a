/*
 * Running totals over games; the average uses integer division and is 0 when games is 0.
 */
package de.telbetec.games.games.dice

data class DiceStatistics(
    val games: Int = 0,
    val totalScore: Int = 0,
    val bestScore: Int = 0,
    val kniffels: Int = 0,
) {
    val averageScore: Int get() = if (games == 0) 0 else totalScore / games
}
