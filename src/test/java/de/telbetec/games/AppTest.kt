package de.telbetec.games

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.test.core.app.ApplicationProvider
import de.telbetec.games.core.model.GameId
import de.telbetec.games.core.persistence.GameDatabase
import de.telbetec.games.core.persistence.GameRepository
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Base of the tests that drive the app from MainActivity, as a user would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    val database: GameDatabase get() = GameDatabase.get(ApplicationProvider.getApplicationContext())

    /** Closes the database and forgets it, as a new process would start without it. */
    fun closeDatabase() {
        val field = GameDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as GameDatabase?)?.close()
        field.set(null, null)
    }

    /**
     * Lifecycle keeps its first view-model factory, and with it the first test's application,
     * whose data folder would hold every later test's database.
     */
    @Before
    fun forgetViewModelFactory() {
        AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    /** The next test starts without saves and high scores. */
    @After
    fun deleteDatabase() {
        closeDatabase()
        ApplicationProvider.getApplicationContext<Context>().deleteDatabase("schnueddel-games.db")
    }

    /** Stores a game the way its view model does, before the game is opened. */
    fun saveGame(id: GameId, payload: String) = runBlocking { GameRepository(database).save(id, 1, "0.1.0", payload) }

    fun savedPayload(id: GameId): String? = runBlocking { database.gameSaveDao().load(id.storageId)?.payload }

    /**
     * Opens a game from home; a new game is saved once its view model has loaded. A restored game
     * is not saved again: its test waits until the screen shows it.
     */
    fun openGame(title: String, id: GameId) {
        compose.onNodeWithText(title).performScrollTo().performClick()
        waitFor { savedPayload(id) != null }
    }

    fun pressBack() {
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    }

    /** Runs the main looper's delayed work (view-model delays and timers) for [millis]. */
    fun passTime(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        compose.waitForIdle()
    }

    /**
     * Waits for work on Room's threads, whose results come back through the main looper. Counts
     * rounds, as Robolectric's clocks stand still.
     */
    fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("Condition not met in time")
    }

    fun waitForText(text: String, substring: Boolean = false) =
        waitFor { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun waitForDescription(description: String, substring: Boolean = false) =
        waitFor { compose.onAllNodesWithContentDescription(description, substring).fetchSemanticsNodes().isNotEmpty() }
}
