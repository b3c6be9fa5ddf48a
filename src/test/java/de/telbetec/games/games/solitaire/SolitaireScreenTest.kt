/*
 * Runs the solitaire screen against a deal chosen with the same engine the app uses. The test
 * searches seeds for a deal that has a tableau move after one draw, saves it with 100 points, and
 * then taps stock, card and destination by content description. After that it undoes, asks for a
 * hint, and pauses and resumes. legalMove and label turn engine state into the descriptions the
 * screen is expected to show.
 */
package de.telbetec.games.games.solitaire

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import de.telbetec.games.AppTest
import de.telbetec.games.core.model.GameId
import org.junit.Test

class SolitaireScreenTest : AppTest() {
    private val engine = SolitaireEngine()

    @Test
    fun drawsMovesUndoesHintsAndPauses() {
        // The first deal in which, after one draw, the waste or a tableau card can move.
        val dealt = generateSequence(1L) { it + 1 }.map { engine.newGame(seed = it) }.first { legalMove(engine.draw(it)) != null }
        saveGame(GameId.SOLITAIRE, SolitaireStateCodec.encode(dealt.copy(points = 100)))
        openGame("Solitaire", GameId.SOLITAIRE)
        waitForText("Punkte: 100")

        // A fresh deal leaves 24 cards on the stock, and one tap draws a card to make it 23.
        compose.onNodeWithContentDescription("Stapel (24)").performScrollTo().performClick()
        waitForDescription("Stapel (23)")
        // Replaying the draw on the engine tells the test which card the screen now shows.
        val drawn = engine.draw(dealt)
        val (card, destination) = legalMove(drawn)!!
        // A single tap on a card counts once the double-tap time has passed.
        compose.onNodeWithContentDescription(card).performScrollTo().performClick()
        compose.mainClock.advanceTimeBy(500)
        compose.onNodeWithContentDescription(destination).performScrollTo().performClick()
        compose.mainClock.advanceTimeBy(500)
        // The draw and the move count as two moves, and undo takes back the move.
        waitForText("Züge: 2")
        compose.onNodeWithContentDescription("Rückgängig").performScrollTo().performClick()
        waitForText("Züge: 1")

        compose.onNodeWithContentDescription("Tipp").performScrollTo().performClick()
        // After the undo the screen is back at the drawn state, so its hint must match the
        // engine's hint for that state.
        waitForText(engine.hint(drawn))

        compose.onNodeWithContentDescription("Pause").performScrollTo().performClick()
        waitForText("Pausiert")
        compose.onNodeWithContentDescription("Fortsetzen").performScrollTo().performClick()
        waitFor { compose.onAllNodesWithText("Pausiert").fetchSemanticsNodes().isEmpty() }
    }

    /** A card that can move onto a tableau pile, and the pile's top card (or empty slot) to tap. */
    private fun legalMove(state: SolitaireState): Pair<String, String>? {
        // Candidates are the waste's top card, which is null when the waste is empty, followed by
        // every face-up tableau card tagged with its pile and index.
        val sources = listOf(SolitaireSelection(SolitaireSourceType.WASTE) to state.waste.lastOrNull()) +
            state.tableau.flatMapIndexed { pile, cards ->
                cards.withIndex().filter { it.value.faceUp }.map { SolitaireSelection(SolitaireSourceType.TABLEAU, pile, it.index) to it.value }
            }
        for ((source, card) in sources) {
            if (card == null) continue
            // An illegal move returns the same state, so the first pile whose result differs is a
            // legal target.
            val destination = (0..6).firstOrNull { engine.moveToTableau(state, source, it) != state } ?: continue
            // Tap the target pile's top card, or for an empty pile its 1-based slot label.
            val target = state.tableau[destination].lastOrNull()?.let(::label) ?: "Tableau ${destination + 1}"
            return label(card) to target
        }
        return null
    }

    /**
     * Builds the label from a rank letter for ace and face cards, or the rank's value otherwise,
     * followed by the suit's symbol.
     */
    private fun label(card: SolitaireCard): String {
        val rank = when (card.rank) {
            SolitaireRank.ACE -> "A"
            SolitaireRank.JACK -> "J"
            SolitaireRank.QUEEN -> "Q"
            SolitaireRank.KING -> "K"
            else -> card.rank?.value.toString()
        }
        return rank + card.suit?.symbol
    }
}
