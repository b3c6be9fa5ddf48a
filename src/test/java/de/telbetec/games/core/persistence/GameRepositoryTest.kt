/*
 * Exercises GameRepository and the high-score DAO against an in-memory Room database. JUnit makes
 * a new test instance for each test, so each test gets its own database, which is closed after the
 * test, and no test sees another's rows.
 */
package de.telbetec.games.core.persistence

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import de.telbetec.games.core.model.GameId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameRepositoryTest {
    private val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), GameDatabase::class.java).build()
    private val repository = GameRepository(database)

    @After
    fun close() = database.close()

    @Test
    fun aSecondSaveReplacesTheFirst() = runBlocking {
        // Two saves for the same game leave a single save holding the later payload, while another
        // game with no save still loads null.
        repository.save(GameId.DICE, 1, "0.1.0", "first")
        repository.save(GameId.DICE, 1, "0.1.0", "second")
        assertEquals("second", repository.loadSave(GameId.DICE)?.payload)
        assertNull(repository.loadSave(GameId.MINES))
    }

    @Test
    fun topScoresComeHighestFirstPerModeAndLimited() = runBlocking {
        // The scores go in out of order and a higher one goes under another mode, so the result
        // proves the sorting, the mode filter and the limit: easy holds 20, 30 and 10, a limit of
        // 2 gives 30 then 20, and the 99 under hard is left out.
        listOf(20L, 30L, 10L).forEach { repository.addHighScore(GameId.MINES, "easy", it, gameVersion = "0.1.0") }
        repository.addHighScore(GameId.MINES, "hard", 99, gameVersion = "0.1.0")
        val top = database.highScoreDao().topScores(GameId.MINES.storageId, "easy", limit = 2)
        assertEquals(listOf(30L, 20L), top.map { it.score })
    }

    @Test
    fun bestScoreIsNullUntilAScoreExists() = runBlocking {
        // bestScore gives null, not zero, while no row exists for that game and mode; after one
        // entry of 512 with a secondary score of 64, it returns the primary score, 512.
        assertNull(database.highScoreDao().bestScore(GameId.MERGE.storageId, "classic-4x4"))
        repository.addHighScore(GameId.MERGE, "classic-4x4", 512, secondaryScore = 64, gameVersion = "0.1.0")
        assertEquals(512L, database.highScoreDao().bestScore(GameId.MERGE.storageId, "classic-4x4"))
    }
}
