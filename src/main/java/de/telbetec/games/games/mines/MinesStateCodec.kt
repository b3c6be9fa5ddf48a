/*
 * Converts a MinesState to a JSON string and back. encode writes the scalar fields, then each cell
 * as a four-element array in list order. decode reads the same layout and rebuilds the cells
 * before constructing the state, so the MinesState init checks run on the decoded result. decode
 * returns null instead of throwing.
 */
package de.telbetec.games.games.mines

import org.json.JSONArray
import org.json.JSONObject

object MinesStateCodec {
    const val SCHEMA_VERSION = 1
    const val GAME_VERSION = "0.1.0"
    
    fun encode(state: MinesState): String {
        val cellsArray = JSONArray()
        for (cell in state.cells) {
            // The positional order mine, adjacent, open, flagged must match indices 0 to 3 as read
            // in decode.
            cellsArray.put(JSONArray()
                .put(cell.mine)
                .put(cell.adjacent)
                .put(cell.open)
                .put(cell.flagged)
            )
        }
        
        val json = JSONObject()
            .put("rows", state.rows)
            .put("columns", state.columns)
            .put("mineCount", state.mineCount)
            .put("targetCells", state.targetCells)
            .put("difficulty", state.difficulty.name)
            .put("revealed", state.revealed)
            .put("flags", state.flags)
            .put("started", state.started)
            .put("paused", state.paused)
            .put("seconds", state.seconds)
            .put("outcome", state.outcome.name)
            .put("cells", cellsArray)
        
        return json.toString()
    }
    
    fun decode(payload: String): MinesState? {
        // A missing required key, a wrong type, an unknown enum name or a failed MinesState
        // require is caught here and becomes null.
        return runCatching {
            val json = JSONObject(payload)
            val cellsArray = json.getJSONArray("cells")
            val cells = mutableListOf<MinesCell>()
            
            for (i in 0 until cellsArray.length()) {
                val cellData = cellsArray.getJSONArray(i)
                cells.add(MinesCell(
                    mine = cellData.getBoolean(0),
                    adjacent = cellData.getInt(1),
                    open = cellData.getBoolean(2),
                    flagged = cellData.getBoolean(3)
                ))
            }
            
            MinesState(
                rows = json.getInt("rows"),
                columns = json.getInt("columns"),
                mineCount = json.getInt("mineCount"),
                targetCells = json.getInt("targetCells"),
                difficulty = MinesDifficulty.valueOf(json.optString("difficulty", "EASY")),
                cells = cells,
                revealed = json.optInt("revealed", 0),
                flags = json.optInt("flags", 0),
                started = json.optBoolean("started", false),
                paused = json.optBoolean("paused", false),
                seconds = json.optInt("seconds", 0),
                outcome = MinesOutcome.valueOf(json.optString("outcome", MinesOutcome.PLAYING.name))
            )
        }.getOrNull()
    }
}
