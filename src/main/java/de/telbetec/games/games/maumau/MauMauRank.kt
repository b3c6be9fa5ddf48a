package de.telbetec.games.games.maumau

/**
 * The 32-card deck's ranks. Saved states store these constant names; renaming one breaks restoring
 * them.
 */
enum class MauMauRank(val label: String) {
  SEVEN("7"),
  EIGHT("8"),
  NINE("9"),
  TEN("10"),
  JACK("Bube"),
  QUEEN("Dame"),
  KING("König"),
  ACE("Ass"),
}
