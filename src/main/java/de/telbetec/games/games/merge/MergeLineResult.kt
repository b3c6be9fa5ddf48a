/*
 * One collapsed line, in traversal order, plus the points its merges earned.
 */
package de.telbetec.games.games.merge

data class MergeLineResult(val values: List<Int>, val gainedScore: Int)
