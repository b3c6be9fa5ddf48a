/*
 * Implements HighScoreDao over high_scores. insert adds one leaderboard row, topScores reads a
 * ranked slice of one gameId/mode category, and bestScore reads that category's maximum score. The
 * insert adapter is built once in init and reused. The two queries prepare their statement on each
 * call, bind arguments in placeholder order and close the statement in finally. Reads run on
 * read-only connections through performSuspending, and the insert runs on a writable one inside a
 * transaction.
 */
package de.telbetec.games.core.persistence

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("ktlint:standard:property-naming", "UNCHECKED_CAST")
public class HighScoreDao_Impl(
    __db: RoomDatabase,
) : HighScoreDao {
    private val db: RoomDatabase

    private val insertAdapterOfHighScoreEntity: EntityInsertAdapter<HighScoreEntity>

    init {
        this.db = __db
        this.insertAdapterOfHighScoreEntity =
            object : EntityInsertAdapter<HighScoreEntity>() {
                // nullif(?, 0) turns an unset id into NULL so that SQLite assigns the next key. id
                // 0 inserts with a new id, and id 42 inserts as 42; if 42 already exists, OR ABORT
                // fails with a constraint error instead of replacing the row.
                protected override fun createQuery(): String =
                    "INSERT OR ABORT INTO `high_scores` (`id`,`gameId`,`mode`,`score`,`secondaryScore`,`durationMillis`,`moves`,`achievedAt`,`gameVersion`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

                protected override fun bind(
                    statement: SQLiteStatement,
                    entity: HighScoreEntity,
                ) {
                    statement.bindLong(1, entity.id)
                    statement.bindText(2, entity.gameId)
                    statement.bindText(3, entity.mode)
                    statement.bindLong(4, entity.score)
                    // Nullable fields are bound as SQL NULL, so topScores can read them back as
                    // null through isNull.
                    val _tmpSecondaryScore: Long? = entity.secondaryScore
                    if (_tmpSecondaryScore == null) {
                        statement.bindNull(5)
                    } else {
                        statement.bindLong(5, _tmpSecondaryScore)
                    }
                    val _tmpDurationMillis: Long? = entity.durationMillis
                    if (_tmpDurationMillis == null) {
                        statement.bindNull(6)
                    } else {
                        statement.bindLong(6, _tmpDurationMillis)
                    }
                    val _tmpMoves: Int? = entity.moves
                    if (_tmpMoves == null) {
                        statement.bindNull(7)
                    } else {
                        // moves is widened to Long for the 64-bit integer binding.
                        statement.bindLong(7, _tmpMoves.toLong())
                    }
                    statement.bindLong(8, entity.achievedAt)
                    statement.bindText(9, entity.gameVersion)
                }
            }
    }

    /**
     * Runs in a writable transaction; with the default id 0, every call adds a fresh row.
     */
    public override suspend fun insert(entity: HighScoreEntity) {
        performSuspending(db, false, true) { _connection ->
            insertAdapterOfHighScoreEntity.insert(_connection, entity)
        }
    }

    public override suspend fun topScores(
        gameId: String,
        mode: String,
        limit: Int,
    ): List<HighScoreEntity> {
        // Ranks by score descending, then by earlier achievedAt: rows (100, t=20), (100, t=10) and
        // (90, t=5) come back as t=10, then t=20, then the 90.
        val _sql: String =
            "SELECT * FROM high_scores WHERE gameId = ? AND mode = ? ORDER BY score DESC, achievedAt ASC LIMIT ?"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, gameId)
                _argIndex = 2
                _stmt.bindText(_argIndex, mode)
                _argIndex = 3
                // LIMIT is bound as a parameter; a limit of 0 yields an empty list, and SQLite
                // treats a negative limit as no limit.
                _stmt.bindLong(_argIndex, limit.toLong())
                // Columns are looked up by name because SELECT * fixes no order; a missing column
                // throws before any row is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
                val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
                val _columnIndexOfScore: Int = getColumnIndexOrThrow(_stmt, "score")
                val _columnIndexOfSecondaryScore: Int = getColumnIndexOrThrow(_stmt, "secondaryScore")
                val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
                val _columnIndexOfMoves: Int = getColumnIndexOrThrow(_stmt, "moves")
                val _columnIndexOfAchievedAt: Int = getColumnIndexOrThrow(_stmt, "achievedAt")
                val _columnIndexOfGameVersion: Int = getColumnIndexOrThrow(_stmt, "gameVersion")
                val _result: MutableList<HighScoreEntity> = mutableListOf()
                // Each step advances one row in ORDER BY order, so the list keeps the ranking;
                // with no matching rows the result is an empty list, not null.
                while (_stmt.step()) {
                    val _item: HighScoreEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpGameId: String
                    _tmpGameId = _stmt.getText(_columnIndexOfGameId)
                    val _tmpMode: String
                    _tmpMode = _stmt.getText(_columnIndexOfMode)
                    val _tmpScore: Long
                    _tmpScore = _stmt.getLong(_columnIndexOfScore)
                    val _tmpSecondaryScore: Long?
                    if (_stmt.isNull(_columnIndexOfSecondaryScore)) {
                        _tmpSecondaryScore = null
                    } else {
                        _tmpSecondaryScore = _stmt.getLong(_columnIndexOfSecondaryScore)
                    }
                    val _tmpDurationMillis: Long?
                    if (_stmt.isNull(_columnIndexOfDurationMillis)) {
                        _tmpDurationMillis = null
                    } else {
                        _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
                    }
                    val _tmpMoves: Int?
                    if (_stmt.isNull(_columnIndexOfMoves)) {
                        _tmpMoves = null
                    } else {
                        // The 64-bit value is narrowed to Int, keeping its low 32 bits.
                        _tmpMoves = _stmt.getLong(_columnIndexOfMoves).toInt()
                    }
                    val _tmpAchievedAt: Long
                    _tmpAchievedAt = _stmt.getLong(_columnIndexOfAchievedAt)
                    val _tmpGameVersion: String
                    _tmpGameVersion = _stmt.getText(_columnIndexOfGameVersion)
                    _item =
                        HighScoreEntity(
                            id = _tmpId,
                            gameId = _tmpGameId,
                            mode = _tmpMode,
                            score = _tmpScore,
                            secondaryScore = _tmpSecondaryScore,
                            durationMillis = _tmpDurationMillis,
                            moves = _tmpMoves,
                            achievedAt = _tmpAchievedAt,
                            gameVersion = _tmpGameVersion,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                // finally closes the statement even when reading a row or building an entity
                // throws.
                _stmt.close()
            }
        }
    }

    public override suspend fun bestScore(
        gameId: String,
        mode: String,
    ): Long? {
        // An aggregate without GROUP BY yields exactly one row; when no scores match, that row
        // holds NULL.
        val _sql: String = "SELECT MAX(score) FROM high_scores WHERE gameId = ? AND mode = ?"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, gameId)
                _argIndex = 2
                _stmt.bindText(_argIndex, mode)
                val _result: Long?
                if (_stmt.step()) {
                    val _tmp: Long?
                    if (_stmt.isNull(0)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(0)
                    }
                    _result = _tmp
                } else {
                    _result = null
                }
                _result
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
