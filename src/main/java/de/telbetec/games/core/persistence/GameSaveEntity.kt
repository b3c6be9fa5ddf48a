package de.telbetec.games.core.persistence

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Ein gespeicherter Spielstand. */
@Entity(tableName = "game_saves")
data class GameSaveEntity(
    @PrimaryKey val gameId: String,
    val schemaVersion: Int,
    val gameVersion: String,
    val savedAt: Long,
    val payload: String,
)
