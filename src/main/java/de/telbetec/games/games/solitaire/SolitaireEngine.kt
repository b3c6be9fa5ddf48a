/*
 * Runs a seven-pile patience game as pure functions over an immutable SolitaireState. Each public
 * method returns a new state, or the very same instance when an action is refused, so callers such
 * as hint detect a refused move by comparing the result with the input. newGame deals from a
 * seeded shuffle, and draw and toggleJoker work the stock and waste. Every move reads the chosen
 * cards with selectedCards, checks them with a can-place rule, takes them off with removeSource,
 * then passes through finishMove to score a turned-up card and detect a win. Paused or finished
 * states block most actions.
 */
package de.telbetec.games.games.solitaire

import kotlin.random.Random

/**
 * The injected clock supplies the default deal seed and the startedAt time.
 */
class SolitaireEngine(
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    // One Random drives both the style draws and the shuffle in a fixed order, so the same seed
    // always gives the same deal and the same styles.
    fun newGame(drawMode: Int = 1, seed: Long = now()): SolitaireState {
        val random = Random(seed)
        val allCards = SolitaireSuit.entries.flatMap { suit ->
            SolitaireRank.entries.map { rank ->
                SolitaireCard(
                    suit = suit,
                    rank = rank,
                    style = if (random.nextInt(4) == 0) SolitaireCardStyle.USED else SolitaireCardStyle.OK,
                )
            }
        }.shuffled(random).toMutableList()
        // Pile p receives p+1 cards, so 1+2+…+7 = 28 cards are dealt and the rest stay as the
        // stock.
        val tableau = List(7) { mutableListOf<SolitaireCard>() }
        repeat(7) { pile ->
            repeat(pile + 1) { index ->
                tableau[pile] += allCards.removeLast().copy(faceUp = index == pile)
            }
        }
        return SolitaireState(
            stock = allCards,
            waste = emptyList(),
            foundations = SolitaireSuit.entries.associateWith { emptyList<SolitaireCard>() },
            tableau = tableau,
            drawMode = if (drawMode == 3) 3 else 1,
            startedAt = now(),
        )
    }

    // Moves up to drawMode cards from the stock's end onto the waste and scores one point per
    // card. With drawMode 3 and only 2 cards left, both move and 2 points are added.
    fun draw(state: SolitaireState): SolitaireState {
        if (state.paused || state.gameOver) return state
        if (state.stock.isNotEmpty()) {
            val stock = state.stock.toMutableList()
            val waste = state.waste.toMutableList()
            repeat(minOf(state.drawMode, stock.size)) {
                waste += stock.removeLast().copy(faceUp = true)
            }
            // Points use the original state.stock.size because the local stock list has already
            // shrunk.
            return state.copy(stock = stock, waste = waste, points = state.points + minOf(state.drawMode, state.stock.size), moves = state.moves + 1)
        }
        // Once the stock is empty, the waste is turned back into the stock for a 20-point penalty.
        // Reversing it makes the first-drawn card the stock's last element, so it is drawn first
        // again, and every card is turned face down.
        if (state.waste.isEmpty()) return state
        return state.copy(
            stock = state.waste.asReversed().map { it.copy(faceUp = false) },
            waste = emptyList(),
            points = state.points - 20,
            moves = state.moves + 1,
        )
    }

    // Any value other than 3 falls back to 1, and this works even while paused.
    fun setDrawMode(state: SolitaireState, drawMode: Int): SolitaireState = state.copy(drawMode = if (drawMode == 3) 3 else 1)

    fun togglePause(state: SolitaireState): SolitaireState = if (state.gameOver) state else state.copy(paused = !state.paused)

    // Game time advances by one second per call, and only while the game is running.
    fun tick(state: SolitaireState): SolitaireState = if (state.paused || state.gameOver) state else state.copy(seconds = state.seconds + 1)

    // If the waste's top card is a joker, it is taken back off. Otherwise a single joker Jack is
    // laid on the waste, once per game. usedJoker is never reset, so a joker that has been removed
    // cannot be added again.
    fun toggleJoker(state: SolitaireState): SolitaireState {
        if (state.paused || state.gameOver) return state
        val top = state.waste.lastOrNull()
        if (top?.joker == true) {
            return state.copy(waste = state.waste.dropLast(1), moves = state.moves + 1)
        }
        if (!state.usedJoker) {
            return state.copy(
                waste = state.waste + SolitaireCard(rank = SolitaireRank.JACK, faceUp = true, joker = true),
                usedJoker = true,
                moves = state.moves + 1,
            )
        }
        return state
    }

    // Only the first moving card is checked against the destination's last card. An empty pile
    // accepts a king or a joker, a joker on either side matches anything, and otherwise the
    // colours must differ and the rank must be one lower, such as a red 9 on a black 10.
    fun canPlaceOnTableau(cards: List<SolitaireCard>, destination: List<SolitaireCard>): Boolean {
        val moving = cards.firstOrNull() ?: return false
        if (destination.isEmpty()) return moving.joker || moving.rank == SolitaireRank.KING
        val target = destination.last()
        if (!target.faceUp) return false
        if (moving.joker || target.joker) return true
        return moving.red != target.red && moving.rank?.value == target.rank?.let { it.value - 1 }
    }

    // A joker goes on any foundation. Other cards need the foundation's suit, an ace on an empty
    // foundation, or the next rank. A joker on top counts by its rank JACK, so the next card must
    // be one value above JACK.
    fun canPlaceOnFoundation(card: SolitaireCard, suit: SolitaireSuit, foundation: List<SolitaireCard>): Boolean {
        if (card.joker) return true
        if (card.suit != suit) return false
        val top = foundation.lastOrNull()
        return if (top == null) card.rank == SolitaireRank.ACE else card.rank?.value == top.rank?.let { it.value + 1 }
    }

    fun moveToTableau(state: SolitaireState, source: SolitaireSelection, destination: Int): SolitaireState {
        // Dropping a run back onto its own pile, or onto an index outside 0..6, is refused.
        if (state.paused || state.gameOver || destination !in 0..6 || (source.type == SolitaireSourceType.TABLEAU && source.pile == destination)) return state
        val cards = selectedCards(state, source) ?: return state
        if (!canPlaceOnTableau(cards, state.tableau[destination])) return state
        // removeSource returns null if the selection no longer matches the state. Its flag records
        // whether a hidden card was turned up, which finishMove scores.
        val moved = removeSource(state, source, cards.size) ?: return state
        val tableau = moved.first.tableau.toMutableList()
        tableau[destination] = tableau[destination] + cards
        return finishMove(moved.first.copy(tableau = tableau, moves = state.moves + 1), moved.second)
    }

    // Only single cards go to a foundation. From the tableau, selectedCards returns the run from
    // index to the end, so only the pile's last card qualifies.
    fun moveToFoundation(state: SolitaireState, source: SolitaireSelection, destination: SolitaireSuit): SolitaireState {
        if (state.paused || state.gameOver || (source.type == SolitaireSourceType.FOUNDATION && source.suit == destination)) return state
        val cards = selectedCards(state, source) ?: return state
        if (cards.size != 1) return state
        val card = cards.single()
        val foundation = state.foundations[destination].orEmpty()
        if (!canPlaceOnFoundation(card, destination, foundation)) return state
        val moved = removeSource(state, source, 1) ?: return state
        val foundations = moved.first.foundations.toMutableMap()
        foundations[destination] = foundations[destination].orEmpty() + cards.single()
        return finishMove(
            moved.first.copy(
                foundations = foundations,
                // A card moved from one foundation to another (only a joker can) scores nothing.
                points = state.points + if (source.type == SolitaireSourceType.FOUNDATION) 0 else 10,
                moves = state.moves + 1,
            ),
            moved.second,
        )
    }

    // A normal card goes to its own suit. A joker goes to the first suit in entries order that
    // accepts it, which is the first suit, since jokers are always accepted. Pause and game-over
    // checks come from moveToFoundation.
    fun autoFoundation(state: SolitaireState, source: SolitaireSelection): SolitaireState {
        val cards = selectedCards(state, source) ?: return state
        val card = cards.singleOrNull() ?: return state
        val destination = if (card.joker) {
            SolitaireSuit.entries.firstOrNull { suit -> canPlaceOnFoundation(card, suit, state.foundations[suit].orEmpty()) }
        } else {
            card.suit
        } ?: return state
        return moveToFoundation(state, source, destination)
    }

    // Tries real moves and returns a German message for the first one that changes the state, in a
    // fixed priority order. A paused or finished state refuses every move, so the message can only
    // be about drawing.
    fun hint(state: SolitaireState): String {
        val waste = SolitaireSelection(SolitaireSourceType.WASTE)
        if (state.waste.lastOrNull() != null) {
            if (SolitaireSuit.entries.any { moveToFoundation(state, waste, it) != state }) {
                return "Ablagekarte auf ein Fundament legen."
            }
            if ((0..6).any { moveToTableau(state, waste, it) != state }) {
                return "Ablagekarte ins Tableau verschieben."
            }
        }
        state.tableau.forEachIndexed { pile, cards ->
            cards.indices.filter { cards[it].faceUp }.forEach { index ->
                val source = SolitaireSelection(SolitaireSourceType.TABLEAU, pile, index)
                // Only a pile's last card is tried on a foundation, because moveToFoundation takes
                // a single card.
                if (index == cards.lastIndex && SolitaireSuit.entries.any { moveToFoundation(state, source, it) != state }) {
                    return "Offene Tableaukarte auf ein Fundament legen."
                }
                if ((0..6).any { it != pile && moveToTableau(state, source, it) != state }) {
                    return "Eine Kartenfolge zwischen Tableau-Stapeln verschieben."
                }
            }
        }
        // Drawing is suggested whenever the stock or waste holds cards, since draw recycles an
        // empty stock.
        return if (state.stock.isNotEmpty() || state.waste.isNotEmpty()) "Vom Stapel ziehen." else "Kein Zug gefunden."
    }

    // Works only when the stock is empty and every tableau card is face up. It then moves one card
    // to a foundation per round, waste first, skipping jokers. It stops when nothing moves, the
    // game is won, or 104 rounds have run.
    fun quickFinish(state: SolitaireState): SolitaireState {
        if (state.stock.isNotEmpty()) return state
        if (state.tableau.any { pile -> pile.any { !it.faceUp } }) return state
        var current = state
        repeat(104) {
            // Waste first, then the top card of each tableau pile; stop once nothing moves.
            val changed = current.waste.lastOrNull()?.let { card ->
                if (!card.joker) autoFoundation(current, SolitaireSelection(SolitaireSourceType.WASTE)) else null
            }?.takeIf { it != current } ?: run {
                current.tableau.withIndex().firstNotNullOfOrNull { (pile, cards) ->
                    if (cards.isEmpty() || cards.last().joker) {
                        null
                    } else {
                        autoFoundation(
                            current,
                            SolitaireSelection(SolitaireSourceType.TABLEAU, pile, cards.lastIndex),
                        ).takeIf { it != current }
                    }
                }
            } ?: return current
            current = changed
            if (current.gameOver) return current
        }
        return current
    }

    // Waste and foundation selections give just their top card. A tableau selection gives the run
    // from index to the end, or null if the index is out of range or that card is face down.
    private fun selectedCards(state: SolitaireState, source: SolitaireSelection): List<SolitaireCard>? {
        return when (source.type) {
            SolitaireSourceType.WASTE -> state.waste.lastOrNull()?.let(::listOf)
            SolitaireSourceType.TABLEAU -> {
                val pile = state.tableau.getOrNull(source.pile) ?: return null
                if (source.index !in pile.indices || !pile[source.index].faceUp) null else pile.drop(source.index)
            }
            SolitaireSourceType.FOUNDATION -> state.foundations[source.suit ?: return null].orEmpty().lastOrNull()?.let(::listOf)
        }
    }

    private fun removeSource(state: SolitaireState, source: SolitaireSelection, count: Int): Pair<SolitaireState, Boolean>? {
        return when (source.type) {
            SolitaireSourceType.WASTE -> state.waste.takeIf { it.size >= count }?.let { state.copy(waste = state.waste.dropLast(count)) to false }
            SolitaireSourceType.TABLEAU -> {
                val pile = state.tableau.getOrNull(source.pile) ?: return null
                // The run taken off a tableau pile must be exactly the length that was selected.
                if (source.index !in pile.indices || pile.size - source.index != count) return null
                val remaining = pile.take(source.index).toMutableList()
                // After the run is removed, a face-down card left on top is turned face up.
                val flipped = remaining.isNotEmpty() && !remaining.last().faceUp
                if (flipped) remaining[remaining.lastIndex] = remaining.last().copy(faceUp = true)
                val tableau = state.tableau.toMutableList()
                tableau[source.pile] = remaining
                state.copy(tableau = tableau) to flipped
            }
            SolitaireSourceType.FOUNDATION -> {
                val suit = source.suit ?: return null
                val foundation = state.foundations[suit].orEmpty()
                if (foundation.size < count) return null
                val foundations = state.foundations.toMutableMap()
                foundations[suit] = foundation.dropLast(count)
                state.copy(foundations = foundations) to false
            }
        }
    }

    // A win needs 13 non-joker cards on every suit's foundation, so jokers on foundations do not
    // count. Winning also clears pause.
    private fun finishMove(state: SolitaireState, flipped: Boolean): SolitaireState {
        val scored = if (flipped) state.copy(points = state.points + 5) else state
        return if (SolitaireSuit.entries.all { suit -> scored.foundations[suit].orEmpty().count { !it.joker } == 13 }) {
            scored.copy(paused = false, gameOver = true)
        } else {
            scored
        }
    }
}
