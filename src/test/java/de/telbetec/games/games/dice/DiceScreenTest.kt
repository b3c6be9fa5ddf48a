/*
 * Plays Dice through the UI. One test rolls, holds a die, scores Chance and checks where the
 * points appear; the other opens each dialog and restarts after confirming.
 */
package de.telbetec.games.games.dice

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import de.telbetec.games.AppTest
import de.telbetec.games.core.model.GameId
import org.junit.Test

class DiceScreenTest : AppTest() {
    @Test
    fun rollsHoldsAndScoresAChance() {
        openGame("Schnüddel Dice", GameId.DICE)
        compose.onNodeWithText("Würfeln").performScrollTo().performClick()
        // The rolling text shows first; only after 900 ms of main-looper time do the dice settle
        // and the rolls left drop to 2.
        waitForText("Würfel rollen …")
        passTime(900)
        waitForText("Noch 2 Würfe")

        compose.onAllNodesWithContentDescription("Würfel ", substring = true).onFirst().performClick()
        waitForDescription(", gehalten", substring = true)

        // The clickable Chance row shows a preview starting with "+", the points it would score,
        // and dropping the plus gives the number expected afterwards.
        val chance = compose.onNode(hasText("Chance") and hasClickAction())
        val preview = chance.fetchSemanticsNode().config[SemanticsProperties.Text].map { it.text }.single { it.startsWith("+") }
        chance.performScrollTo().performClick()
        waitForText("Runde 2 / 13")
        // The Chance row, the lower block, the running total and the grand total.
        compose.onAllNodesWithText(preview.drop(1)).assertCountEquals(4)
    }

    @Test
    fun opensTheDialogsAndStartsANewGameAfterAsking() {
        openGame("Schnüddel Dice", GameId.DICE)
        // Each toolbar button is found by its content description, opens a dialog showing the
        // paired text, and OK closes it. The high-score list starts empty because AppTest deletes
        // the database after each test.
        listOf("Spielregeln" to "So wird gespielt", "Statistik" to "Lokale Statistik", "Lokale Highscores" to "Noch keine Einträge.").forEach { (button, shown) ->
            compose.onNodeWithContentDescription(button).performClick()
            waitForText(shown)
            compose.onNodeWithText("OK").performClick()
        }
        compose.onNodeWithText("Würfeln").performScrollTo().performClick()
        passTime(900)
        waitForText("Noch 2 Würfe")
        // The restart asks first, and only after confirming does the new game show all three rolls
        // left.
        compose.onNodeWithContentDescription("Neues Spiel").performScrollTo().performClick()
        compose.onNodeWithText("Neues Spiel starten?").assertExists()
        compose.onNodeWithText("Neu starten").performClick()
        waitForText("Noch 3 Würfe")
    }
}
