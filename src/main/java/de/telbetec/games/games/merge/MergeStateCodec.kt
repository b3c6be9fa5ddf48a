/*
 * Turns a MergeState into a JSON string and back with org.json. decode returns null instead of
 * throwing when the payload can't be parsed or breaks MergeState's checks.
 */
package de.telbetec.games.games.merge

import org.json.JSONArray
import org.json.JSONObject

object MergeStateCodec {
    const val SCHEMA_VERSION = 1
    const val GAME_VERSION = "0.1.0"

    fun encode(state: MergeState): String = JSONObject()
        .put("grid", JSONArray(state.grid))
        .put("score", state.score)
        .put("best", state.best)
        .put("won", state.won)
        .put("keepPlaying", state.keepPlaying)
        .put("gameOver", state.gameOver)
        .put("displayMode", state.displayMode.name.lowercase())
        .toString()

    /**
     * grid is required. Missing numbers and flags take defaults, negative scores are clamped to 0,
     * and any display value other than "numbers" becomes SYMBOLS.
     */
    fun decode(payload: String): MergeState? = runCatching {
        val json = JSONObject(payload)
        val array = json.getJSONArray("grid")
        // A grid of the wrong length, or with a cell that is not a power of two, fails in
        // MergeState's init, and runCatching turns that into null.
        val grid = List(array.length()) { index -> array.getInt(index) }
        MergeState(
            grid = grid,
            score = json.optInt("score", 0).coerceAtLeast(0),
            best = json.optInt("best", 0).coerceAtLeast(0),
            won = json.optBoolean("won", false),
            keepPlaying = json.optBoolean("keepPlaying", false),
            gameOver = json.optBoolean("gameOver", false),
            displayMode = if (json.optString("displayMode") == "numbers") {
                MergeDisplayMode.NUMBERS
            } else {
                MergeDisplayMode.SYMBOLS
            },
        )
    }.getOrNull()
}
