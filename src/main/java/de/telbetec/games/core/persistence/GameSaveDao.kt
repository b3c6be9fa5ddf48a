/*
 * Room access to game saves keyed by storage id; save replaces any row with the same gameId.
 */
package de.telbetec.games.core.persistence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao interface GameSaveDao {
    @Query("DELETE FROM game_saves WHERE gameId = :gameId") suspend fun delete(gameId: String)
    /**
     * Returns null when the game has no save.
     */
    @Query("SELECT * FROM game_saves WHERE gameId = :gameId") suspend fun load(gameId: String): GameSaveEntity?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun save(entity: GameSaveEntity)
}
