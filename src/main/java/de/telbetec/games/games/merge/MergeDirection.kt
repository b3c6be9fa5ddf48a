/*
 * The four directions in which a move slides the board's tiles.
 */
package de.telbetec.games.games.merge

enum class MergeDirection { UP, DOWN, LEFT, RIGHT }
