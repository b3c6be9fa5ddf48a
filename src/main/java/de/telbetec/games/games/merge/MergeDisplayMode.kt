/*
 * The two ways tile values can be shown; MergeState defaults to SYMBOLS.
 */
package de.telbetec.games.games.merge

enum class MergeDisplayMode { SYMBOLS, NUMBERS }
