package de.telbetec.games.core.model

/** Kennungen der Spiele; [storageId] wird persistiert. */
enum class GameId(val storageId: String) { SOLITAIRE("solitaire"), MAUMAU("maumau"), MINES("mines"), DICE("dice"), MERGE("merge") }
