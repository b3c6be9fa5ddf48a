/*
 * Drives the home screen through MainActivity. It checks that every game in gameDefinitions is
 * listed, that each game opens and back returns home, and that the legal links hand off to an
 * outside viewer.
 */
package de.telbetec.games

import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import de.telbetec.games.core.model.gameDefinitions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeScreenTest : AppTest() {
    @Test
    fun startsOnHomeWithFiveGames() {
        gameDefinitions.forEach { compose.onNodeWithText(it.title).assertExists() }
    }

    @Test
    fun opensEachGameAndBackReturnsHome() {
        // The banners are paired with gameDefinitions by position, so this list must follow that
        // list's order; zip stops at the shorter list, so a sixth game would go untested until its
        // banner is added here.
        val banners = listOf("Solitaire", "Schnüddels MauMau", "Mines", "Schnüddel Dice", "Schnüddel Merge")
        gameDefinitions.zip(banners).forEach { (game, banner) ->
            openGame(game.title, game.id)
            compose.onNodeWithContentDescription(banner).assertExists()
            pressBack()
            // The Credits entry being shown again marks that home is back.
            waitForText("Credits")
        }
    }

    @Test
    fun legalLinksOpenInAViewer() {
        compose.onNodeWithText("Datenschutz").performScrollTo().performClick()
        assertViewed(LegalLinks.PRIVACY)
        // After the first link, the test opens Credits and checks that the privacy link also works
        // from there, then Impressum, and then Zurück leads home again.
        compose.onNodeWithText("Credits").performClick()
        compose.onNodeWithText("Datenschutz").performScrollTo().performClick()
        assertViewed(LegalLinks.PRIVACY)
        compose.onNodeWithText("Impressum").performScrollTo().performClick()
        assertViewed(LegalLinks.IMPRINT)
        compose.onNodeWithText("Zurück").performScrollTo().performClick()
        waitForText("Credits")
        compose.onNodeWithText("Mines").assertExists()
    }

    private fun assertViewed(address: String) {
        // nextStartedActivity takes the recorded intent off Robolectric's queue, so each call
        // checks the next link that was opened.
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(address, intent.dataString)
    }
}
