package de.telbetec.games.core.persistence

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class GameDatabase_Impl : GameDatabase() {
  private val _gameSaveDao: Lazy<GameSaveDao> = lazy {
    GameSaveDao_Impl(this)
  }

  private val _highScoreDao: Lazy<HighScoreDao> = lazy {
    HighScoreDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "8f0c926bd10cc558393bb4828594acc8", "071265dfeb5adc9d05dd57b4d9af68f0") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `game_saves` (`gameId` TEXT NOT NULL, `schemaVersion` INTEGER NOT NULL, `gameVersion` TEXT NOT NULL, `savedAt` INTEGER NOT NULL, `payload` TEXT NOT NULL, PRIMARY KEY(`gameId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `high_scores` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gameId` TEXT NOT NULL, `mode` TEXT NOT NULL, `score` INTEGER NOT NULL, `secondaryScore` INTEGER, `durationMillis` INTEGER, `moves` INTEGER, `achievedAt` INTEGER NOT NULL, `gameVersion` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_high_scores_gameId_mode_score` ON `high_scores` (`gameId`, `mode`, `score`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8f0c926bd10cc558393bb4828594acc8')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `game_saves`")
        connection.execSQL("DROP TABLE IF EXISTS `high_scores`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsGameSaves: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGameSaves.put("gameId", TableInfo.Column("gameId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGameSaves.put("schemaVersion", TableInfo.Column("schemaVersion", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameSaves.put("gameVersion", TableInfo.Column("gameVersion", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGameSaves.put("savedAt", TableInfo.Column("savedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGameSaves.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGameSaves: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGameSaves: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGameSaves: TableInfo = TableInfo("game_saves", _columnsGameSaves,
            _foreignKeysGameSaves, _indicesGameSaves)
        val _existingGameSaves: TableInfo = read(connection, "game_saves")
        if (!_infoGameSaves.equals(_existingGameSaves)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |game_saves(de.telbetec.games.core.persistence.GameSaveEntity).
              | Expected:
              |$_infoGameSaves
              | Found:
              |$_existingGameSaves
              """.trimMargin())
        }
        val _columnsHighScores: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHighScores.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHighScores.put("gameId", TableInfo.Column("gameId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHighScores.put("mode", TableInfo.Column("mode", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHighScores.put("score", TableInfo.Column("score", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHighScores.put("secondaryScore", TableInfo.Column("secondaryScore", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHighScores.put("durationMillis", TableInfo.Column("durationMillis", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHighScores.put("moves", TableInfo.Column("moves", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHighScores.put("achievedAt", TableInfo.Column("achievedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHighScores.put("gameVersion", TableInfo.Column("gameVersion", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHighScores: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHighScores: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesHighScores.add(TableInfo.Index("index_high_scores_gameId_mode_score", false,
            listOf("gameId", "mode", "score"), listOf("ASC", "ASC", "ASC")))
        val _infoHighScores: TableInfo = TableInfo("high_scores", _columnsHighScores,
            _foreignKeysHighScores, _indicesHighScores)
        val _existingHighScores: TableInfo = read(connection, "high_scores")
        if (!_infoHighScores.equals(_existingHighScores)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |high_scores(de.telbetec.games.core.persistence.HighScoreEntity).
              | Expected:
              |$_infoHighScores
              | Found:
              |$_existingHighScores
              """.trimMargin())
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "game_saves", "high_scores")
  }

  public override fun clearAllTables() {
    super.performClear(false, "game_saves", "high_scores")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(GameSaveDao::class, GameSaveDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(HighScoreDao::class, HighScoreDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun gameSaveDao(): GameSaveDao = _gameSaveDao.value

  public override fun highScoreDao(): HighScoreDao = _highScoreDao.value
}
