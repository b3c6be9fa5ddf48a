/*
 * Room database for game saves and high scores, shared as one lazily built instance.
 */
package de.telbetec.games.core.persistence

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** Lokaler App-Speicher. */
@Database(entities = [GameSaveEntity::class, HighScoreEntity::class], version = 1, exportSchema = true)
abstract class GameDatabase : RoomDatabase() {
    abstract fun gameSaveDao(): GameSaveDao
    abstract fun highScoreDao(): HighScoreDao

    companion object {
        @Volatile private var instance: GameDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once built, and the recheck
         * inside synchronized keeps racing threads from building two databases; applicationContext
         * avoids retaining an activity.
         */
        fun get(context: Context): GameDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    GameDatabase::class.java,
                    "schnueddel-games.db",
                ).build().also { instance = it }
            }
    }
}
