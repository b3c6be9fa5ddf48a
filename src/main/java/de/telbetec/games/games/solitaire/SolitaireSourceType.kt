/*
 * The areas a SolitaireSelection can name as its source.
 */
package de.telbetec.games.games.solitaire

enum class SolitaireSourceType { WASTE, TABLEAU, FOUNDATION }
