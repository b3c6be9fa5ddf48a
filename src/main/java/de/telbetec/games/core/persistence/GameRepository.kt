/*
 * Maps GameId values to their storageId keys for the DAOs and stamps each saved game and high
 * score with the current wall-clock time.
 */
package de.telbetec.games.core.persistence

import de.telbetec.games.core.model.GameId

class GameRepository(private val database: GameDatabase) {
    suspend fun loadSave(gameId: GameId): GameSaveEntity? = database.gameSaveDao().load(gameId.storageId)

    /**
     * Goes through the DAO's REPLACE insert, and gameId is the table's primary key, so a game
     * keeps one save row that each call overwrites.
     */
    suspend fun save(gameId: GameId, schemaVersion: Int, gameVersion: String, payload: String) =
        database.gameSaveDao().save(
            GameSaveEntity(gameId.storageId, schemaVersion, gameVersion, System.currentTimeMillis(), payload),
        )

    /**
     * Adds a row per call; this method neither compares with nor removes earlier scores.
     */
    suspend fun addHighScore(
        gameId: GameId,
        mode: String,
        score: Long,
        secondaryScore: Long? = null,
        durationMillis: Long? = null,
        moves: Int? = null,
        gameVersion: String,
    ) {
        database.highScoreDao().insert(
            HighScoreEntity(
                gameId = gameId.storageId,
                mode = mode,
                score = score,
                secondaryScore = secondaryScore,
                durationMillis = durationMillis,
                moves = moves,
                achievedAt = System.currentTimeMillis(),
                gameVersion = gameVersion,
            ),
        )
    }
}
