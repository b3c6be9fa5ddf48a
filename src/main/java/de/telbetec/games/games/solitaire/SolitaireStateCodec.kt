/*
 * Converts a SolitaireState to a JSON string and back using org.json. encode writes every field
 * and turns each card list into an array of card objects through the private List extension.
 * decode reads those arrays back through the matching JSONArray extension, fills absent scalar
 * fields with defaults, and then checks the pile layout. Inside decode's runCatching, any parse
 * error, unknown enum name, missing required key or failed check yields null instead of an
 * exception.
 */
package de.telbetec.games.games.solitaire

import org.json.JSONArray
import org.json.JSONObject

object SolitaireStateCodec {
    const val GAME_VERSION = "0.1.0"
    const val SCHEMA_VERSION = 1

    fun encode(state: SolitaireState): String = JSONObject()
        .put("stock", state.stock.cards())
        .put("waste", state.waste.cards())
        .put("foundations", JSONObject().apply {
            // Every suit gets a key even when the map lacks it, written as an empty array, so
            // decode can read all four.
            SolitaireSuit.entries.forEach { put(it.name, state.foundations[it].orEmpty().cards()) }
        })
        .put("tableau", JSONArray().apply { state.tableau.forEach { put(it.cards()) } })
        .put("drawMode", state.drawMode)
        .put("usedJoker", state.usedJoker)
        .put("moves", state.moves)
        .put("points", state.points)
        .put("seconds", state.seconds)
        .put("paused", state.paused)
        .put("gameOver", state.gameOver)
        .put("startedAt", state.startedAt)
        .toString()

    fun decode(payload: String): SolitaireState? = runCatching {
        val json = JSONObject(payload)
        val state = SolitaireState(
            stock = json.getJSONArray("stock").cards(),
            waste = json.getJSONArray("waste").cards(),
            foundations = SolitaireSuit.entries.associateWith { json.getJSONObject("foundations").getJSONArray(it.name).cards() },
            tableau = json.getJSONArray("tableau").let { array -> (0 until array.length()).map { array.getJSONArray(it).cards() } },
            drawMode = if (json.optInt("drawMode", 1) == 3) 3 else 1,
            usedJoker = json.optBoolean("usedJoker", false),
            moves = json.optInt("moves", 0),
            points = json.optInt("points", 0),
            seconds = json.optInt("seconds", 0),
            paused = json.optBoolean("paused", false),
            gameOver = json.optBoolean("gameOver", false),
            startedAt = json.optLong("startedAt", System.currentTimeMillis())
        )
        // Jokers are left out of the waste, tableau and foundation counts, while the stock is
        // counted in full; for example, 24 stock cards plus 28 tableau cards gives 52.
        val oneDeckCount = state.stock.size + state.waste.count { !it.joker } +
            state.tableau.sumOf { pile -> pile.count { !it.joker } } +
            state.foundations.values.sumOf { cards -> cards.count { !it.joker } }
        // A valid game has seven tableau piles and exactly one full deck of non-joker cards
        require(state.tableau.size == 7 && oneDeckCount == 52)
        state
    }.getOrNull()

    private fun List<SolitaireCard>.cards(): JSONArray = JSONArray().apply {
        this@cards.forEach { card ->
            put(JSONObject()
                .put("suit", card.suit?.name ?: JSONObject.NULL)
                .put("rank", card.rank?.name ?: JSONObject.NULL)
                .put("faceUp", card.faceUp)
                .put("style", card.style.name)
                .put("joker", card.joker))
        }
    }

    /**
     * A null suit or rank in the JSON becomes null; an absent faceUp or joker becomes false, and
     * an absent style becomes OK.
     */
    private fun JSONArray.cards(): List<SolitaireCard> = (0 until length()).map { index ->
        val json = getJSONObject(index)
        SolitaireCard(
            suit = if (json.isNull("suit")) null else SolitaireSuit.valueOf(json.getString("suit")),
            rank = if (json.isNull("rank")) null else SolitaireRank.valueOf(json.getString("rank")),
            faceUp = json.optBoolean("faceUp", false),
            style = SolitaireCardStyle.valueOf(json.optString("style", "OK")),
            joker = json.optBoolean("joker", false)
        )
    }
}
