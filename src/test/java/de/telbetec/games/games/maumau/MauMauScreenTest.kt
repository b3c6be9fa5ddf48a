/*
 * Plays MauMau through the UI on a phone-sized screen. It loads a saved table with known hands and
 * checks a suit wish, deals a new game with three strong opponents, and checks that starting a new
 * game stops the old game's pending opponent move.
 */
package de.telbetec.games.games.maumau

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import de.telbetec.games.AppTest
import de.telbetec.games.core.model.GameId
import org.junit.Test
import org.robolectric.annotation.Config

// A phone-sized screen shows the own hand without scrolling: the test cannot scroll to a card in
// the hand's horizontally scrolling row.
@Config(qualifiers = "w411dp-h891dp")
class MauMauScreenTest : AppTest() {
    /**
     * Used only for createDeck, so the stock can be built from the rest of a full deck.
     */
    private val engine = MauMauEngine()

    @Test
    fun playsAgainstTheComputerAndWishesASuit() {
        val human = listOf(MauMauCard(MauMauSuit.HEARTS, MauMauRank.KING), MauMauCard(MauMauSuit.CLUBS, MauMauRank.JACK), MauMauCard(MauMauSuit.SPADES, MauMauRank.EIGHT), MauMauCard(MauMauSuit.CLUBS, MauMauRank.NINE))
        val bot = listOf(MauMauCard(MauMauSuit.HEARTS, MauMauRank.TEN), MauMauCard(MauMauSuit.DIAMONDS, MauMauRank.TEN), MauMauCard(MauMauSuit.DIAMONDS, MauMauRank.QUEEN))
        val top = MauMauCard(MauMauSuit.HEARTS, MauMauRank.NINE)
        // The bot's next draw (the stock's end) is a card it cannot play on a wished Pik.
        val last = MauMauCard(MauMauSuit.DIAMONDS, MauMauRank.SEVEN)
        // The stock is the full deck minus both hands and the top card, and 7♦ is removed and
        // appended so that it sits at the list's end.
        val stock = engine.createDeck() - human.toSet() - bot.toSet() - top - last + last
        val table = MauMauState(listOf(MauMauPlayer("Du", true, human), MauMauPlayer("Gegner 1", false, bot)), stock, listOf(top), MauMauSuit.HEARTS)
        // The table is stored before the game opens, so the screen shows this table; "3 Karten"
        // matches the bot's three cards.
        saveGame(GameId.MAUMAU, MauMauStateCodec.encode(table))
        openGame("MauMau", GameId.MAUMAU)
        waitForText("3 Karten")

        // K♥ follows 9♥, and the bot answers with 10♥ after its delay, which 600 ms of main-looper
        // time covers.
        handCard("K", "♥").performScrollTo().performClick()
        passTime(600)
        waitForText("Gegner 1 spielt 10 Herz.")

        // The jack brings up the suit picker. After Pik is chosen, the bot holds only 10♦ and Q♦
        // and no spade, so it draws one card.
        handCard("J", "♣").performScrollTo().performClick()
        compose.onNodeWithText("Neue Farbe wählen").assertExists()
        compose.onNodeWithText("Pik").performClick()
        passTime(600)
        waitForText("Gewünschte Farbe: Pik.")
        compose.onNodeWithText("Gegner 1 zieht 1 Karte.").assertExists()
    }

    @Test
    fun newGameWithThreeStrongOpponentsDealsFourHands() {
        openGame("MauMau", GameId.MAUMAU)
        // The opponent count is changed by tapping the shown count "1" and then "3 Gegner"; the
        // strength is changed the same way, from "Normal" to "Stark".
        compose.onNodeWithText("1").performClick()
        compose.onNodeWithText("3 Gegner").performClick()
        waitForText("Gegner 3")
        compose.onNodeWithText("Normal").performClick()
        compose.onNodeWithText("Stark").performClick()
        waitFor { compose.onAllNodesWithText("Normal").fetchSemanticsNodes().isEmpty() }
        // All three opponents show five cards each.
        compose.onAllNodesWithText("5 Karten").assertCountEquals(3)
        // Five cards in the own hand and the discard pile's top card.
        val faces = listOf("♥", "♦", "♣", "♠").map { hasText(it) }.reduce { a, b -> a or b }
        compose.onAllNodes(faces and hasClickAction()).assertCountEquals(6)
    }

    @Test
    fun aNewGameStopsTheOpponentsOfTheOldOne() {
        openGame("MauMau", GameId.MAUMAU)
        // Drawing and passing hands the turn to the opponent, who moves after 520 ms.
        compose.onNodeWithText("21").performClick()
        compose.onNodeWithText("Passen").performClick()
        // Neu starts a new game while the old game's opponent move is still pending.
        compose.onNodeWithText("Neu").performClick()
        passTime(300)
        compose.onNodeWithText("21").performClick()
        compose.onNodeWithText("Passen").performClick()
        // At 600 ms after the first pass, the old opponent would already have moved at 520 ms, yet
        // no opponent line shows, so its move was stopped. The new game's opponent is due 520 ms
        // after the second pass, at 820 ms.
        passTime(300)
        val opponentMoves = hasText("Gegner 1 spielt", substring = true) or hasText("Gegner 1 zieht", substring = true)
        compose.onAllNodes(opponentMoves).assertCountEquals(0)
        passTime(300)
        // Another 300 ms reaches 900 ms, past the new game's 820 ms, and exactly one opponent move
        // appears.
        compose.onAllNodes(opponentMoves).assertCountEquals(1)
    }

    /**
     * The node must carry both the rank and the suit text and be enabled and clickable, so
     * clicking a card that is not enabled fails the test.
     */
    private fun handCard(rank: String, suit: String) = compose.onNode(hasText(rank) and hasText(suit) and isEnabled() and hasClickAction())
}
