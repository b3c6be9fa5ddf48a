package de.telbetec.games.games.maumau

/** A player (human or bot) with a private hand. */
data class MauMauPlayer(
  val name: String,
  val human: Boolean,
  val hand: List<MauMauCard>,
)
