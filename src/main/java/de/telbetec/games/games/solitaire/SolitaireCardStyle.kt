/*
 * The two style values a SolitaireCard carries; it defaults to OK.
 */
package de.telbetec.games.games.solitaire

enum class SolitaireCardStyle { OK, USED }
