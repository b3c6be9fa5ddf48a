/*
 * Lists the four card suits, each with a display symbol, a label and a red flag.
 */
package de.telbetec.games.games.maumau

enum class MauMauSuit(val symbol: String, val label: String, val red: Boolean) {
  HEARTS("♥", "Herz", true),
  DIAMONDS("♦", "Karo", true),
  CLUBS("♣", "Kreuz", false),
  SPADES("♠", "Pik", false),
}
