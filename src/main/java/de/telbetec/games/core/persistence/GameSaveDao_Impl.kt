/*
 * Implements GameSaveDao on a RoomDatabase, keeping one row per gameId in game_saves. save writes
 * through an insert adapter built once in init, and its SQL replaces any existing row with the
 * same key. load and delete prepare their statement on each call and close it in finally. Every
 * operation goes through performSuspending: reads ask for a read-only connection, and writes ask
 * for a writable one inside a transaction.
 */
package de.telbetec.games.core.persistence

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("ktlint:standard:property-naming", "UNCHECKED_CAST")
public class GameSaveDao_Impl(
    __db: RoomDatabase,
) : GameSaveDao {
    private val db: RoomDatabase

    /**
     * Holds the INSERT SQL and the binding of the five entity fields; it is created once in init
     * and reused by every save call.
     */
    private val insertAdapterOfGameSaveEntity: EntityInsertAdapter<GameSaveEntity>

    init {
        this.db = __db
        this.insertAdapterOfGameSaveEntity =
            object : EntityInsertAdapter<GameSaveEntity>() {
                // OR REPLACE makes save an upsert: saving gameId "chess" again removes the earlier
                // "chess" row and inserts the new one, so each game keeps at most one save.
                protected override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `game_saves` (`gameId`,`schemaVersion`,`gameVersion`,`savedAt`,`payload`) VALUES (?,?,?,?,?)"

                // Placeholders are 1-based and must follow the column order in createQuery;
                // schemaVersion is widened to Long for the integer binding.
                protected override fun bind(
                    statement: SQLiteStatement,
                    entity: GameSaveEntity,
                ) {
                    statement.bindText(1, entity.gameId)
                    statement.bindLong(2, entity.schemaVersion.toLong())
                    statement.bindText(3, entity.gameVersion)
                    statement.bindLong(4, entity.savedAt)
                    statement.bindText(5, entity.payload)
                }
            }
    }

    public override suspend fun save(entity: GameSaveEntity) {
        // The flags false, true ask for a writable connection inside a transaction, so the replace
        // is applied as one unit.
        performSuspending(db, false, true) { _connection ->
            insertAdapterOfGameSaveEntity.insert(_connection, entity)
        }
    }

    public override suspend fun load(gameId: String): GameSaveEntity? {
        val _sql: String = "SELECT * FROM game_saves WHERE gameId = ? LIMIT 1"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, gameId)
                // Columns are found by name because SELECT * fixes no order; a missing column
                // throws here before any row is read.
                val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
                val _columnIndexOfSchemaVersion: Int = getColumnIndexOrThrow(_stmt, "schemaVersion")
                val _columnIndexOfGameVersion: Int = getColumnIndexOrThrow(_stmt, "gameVersion")
                val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "savedAt")
                val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
                val _result: GameSaveEntity?
                if (_stmt.step()) {
                    val _tmpGameId: String
                    _tmpGameId = _stmt.getText(_columnIndexOfGameId)
                    val _tmpSchemaVersion: Int
                    // The stored 64-bit value is narrowed to Int, keeping only its low 32 bits.
                    _tmpSchemaVersion = _stmt.getLong(_columnIndexOfSchemaVersion).toInt()
                    val _tmpGameVersion: String
                    _tmpGameVersion = _stmt.getText(_columnIndexOfGameVersion)
                    val _tmpSavedAt: Long
                    _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
                    val _tmpPayload: String
                    _tmpPayload = _stmt.getText(_columnIndexOfPayload)
                    _result =
                        GameSaveEntity(
                            gameId = _tmpGameId,
                            schemaVersion = _tmpSchemaVersion,
                            gameVersion = _tmpGameVersion,
                            savedAt = _tmpSavedAt,
                            payload = _tmpPayload,
                        )
                } else {
                    _result = null
                }
                _result
            } finally {
                // Closing in finally releases the prepared statement even when a read or the
                // entity constructor throws.
                _stmt.close()
            }
        }
    }

    public override suspend fun delete(gameId: String) {
        val _sql: String = "DELETE FROM game_saves WHERE gameId = ?"
        return performSuspending(db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, gameId)
                // One step runs the delete; an unknown gameId removes nothing and raises no error.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Empty because every column binds directly as text or integer.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
