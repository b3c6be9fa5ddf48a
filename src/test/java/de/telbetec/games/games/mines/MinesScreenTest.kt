/*
 * Plays the mines screen through the AppTest helpers. It opens a field, flags another with a long
 * press, and checks that the clock stops once the activity drops to CREATED, staying at that time
 * until "Fortsetzen" is tapped. It then starts a custom board through the new-game dialog, wins it
 * with one open, and finds that win at the top of the highscores. The time checks rely on passTime
 * moving the clock by the given milliseconds.
 */
package de.telbetec.games.games.mines

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import de.telbetec.games.AppTest
import de.telbetec.games.core.model.GameId
import org.junit.Test

class MinesScreenTest : AppTest() {
    @Test
    fun opensFlagsPausesAndWinsACustomGame() {
        openGame("Mines", GameId.MINES)
        // Field labels are row-column and start at 1; this first open starts the timer.
        compose.onNodeWithContentDescription("Feld 1-1: verdeckt").performScrollTo().performClick()
        waitFor { compose.onAllNodesWithContentDescription("Feld 1-1: verdeckt").fetchSemanticsNodes().isEmpty() }
        // A long press flags the first field that is still covered, and the mine counter then
        // reads 9.
        compose.onAllNodesWithContentDescription(": verdeckt", substring = true).onFirst().performScrollTo().performTouchInput { longClick() }
        waitForText("Minen übrig: 9")

        // The timer runs from the first open and stops while the app is in the background.
        passTime(2_000)
        compose.onNodeWithText("Zeit: 0:02").assertExists()
        // Stopping and resuming the activity makes the screen come back paused, with the time
        // frozen.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        waitForText("Pausiert")
        passTime(2_000)
        compose.onNodeWithText("Zeit: 0:02").assertExists()
        compose.onNodeWithContentDescription("Fortsetzen").performScrollTo().performClick()
        passTime(1_000)
        compose.onNodeWithText("Zeit: 0:03").assertExists()

        compose.onNodeWithContentDescription("Neues Spiel").performScrollTo().performClick()
        compose.onNodeWithText("Custom…").performClick()
        val cells = compose.onNode(hasSetTextAction() and hasText("Anzahl Felder"))
        cells.performTextClearance()
        // With the field count empty, Starten is disabled, and the click leaves the dialog open.
        compose.onNodeWithText("Starten").assertIsNotEnabled().performClick()
        compose.onNodeWithText("Eigenes Spielfeld").assertExists()
        // 10 fields become the smallest board, 5 x 5; 24 mines leave one safe field, which the
        // first open always hits.
        cells.performTextInput("10")
        compose.onNode(hasSetTextAction() and hasText("Anzahl Minen")).apply { performTextClearance(); performTextInput("24") }
        compose.onNodeWithText("Starten").performClick()
        // 3-3 is the centre of the 5 x 5 board.
        compose.onNodeWithContentDescription("Feld 3-3: verdeckt").performScrollTo().performClick()
        waitForText("Gewonnen!", substring = true)

        compose.onNodeWithContentDescription("Highscores").performScrollTo().performClick()
        // The custom win is listed first with 100000 points under its own heading.
        waitForText("1.  100000 Punkte", substring = true)
        compose.onNodeWithText("Highscores · Custom…").assertExists()
    }
}
