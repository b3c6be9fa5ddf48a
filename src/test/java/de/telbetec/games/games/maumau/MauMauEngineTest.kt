/*
 * Tests the MauMau rules on hand-built tables rather than dealt games: sevens that stack a draw
 * penalty, the eight and the ace, a jack's suit wish, refilling an empty stock, and a bot's turn.
 * The table helper puts the top card last on the discard pile and makes its suit the current one.
 * The clock is fixed at 0.
 */
package de.telbetec.games.games.maumau

import de.telbetec.games.games.maumau.MauMauRank.ACE
import de.telbetec.games.games.maumau.MauMauRank.EIGHT
import de.telbetec.games.games.maumau.MauMauRank.JACK
import de.telbetec.games.games.maumau.MauMauRank.KING
import de.telbetec.games.games.maumau.MauMauRank.NINE
import de.telbetec.games.games.maumau.MauMauRank.SEVEN
import de.telbetec.games.games.maumau.MauMauRank.TEN
import de.telbetec.games.games.maumau.MauMauSuit.CLUBS
import de.telbetec.games.games.maumau.MauMauSuit.DIAMONDS
import de.telbetec.games.games.maumau.MauMauSuit.HEARTS
import de.telbetec.games.games.maumau.MauMauSuit.SPADES
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MauMauEngineTest {
    private val engine = MauMauEngine(now = { 0 })

    private fun card(suit: MauMauSuit, rank: MauMauRank) = MauMauCard(suit, rank)

    /** Player 0 is human; the top card is 9♥ unless given. */
    private fun table(vararg hands: List<MauMauCard>, top: MauMauCard = card(HEARTS, NINE), stock: List<MauMauCard> = listOf(card(CLUBS, KING)), discard: List<MauMauCard> = emptyList()) =
        MauMauState(hands.mapIndexed { index, hand -> MauMauPlayer("P$index", index == 0, hand) }, stock, discard + top, top.suit)

    @Test
    fun sevensStackAndOnlyASevenAnswers() {
        // The human holds 7♥, 7♠ and K♥; the bot holds 7♣ and 10♥. Playing 7♥ opens a stack of 2,
        // and while it is open only another seven is legal, so the bot's 10♥ is not offered even
        // though it matches the suit.
        val start = table(listOf(card(HEARTS, SEVEN), card(SPADES, SEVEN), card(HEARTS, KING)), listOf(card(CLUBS, SEVEN), card(HEARTS, TEN)))
        val first = engine.playCard(start, 0, "HEARTS-SEVEN")
        assertEquals(2, first.drawStack)
        assertEquals(listOf(card(CLUBS, SEVEN)), engine.legalCards(first, 1))
        val second = engine.playCard(first, 1, "CLUBS-SEVEN")
        // Each seven adds 2, so the bot's 7♣ raises the stack to 4 and leaves the human only 7♠.
        assertEquals(4, second.drawStack)
        assertEquals(listOf(card(SPADES, SEVEN)), engine.legalCards(second, 0))
        // Without a seven the human draws the whole stack.
        val drawn = engine.humanDrawOrPass(table(listOf(card(HEARTS, KING)), listOf(card(CLUBS, TEN)), stock = List(4) { card(DIAMONDS, TEN) }).copy(drawStack = 4))
        // The one card in hand plus the four stacked ones make 5, and the stack is back at 0.
        assertEquals(5, drawn.players[0].hand.size)
        assertEquals(0, drawn.drawStack)
    }

    @Test
    fun eightSkipsAndAceTurnsOrSkipsWithTwoPlayers() {
        val three = table(listOf(card(HEARTS, EIGHT), card(HEARTS, ACE), card(CLUBS, NINE)), listOf(card(CLUBS, TEN)), listOf(card(SPADES, TEN)))
        // With three players an eight skips player 1, so the turn goes from 0 to 2.
        assertEquals(2, engine.playCard(three, 0, "HEARTS-EIGHT").currentPlayer)
        // The ace reverses the direction to -1, so the turn goes backwards from player 0 and wraps
        // to player 2.
        val turned = engine.playCard(three, 0, "HEARTS-ACE")
        assertEquals(-1, turned.direction)
        assertEquals(2, turned.currentPlayer)
        // With two players the ace leaves the direction at 1 and gives the turn back to player 0,
        // so it works as a skip.
        val two = engine.playCard(table(listOf(card(HEARTS, ACE), card(CLUBS, NINE)), listOf(card(CLUBS, TEN))), 0, "HEARTS-ACE")
        assertEquals(1, two.direction)
        assertEquals(0, two.currentPlayer)
    }

    @Test
    fun aJacksWishSetsTheSuitToFollow() {
        // Playing the jack with SPADES sets both chosenSuit and currentSuit, so 10♥ no longer
        // follows and only 10♠ does; playing that card clears the wish.
        val wished = engine.playCard(table(listOf(card(CLUBS, JACK), card(CLUBS, NINE)), listOf(card(HEARTS, TEN), card(SPADES, TEN))), 0, "CLUBS-JACK", SPADES)
        assertEquals(SPADES, wished.chosenSuit)
        assertEquals(SPADES, wished.currentSuit)
        assertEquals(listOf(card(SPADES, TEN)), engine.legalCards(wished, 1))
        assertNull(engine.playCard(wished, 1, "SPADES-TEN").chosenSuit)
    }

    @Test
    fun anEmptyStockIsReshuffledFromTheDiscardPile() {
        // The stock is empty and 7♦ and 8♠ lie under the top 9♥. Drawing keeps only the top card
        // on the discard pile, moves the other two into the stock and deals one of them, so the
        // human holds 2 cards and the stock holds 1.
        val empty = table(listOf(card(CLUBS, TEN)), listOf(card(CLUBS, KING)), stock = emptyList(), discard = listOf(card(DIAMONDS, SEVEN), card(SPADES, EIGHT)))
        val drawn = engine.humanDrawOrPass(empty)
        assertEquals(2, drawn.players[0].hand.size)
        assertEquals(listOf(card(HEARTS, NINE)), drawn.discard)
        assertEquals(1, drawn.stock.size)
        // drewThisTurn is what turns the next call into a pass.
        assertTrue(drawn.drewThisTurn)
        // A second draw/pass in the same turn passes.
        assertEquals(1, engine.humanDrawOrPass(drawn).currentPlayer)
    }

    @Test
    fun aBotPlaysALegalCardOrDraws() {
        // The bot at index 1 holds 10♠ and K♥ against 9♥; it plays K♥, the only card that follows,
        // and the turn goes back to player 0.
        val playing = table(listOf(card(CLUBS, TEN)), listOf(card(SPADES, TEN), card(HEARTS, KING))).copy(currentPlayer = 1)
        val played = engine.performAiTurn(playing)
        assertEquals(card(HEARTS, KING), played.topCard)
        assertEquals(0, played.currentPlayer)
        // With no card that follows 9♥, the bot draws 8♣ from the stock, ends up with 2 cards, and
        // the turn goes back to player 0.
        val drawing = table(listOf(card(CLUBS, TEN)), listOf(card(SPADES, TEN)), stock = listOf(card(CLUBS, EIGHT))).copy(currentPlayer = 1)
        val drew = engine.performAiTurn(drawing)
        assertEquals(2, drew.players[1].hand.size)
        assertEquals(0, drew.currentPlayer)
    }
}
