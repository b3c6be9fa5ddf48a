/*
 * Exercises SolitaireEngine's rule checks and moves on hand-built tables. The table helper fills
 * in empty foundations for every suit and pads the tableau to seven piles, so each test lists only
 * the cards it needs. Moves return a new state, and a move that is not allowed returns the same
 * instance, which assertSame checks.
 */
package de.telbetec.games.games.solitaire

import de.telbetec.games.games.solitaire.SolitaireRank.ACE
import de.telbetec.games.games.solitaire.SolitaireRank.KING
import de.telbetec.games.games.solitaire.SolitaireRank.QUEEN
import de.telbetec.games.games.solitaire.SolitaireRank.SEVEN
import de.telbetec.games.games.solitaire.SolitaireRank.SIX
import de.telbetec.games.games.solitaire.SolitaireRank.TWO
import de.telbetec.games.games.solitaire.SolitaireSuit.CLUBS
import de.telbetec.games.games.solitaire.SolitaireSuit.HEARTS
import de.telbetec.games.games.solitaire.SolitaireSuit.SPADES
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SolitaireEngineTest {
    /**
     * A fixed clock keeps results independent of time.
     */
    private val engine = SolitaireEngine(now = { 0 })
    /**
     * Selects the waste's top card as the source of a move.
     */
    private val waste = SolitaireSelection(SolitaireSourceType.WASTE)

    private fun up(suit: SolitaireSuit, rank: SolitaireRank) = SolitaireCard(suit, rank, faceUp = true)

    private fun table(
        waste: List<SolitaireCard> = emptyList(),
        stock: List<SolitaireCard> = emptyList(),
        tableau: List<List<SolitaireCard>> = emptyList(),
        foundations: Map<SolitaireSuit, List<SolitaireCard>> = emptyMap(),
    ) = SolitaireState(stock, waste, SolitaireSuit.entries.associateWith { foundations[it].orEmpty() }, tableau + List(7 - tableau.size) { emptyList() })

    @Test
    fun tableauTakesTheOtherColourOneRankLower() {
        // The six of hearts fits on the black seven in pile 0 but not on the red seven in pile 1,
        // and pile 2 is empty.
        val state = table(waste = listOf(up(HEARTS, SIX)), tableau = listOf(listOf(up(SPADES, SEVEN)), listOf(up(HEARTS, SEVEN))))
        val moved = engine.moveToTableau(state, waste, 0)
        assertEquals(listOf(up(SPADES, SEVEN), up(HEARTS, SIX)), moved.tableau[0])
        assertEquals(1, moved.moves)
        assertSame(state, engine.moveToTableau(state, waste, 1))
        // Only a king (or the joker) opens an empty pile.
        assertSame(state, engine.moveToTableau(state, waste, 2))
        assertTrue(engine.canPlaceOnTableau(listOf(up(CLUBS, KING)), emptyList()))
    }

    @Test
    fun foundationsBuildUpBySuitFromTheAce() {
        assertTrue(engine.canPlaceOnFoundation(up(HEARTS, ACE), HEARTS, emptyList()))
        assertFalse(engine.canPlaceOnFoundation(up(HEARTS, TWO), HEARTS, emptyList()))
        assertTrue(engine.canPlaceOnFoundation(up(HEARTS, TWO), HEARTS, listOf(up(HEARTS, ACE))))
        assertFalse(engine.canPlaceOnFoundation(up(SPADES, TWO), HEARTS, listOf(up(HEARTS, ACE))))
        val placed = engine.moveToFoundation(table(waste = listOf(up(HEARTS, ACE))), waste, HEARTS)
        // Putting an ace on its foundation scores 10 points.
        assertEquals(10, placed.points)
        // The joker fits every foundation, but moving it between them scores nothing.
        val joker = SolitaireCard(faceUp = true, joker = true)
        val shifted = engine.moveToFoundation(table(foundations = mapOf(HEARTS to listOf(joker))), SolitaireSelection(SolitaireSourceType.FOUNDATION, suit = HEARTS), CLUBS)
        assertEquals(listOf(joker), shifted.foundations[CLUBS])
        assertEquals(0, shifted.points)
    }

    @Test
    fun drawingScoresAndRecyclingTheWasteCosts20Points() {
        // Draw takes the last card of the stock list, so the queen lands face up on the waste and
        // the king stays.
        val drawn = engine.draw(table(stock = listOf(SolitaireCard(CLUBS, KING), SolitaireCard(CLUBS, QUEEN))))
        assertEquals(listOf(up(CLUBS, QUEEN)), drawn.waste)
        val recycled = engine.draw(table(waste = listOf(up(CLUBS, ACE), up(CLUBS, TWO))))
        // With an empty stock, draw turns the waste back over for -20: waste ace, two becomes
        // stock two, ace, built without faceUp.
        assertEquals(-20, recycled.points)
        assertEquals(listOf(SolitaireCard(CLUBS, TWO), SolitaireCard(CLUBS, ACE)), recycled.stock)
        assertTrue(recycled.waste.isEmpty())
    }

    @Test
    fun uncoveringAFaceDownCardTurnsItFor5Points() {
        // Pile 0 holds a face-down ace under a face-up six; moving the six (index 1) onto the
        // seven turns the ace over for 5 points.
        val state = table(tableau = listOf(listOf(SolitaireCard(CLUBS, ACE), up(HEARTS, SIX)), listOf(up(SPADES, SEVEN))))
        val moved = engine.moveToTableau(state, SolitaireSelection(SolitaireSourceType.TABLEAU, 0, 1), 1)
        assertEquals(listOf(up(CLUBS, ACE)), moved.tableau[0])
        assertEquals(5, moved.points)
    }

    @Test
    fun aFullFoundationSetWins() {
        val full = SolitaireSuit.entries.associateWith { suit -> SolitaireRank.entries.map { up(suit, it) } }
        // Every suit is complete except spades, which lacks its king; that king waits on the
        // waste.
        val state = table(waste = listOf(up(SPADES, KING)), foundations = full + (SPADES to full.getValue(SPADES).dropLast(1)))
        assertFalse(state.gameOver)
        assertTrue(engine.moveToFoundation(state, waste, SPADES).gameOver)
    }
}
