/*
 * Converts DiceState to and from a JSON string with org.json. encode writes every field and stores
 * unset dice, scores and completedAt as JSON null. decode rebuilds the state and returns null if a
 * required field is missing or has the wrong type. Absent gameOver, startedAt and statistics fall
 * back to defaults, so partial payloads still load.
 */
package de.telbetec.games.games.dice

import org.json.JSONArray
import org.json.JSONObject

object DiceStateCodec {
    const val GAME_VERSION = "0.1.0"
    const val SCHEMA_VERSION = 1

    fun encode(state: DiceState): String {
        val scores = JSONObject()
        // Iterates all categories rather than the map, so every category key is written even when
        // the map lacks it.
        DiceCategory.entries.forEach { category ->
            scores.put(category.name, state.scores[category] ?: JSONObject.NULL)
        }
        return JSONObject()
            .put("dice", JSONArray(state.dice))
            .put("held", JSONArray(state.held))
            .put("rollsUsed", state.rollsUsed)
            .put("round", state.round)
            .put("scores", scores)
            .put("gameOver", state.gameOver)
            .put("startedAt", state.startedAt)
            .put("completedAt", state.completedAt ?: JSONObject.NULL)
            .put(
                "statistics",
                JSONObject()
                    .put("games", state.statistics.games)
                    .put("totalScore", state.statistics.totalScore)
                    .put("bestScore", state.statistics.bestScore)
                    .put("kniffels", state.statistics.kniffels),
            )
            .toString()
    }

    // Returns null when the payload is malformed or incomplete.
    fun decode(payload: String): DiceState? = runCatching {
        // Any JSONException from parsing or from the get calls below is caught by runCatching and
        // becomes null.
        val json = JSONObject(payload)
        val dice = json.getJSONArray("dice")
        val held = json.getJSONArray("held")
        val scores = json.getJSONObject("scores")
        // A missing statistics object becomes empty, so each optInt below yields 0.
        val statistics = json.optJSONObject("statistics") ?: JSONObject()
        // Reads exactly five dice and hold entries, so a shorter array throws and extra entries
        // are ignored. Missing category keys decode as null because isNull is true for absent
        // keys.
        DiceState(
            dice = (0 until 5).map { index ->
                if (dice.isNull(index)) null else dice.getInt(index)
            },
            held = (0 until 5).map { held.getBoolean(it) },
            rollsUsed = json.getInt("rollsUsed"),
            round = json.getInt("round"),
            scores = DiceCategory.entries.associateWith { category ->
                if (scores.isNull(category.name)) null else scores.getInt(category.name)
            },
            gameOver = json.optBoolean("gameOver", false),
            startedAt = json.optLong("startedAt", System.currentTimeMillis()),
            completedAt = if (json.isNull("completedAt")) null else json.getLong("completedAt"),
            statistics = DiceStatistics(
                games = statistics.optInt("games"),
                totalScore = statistics.optInt("totalScore"),
                bestScore = statistics.optInt("bestScore"),
                kniffels = statistics.optInt("kniffels"),
            ),
        )
    }.getOrNull()
}
