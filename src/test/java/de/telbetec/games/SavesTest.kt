/*
 * Checks that a Dice game in progress, with one die held after the first roll, comes back
 * unchanged after going home and also after the activity is recreated with the database reopened
 * from its file.
 */
package de.telbetec.games

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import de.telbetec.games.core.model.GameId
import org.junit.Assert.assertEquals
import org.junit.Test

class SavesTest : AppTest() {
    @Test
    fun aGameComesBackAfterLeavingItAndAfterANewStart() {
        openGame("Schnüddel Dice", GameId.DICE)
        compose.onNodeWithText("Würfeln").performScrollTo().performClick()
        // The roll animates on the main looper, and 900 ms lets it settle before the count of
        // rolls left is shown.
        passTime(900)
        waitForText("Noch 2 Würfe")
        compose.onAllNodesWithContentDescription("Würfel ", substring = true).onFirst().performClick()
        waitForDescription(", gehalten", substring = true)
        val dice = diceShown()

        pressBack()
        waitForText("Credits")
        openGame("Schnüddel Dice", GameId.DICE)
        waitForText("Noch 2 Würfe")
        assertEquals(dice, diceShown())

        pressBack()
        waitForText("Credits")
        // A new start: the activity is created anew and the database opened again from its file.
        closeDatabase()
        compose.activityRule.scenario.recreate()
        openGame("Schnüddel Dice", GameId.DICE)
        waitForText("Noch 2 Würfe")
        assertEquals(dice, diceShown())
    }

    /**
     * These are the dice descriptions in screen order; a held die's description carries ",
     * gehalten", so equal lists also show that the hold came back.
     */
    private fun diceShown() = compose.onAllNodesWithContentDescription("Würfel ", substring = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.ContentDescription] }
}
