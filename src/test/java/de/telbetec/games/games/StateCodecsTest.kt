/*
 * Round-trips one state of each game through its codec's encode and decode and expects an equal
 * state back. Each state is first moved past a fresh game by a hold, draw, flag, copy or joker
 * toggle, so the codecs must carry more than the starting fields. Seeded randoms and a fixed die
 * keep every state the same on each run.
 */
package de.telbetec.games.games

import de.telbetec.games.games.dice.DiceEngine
import de.telbetec.games.games.dice.DiceStateCodec
import de.telbetec.games.games.maumau.MauMauEngine
import de.telbetec.games.games.maumau.MauMauStateCodec
import de.telbetec.games.games.merge.MergeEngine
import de.telbetec.games.games.merge.MergeStateCodec
import de.telbetec.games.games.mines.MinesDifficulty
import de.telbetec.games.games.mines.MinesEngine
import de.telbetec.games.games.mines.MinesStateCodec
import de.telbetec.games.games.solitaire.SolitaireEngine
import de.telbetec.games.games.solitaire.SolitaireStateCodec
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Every game's save payload comes back as the state it was made from; a bad one gives null. */
class StateCodecsTest {
    /**
     * An empty string, text that is not JSON, and an empty JSON object must each decode to null.
     */
    private val bad = listOf("", "not json", "{}")

    @Test
    fun diceRoundTrip() {
        // Every die shows 4, so the rolled state does not change from run to run.
        val engine = DiceEngine(randomDie = { 4 })
        val state = engine.toggleHold(engine.roll(engine.newGame()), 2)
        assertEquals(state, DiceStateCodec.decode(DiceStateCodec.encode(state)))
        bad.forEach { assertNull(DiceStateCodec.decode(it)) }
    }

    @Test
    fun mauMauRoundTrip() {
        val engine = MauMauEngine()
        val state = engine.humanDrawOrPass(engine.newGame(opponents = 3, seed = 11))
        assertEquals(state, MauMauStateCodec.decode(MauMauStateCodec.encode(state)))
        bad.forEach { assertNull(MauMauStateCodec.decode(it)) }
    }

    @Test
    fun minesRoundTrip() {
        val engine = MinesEngine(Random(5))
        // The state has one cell opened and then one cell flagged, so both kinds of change must
        // survive the payload.
        val state = engine.toggleFlag(engine.open(engine.newGame(MinesDifficulty.MEDIUM), 3, 3), 0, 0)
        assertEquals(state, MinesStateCodec.decode(MinesStateCodec.encode(state)))
        bad.forEach { assertNull(MinesStateCodec.decode(it)) }
    }

    @Test
    fun mergeRoundTrip() {
        // The score and keepPlaying are set through copy, so the codec must carry these fields as
        // well.
        val state = MergeEngine(Random(2)).newGame(best = 64).copy(score = 12, keepPlaying = true)
        assertEquals(state, MergeStateCodec.decode(MergeStateCodec.encode(state)))
        bad.forEach { assertNull(MergeStateCodec.decode(it)) }
    }

    @Test
    fun solitaireRoundTripAndTheDeckCheck() {
        val engine = SolitaireEngine()
        val state = engine.toggleJoker(engine.draw(engine.newGame(drawMode = 3, seed = 9)))
        assertEquals(state, SolitaireStateCodec.decode(SolitaireStateCodec.encode(state)))
        bad.forEach { assertNull(SolitaireStateCodec.decode(it)) }
        // A state whose stock lacks one card must decode to null, so the codec checks the deck
        // itself and not only that the JSON parses.
        assertNull(SolitaireStateCodec.decode(SolitaireStateCodec.encode(state.copy(stock = state.stock.drop(1)))))
    }
}
