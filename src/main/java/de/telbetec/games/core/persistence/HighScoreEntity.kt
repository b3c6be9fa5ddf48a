package de.telbetec.games.core.persistence

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Ein Eintrag der Bestenliste. Die Kategorie ist `gameId` + `mode`.
 *
 * [score] ist immer **höher ist besser**. [achievedAt] entscheidet bei Gleichstand –
 * also darüber, wer einen Highscore zuerst erreicht hat.
 */
@Entity(tableName = "high_scores")
data class HighScoreEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val gameId: String,
    val mode: String,
    val score: Long,
    val secondaryScore: Long? = null,
    val durationMillis: Long? = null,
    val moves: Int? = null,
    val achievedAt: Long,
    val gameVersion: String,
)
