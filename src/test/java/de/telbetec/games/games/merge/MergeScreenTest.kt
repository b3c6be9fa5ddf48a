package de.telbetec.games.games.merge

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import de.telbetec.games.AppTest
import de.telbetec.games.core.model.GameId
import org.junit.Test

class MergeScreenTest : AppTest() {
    @Test
    fun swipesMergesAndSwitchesTheDisplay() {
        saveGame(GameId.MERGE, MergeStateCodec.encode(MergeState(grid = listOf(2, 2) + List(14) { 0 }, best = 500)))
        openGame("Schnüddel Merge", GameId.MERGE)
        waitForText("500")
        compose.onAllNodesWithContentDescription("Pfote (2)").onFirst().performScrollTo().performTouchInput { swipeLeft() }
        // Score and Max show the merged tile.
        waitFor { compose.onAllNodesWithText("4").fetchSemanticsNodes().size == 2 }
        compose.onNodeWithText("Klassisch").performScrollTo().performClick()
        waitFor { compose.onAllNodesWithContentDescription("Knochen (4)").fetchSemanticsNodes().isEmpty() }
        compose.onAllNodesWithText("4").fetchSemanticsNodes().size.let { check(it >= 3) { "no numbered tile" } }
        compose.onNodeWithText("Schnüddel-Stil").performClick()
        waitForDescription("Knochen (4)")
    }

    @Test
    fun savesLoadsExplainsAndAsksBeforeANewGame() {
        saveGame(GameId.MERGE, MergeStateCodec.encode(MergeState(grid = listOf(4) + List(15) { 0 }, score = 12)))
        openGame("Schnüddel Merge", GameId.MERGE)
        waitForText("12")
        compose.onNodeWithText("Speichern").performScrollTo().performClick()
        waitForText("Spielstand gespeichert.")
        // A message stays over the buttons until its time on screen is over.
        compose.mainClock.advanceTimeBy(5_000)
        compose.onNodeWithText("Laden").performScrollTo().performClick()
        waitForText("Spielstand geladen.")
        compose.mainClock.advanceTimeBy(5_000)
        compose.onNodeWithText("Anleitung").performScrollTo().performClick()
        waitForText("Schiebe alle Kacheln", substring = true)
        compose.onNodeWithText("Verstanden").performClick()

        compose.onNodeWithText("Neues Spiel").performScrollTo().performClick()
        compose.onNodeWithText("Aktuelle Runde wirklich neu starten?").assertExists()
        compose.onNode(hasText("Neues Spiel") and hasAnyAncestor(isDialog())).performClick()
        waitFor { compose.onAllNodesWithText("12").fetchSemanticsNodes().isEmpty() }
    }
}
