package de.telbetec.games

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import de.telbetec.games.core.model.gameDefinitions
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnHomeWithFiveGames() {
        gameDefinitions.forEach { compose.onNodeWithText(it.title).assertExists() }
    }
}
