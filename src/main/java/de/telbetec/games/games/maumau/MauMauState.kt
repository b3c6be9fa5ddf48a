/*
 * Holds one immutable snapshot of the table: hands, stock, discard pile, turn order, pending draw
 * penalties and the log.
 */
package de.telbetec.games.games.maumau

/** The whole table. */
data class MauMauState(
  val players: List<MauMauPlayer>,
  val stock: List<MauMauCard>,
  val discard: List<MauMauCard>,
  val currentSuit: MauMauSuit,
  val chosenSuit: MauMauSuit? = null,
  val currentPlayer: Int = 0,
  val direction: Int = 1,
  val drawStack: Int = 0,
  val turnLog: List<String> = emptyList(),
  val winner: Int? = null,
  val drewThisTurn: Boolean = false,
  val mustPlayAfterPenalty: Boolean = false,
  val opponents: Int = 1,
  val difficulty: MauMauDifficulty = MauMauDifficulty.NORMAL,
  val moves: Int = 0,
  val startedAt: Long = System.currentTimeMillis(),
) {
  /**
   * Throws on an empty discard pile, which is why the codec rejects such states when decoding.
   */
  val topCard: MauMauCard get() = discard.last()
  val humanTurn get() = winner == null && currentPlayer == 0
}
