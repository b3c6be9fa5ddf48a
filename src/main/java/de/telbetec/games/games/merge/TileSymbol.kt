/*
 * Pairs a text label with an integer drawable value for tiles.
 */
package de.telbetec.games.games.merge

internal data class TileSymbol(val label: String, val drawable: Int)
