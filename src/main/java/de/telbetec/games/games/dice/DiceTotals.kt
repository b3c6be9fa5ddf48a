/*
 * Groups upper, bonus, lower and overall score sums as one value.
 */
package de.telbetec.games.games.dice

data class DiceTotals(
    val upper: Int,
    val bonus: Int,
    val lower: Int,
    val total: Int,
)
