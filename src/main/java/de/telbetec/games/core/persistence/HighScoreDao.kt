/*
 * Declares the leaderboard queries on high_scores, each one filtered by the gameId and mode pair,
 * which together form a category; HighScoreDao_Impl implements them.
 */
package de.telbetec.games.core.persistence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface HighScoreDao {
    @Insert
    suspend fun insert(entity: HighScoreEntity)

    /** Bestliste einer Kategorie: höchste Werte zuerst, bei Gleichstand zählt die frühere Erreichung. */
    @Query(
        "SELECT * FROM high_scores " +
            "WHERE gameId = :gameId AND mode = :mode " +
            "ORDER BY score DESC, achievedAt ASC LIMIT :limit",
    )
    suspend fun topScores(
        gameId: String,
        mode: String,
        limit: Int = 10,
    ): List<HighScoreEntity>

    /**
     * Returns null for a category with no rows, because MAX over no rows is NULL.
     */
    @Query("SELECT MAX(score) FROM high_scores WHERE gameId = :gameId AND mode = :mode")
    suspend fun bestScore(
        gameId: String,
        mode: String,
    ): Long?
}
