/*
 * Converts a MauMauState to a JSON string and back, writing each card as its suit and rank enum
 * names. encode writes every field, and decode rebuilds the state from them. decode clamps indices
 * and counters into valid ranges, fills defaults for optional fields, and returns null if anything
 * fails to parse or check. The two private cards overloads serve the two directions.
 */
package de.telbetec.games.games.maumau

import org.json.JSONArray
import org.json.JSONObject

object MauMauStateCodec {
  const val SCHEMA_VERSION = 1
  const val GAME_VERSION = "0.1.0"

  fun encode(state: MauMauState): String {
    val players = JSONArray()
    state.players.forEach { player ->
      players.put(
        JSONObject()
          .put("name", player.name)
          .put("human", player.human)
          .put("hand", cards(player.hand)),
      )
    }
    // Null Kotlin fields are written as JSONObject.NULL, so the key stays present and decode's
    // isNull check reads it back as null.
    return JSONObject()
      .put("players", players)
      .put("stock", cards(state.stock))
      .put("discard", cards(state.discard))
      .put("currentSuit", state.currentSuit.name)
      .put("chosenSuit", state.chosenSuit?.name ?: JSONObject.NULL)
      .put("currentPlayer", state.currentPlayer)
      .put("direction", state.direction)
      .put("drawStack", state.drawStack)
      .put("turnLog", JSONArray(state.turnLog))
      .put("winner", state.winner ?: JSONObject.NULL)
      .put("drewThisTurn", state.drewThisTurn)
      .put("mustPlayAfterPenalty", state.mustPlayAfterPenalty)
      .put("opponents", state.opponents)
      .put("difficulty", state.difficulty.name)
      .put("moves", state.moves)
      .put("startedAt", state.startedAt)
      .toString()
  }

  /**
   * Any exception inside is caught and turned into null, whether from a missing key, an unknown
   * enum name or the require below.
   */
  fun decode(payload: String): MauMauState? = runCatching {
    val root = JSONObject(payload)
    val players = root.getJSONArray("players").let { array ->
      List(array.length()) { index ->
        val player = array.getJSONObject(index)
        MauMauPlayer(player.getString("name"), player.getBoolean("human"), cards(player.getJSONArray("hand")))
      }
    }
    val discard = cards(root.getJSONArray("discard"))
    // Rejects tables with fewer than two or more than four players, or with an empty discard pile,
    // since topCard would otherwise throw.
    require(players.size in 2..4 && discard.isNotEmpty())
    // currentPlayer and winner are clamped to valid seat indices, so a stored 7 with three players
    // becomes 2. Any negative direction becomes -1, and every other value becomes 1.
    MauMauState(
      players = players,
      stock = cards(root.getJSONArray("stock")),
      discard = discard,
      currentSuit = MauMauSuit.valueOf(root.getString("currentSuit")),
      chosenSuit = if (root.isNull("chosenSuit")) null else MauMauSuit.valueOf(root.getString("chosenSuit")),
      currentPlayer = root.getInt("currentPlayer").coerceIn(players.indices),
      direction = if (root.optInt("direction", 1) < 0) -1 else 1,
      drawStack = root.optInt("drawStack", 0).coerceAtLeast(0),
      turnLog = root.optJSONArray("turnLog")?.let { array -> List(array.length()) { index -> array.getString(index) } }.orEmpty(),
      winner = if (root.isNull("winner")) null else root.getInt("winner").coerceIn(players.indices),
      drewThisTurn = root.optBoolean("drewThisTurn", false),
      mustPlayAfterPenalty = root.optBoolean("mustPlayAfterPenalty", false),
      opponents = root.optInt("opponents", players.size - 1).coerceIn(1, 3),
      difficulty = MauMauDifficulty.valueOf(root.optString("difficulty", MauMauDifficulty.NORMAL.name)),
      moves = root.optInt("moves", 0),
      startedAt = root.optLong("startedAt", System.currentTimeMillis()),
    )
  }.getOrNull()

  private fun cards(cards: List<MauMauCard>): JSONArray =
    JSONArray().also { array ->
      cards.forEach { card -> array.put(JSONObject().put("suit", card.suit.name).put("rank", card.rank.name)) }
    }

  /**
   * Fails on any entry that lacks suit or rank or names an unknown constant, and decode turns that
   * failure into null.
   */
  private fun cards(array: JSONArray): List<MauMauCard> =
    List(array.length()) { index ->
      val item = array.getJSONObject(index)
      MauMauCard(MauMauSuit.valueOf(item.getString("suit")), MauMauRank.valueOf(item.getString("rank")))
    }
}
