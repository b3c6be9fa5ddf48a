/*
 * Runs Mau-Mau as pure state transitions: each public move takes a MauMauState and returns a new
 * copy, and returns the input unchanged when the move is not allowed. newGame deals the cards.
 * After that, player 0 moves through playCard and humanDrawOrPass, and the other players move
 * through performAiTurn. Only advance changes currentPlayer, and it follows the direction field.
 * Pending sevens build up in drawStack until someone draws them. The log keeps the newest entries
 * first.
 */
package de.telbetec.games.games.maumau

import kotlin.random.Random

class MauMauEngine(
    private val now: () -> Long = { System.currentTimeMillis() }
) {
    // Makes one card for each suit and rank pair, grouped by suit; this fixed order is what makes
    // a seeded shuffle repeatable.
    fun createDeck(): List<MauMauCard> = MauMauSuit.entries.flatMap { suit ->
        MauMauRank.entries.map { rank -> MauMauCard(suit, rank) }
    }

    fun newGame(
        opponents: Int = 1,
        difficulty: MauMauDifficulty = MauMauDifficulty.NORMAL,
        seed: Long = now()
    ): MauMauState {
        // Clamps the opponent count, so 0 becomes 1 and 5 becomes 3, giving 2 to 4 players with
        // the human at index 0.
        val opponentCount = opponents.coerceIn(1, 3)
        val deck = createDeck().shuffled(Random(seed)).toMutableList()
        val hands = List(opponentCount + 1) { mutableListOf<MauMauCard>() }
        // Deals five rounds of one card per hand from the end of the list, which acts as the top
        // of the stock; with 4 players, 20 cards leave the deck.
        repeat(5) {
            hands.forEach { hand -> hand += deck.removeAt(deck.lastIndex) }
        }
        // A jack may not be the starting card: put it under the stock and take the next one.
        var start = deck.removeAt(deck.lastIndex)
        while (start.rank == MauMauRank.JACK && deck.isNotEmpty()) {
            // Index 0 is the bottom of the stock because every draw takes lastIndex.
            deck.add(0, start)
            start = deck.removeAt(deck.lastIndex)
        }

        val players = hands.mapIndexed { index, hand ->
            MauMauPlayer(
                name = if (index == 0) "Du" else "Gegner $index",
                human = index == 0,
                hand = hand
            )
        }

        return MauMauState(
            players = players,
            stock = deck,
            discard = listOf(start),
            currentSuit = start.suit,
            turnLog = listOf("Startkarte: ${cardLabel(start)}"),
            opponents = opponentCount,
            difficulty = difficulty,
            startedAt = now()
        )
    }

    // An index outside the player list gives an empty list instead of throwing.
    fun legalCards(state: MauMauState, playerIndex: Int = state.currentPlayer): List<MauMauCard> {
        val hand = state.players.getOrNull(playerIndex)?.hand ?: return emptyList()
        return hand.filter { canPlay(it, state) }
    }

    // Checks run in order: nothing is playable once there is a winner; while drawStack is pending,
    // only a seven may answer; otherwise a jack always fits, as does a card matching currentSuit
    // (the wished suit after a jack) or the top card's rank. Example: with currentSuit hearts and
    // a nine of hearts on top, the nine of spades fits by rank.
    fun canPlay(card: MauMauCard, state: MauMauState): Boolean {
        if (state.winner != null) return false
        if (state.drawStack > 0) return card.rank == MauMauRank.SEVEN
        return card.rank == MauMauRank.JACK ||
            card.suit == state.currentSuit ||
            card.rank == state.topCard.rank
    }

    fun playCard(
        state: MauMauState,
        playerIndex: Int,
        cardId: String,
        chosenSuit: MauMauSuit? = null
    ): MauMauState {
        // A finished game, the wrong player, a card not in the hand or an illegal card each return
        // the state unchanged.
        if (state.winner != null || playerIndex != state.currentPlayer) return state
        val player = state.players[playerIndex]
        val card = player.hand.firstOrNull { it.id == cardId } ?: return state
        if (!canPlay(card, state)) return state

        // The minus operator removes the first card equal to this one, and data-class equality
        // compares suit and rank.
        val newHand = player.hand - card
        val players = state.players.toMutableList().apply {
            this[playerIndex] = player.copy(hand = newHand)
        }
        // Only a jack sets a wish. Without a caller choice, it takes the suit held most often in
        // the remaining hand. Any other card clears chosenSuit.
        val requestedSuit = if (card.rank == MauMauRank.JACK) {
            chosenSuit ?: chooseBestSuit(newHand)
        } else {
            null
        }
        // Playing a card ends any draw phase, so both per-turn draw flags are reset here.
        val played = state.copy(
            players = players,
            discard = state.discard + card,
            currentSuit = requestedSuit ?: card.suit,
            chosenSuit = requestedSuit,
            drewThisTurn = false,
            mustPlayAfterPenalty = false,
            moves = state.moves + 1
        )

        // Emptying the hand wins at once, before any seven, eight or ace effect applies and
        // without passing the turn.
        if (newHand.isEmpty()) {
            return played.copy(
                winner = playerIndex,
                turnLog = pushLog(played.turnLog, "${player.name} gewinnt mit ${cardLabel(card)}.")
            )
        }

        val log = pushLog(
            played.turnLog,
            "${player.name} spielt ${cardLabel(card)}${requestedSuit?.let { " und wünscht ${it.label}" }.orEmpty()}."
        )
        val withLog = played.copy(turnLog = log)
        return when (card.rank) {
            // Each seven adds 2, so two sevens in a row leave drawStack 4. The next player must
            // answer with a seven or draw 4. An eight skips one player by stepping twice.
            MauMauRank.SEVEN -> advance(withLog.copy(drawStack = withLog.drawStack + 2), 1)
            MauMauRank.EIGHT -> advance(withLog, 2)
            MauMauRank.ACE -> {
                // With two players a direction change would hand the turn back, so skip instead.
                if (players.size == 2) advance(withLog, 2)
                else advance(withLog.copy(direction = -withLog.direction), 1)
            }
            else -> advance(withLog, 1)
        }
    }

    // Acts for player 0. A pending drawStack is drawn in full and cleared. If any card then fits,
    // mustPlayAfterPenalty blocks further draws and passes until a card is played; otherwise the
    // turn passes. Outside a penalty, the first call draws one card and the second call passes.
    fun humanDrawOrPass(state: MauMauState): MauMauState {
        if (!state.humanTurn || state.mustPlayAfterPenalty) return state
        if (state.drawStack > 0) {
            val drawn = drawCards(state, 0, state.drawStack)
                .copy(drawStack = 0, drewThisTurn = false)
            val playable = legalCards(drawn, 0)
            return if (playable.isEmpty()) {
                advance(drawn.copy(mustPlayAfterPenalty = false), 1)
            } else {
                drawn.copy(mustPlayAfterPenalty = true)
            }
        }
        if (state.drewThisTurn) return advance(state.copy(drewThisTurn = false), 1)
        return drawCards(state, 0, 1).copy(drewThisTurn = true)
    }

    // Plays the best legal card if there is one. Otherwise, if a penalty is pending, it takes the
    // whole stack and retries under normal rules. Otherwise it draws one card and plays it only if
    // that card fits.
    fun performAiTurn(state: MauMauState): MauMauState {
        if (state.winner != null || state.players[state.currentPlayer].human) return state
        val playerIndex = state.currentPlayer
        val chosen = chooseAiCard(state, playerIndex)
        if (chosen != null) {
            return playCard(
                state,
                playerIndex,
                chosen.id,
                if (chosen.rank == MauMauRank.JACK) chooseBestSuit(state.players[playerIndex].hand - chosen) else null
            )
        }

        if (state.drawStack > 0) {
            val drawn = drawCards(state, playerIndex, state.drawStack).copy(drawStack = 0)
            val afterDraw = chooseAiCard(drawn, playerIndex)
            return if (afterDraw != null) {
                playCard(
                    drawn,
                    playerIndex,
                    afterDraw.id,
                    if (afterDraw.rank == MauMauRank.JACK) chooseBestSuit(drawn.players[playerIndex].hand - afterDraw) else null
                )
            } else {
                advance(drawn, 1)
            }
        }

        val drawn = drawCards(state, playerIndex, 1)
        // drawCards appends to the hand, so the last card is the new one. If nothing could be
        // drawn, it is an old card that already proved unplayable, and the turn passes.
        val drawnCard = drawn.players[playerIndex].hand.lastOrNull()
        return if (drawnCard != null && canPlay(drawnCard, drawn)) {
            playCard(
                drawn,
                playerIndex,
                drawnCard.id,
                if (drawnCard.rank == MauMauRank.JACK) chooseBestSuit(drawn.players[playerIndex].hand - drawnCard) else null
            )
        } else {
            advance(drawn, 1)
        }
    }

    fun cardLabel(card: MauMauCard): String = "${card.rank.label} ${card.suit.label}"

    private fun chooseAiCard(state: MauMauState, playerIndex: Int): MauMauCard? {
        val legal = legalCards(state, playerIndex)
        if (legal.isEmpty()) return null
        // EASY plays the first legal card in hand order. The other levels take the highest score,
        // and maxBy keeps the earliest card on ties.
        if (state.difficulty == MauMauDifficulty.EASY) return legal.first()

        val hand = state.players[playerIndex].hand
        val strict = state.difficulty == MauMauDifficulty.HARD
        return legal.maxBy { scoreCard(it, hand, state, strict) }
    }

    // Example: with two cards in hand, playing a seven that matches the current suit scores 60 +
    // 100 + 4 = 164. Strict mode holds back a jack while more than 3 cards would remain, and
    // favours a seven when another seven stays in hand to answer with.
    private fun scoreCard(card: MauMauCard, hand: List<MauMauCard>, state: MauMauState, strict: Boolean): Int {
        var score = when (card.rank) {
            MauMauRank.SEVEN -> 60
            MauMauRank.EIGHT -> 35
            MauMauRank.ACE -> 30
            MauMauRank.JACK -> 50
            MauMauRank.KING -> 14
            MauMauRank.QUEEN -> 13
            MauMauRank.TEN -> 10
            MauMauRank.NINE -> 9
        }
        val afterPlay = hand - card
        if (afterPlay.size <= 1) score += 100
        if (card.suit == state.currentSuit) score += 4
        if (card.rank == state.topCard.rank) score += 3
        if (strict && card.rank == MauMauRank.JACK && afterPlay.size > 3) score -= 14
        if (strict && card.rank == MauMauRank.SEVEN && afterPlay.any { it.rank == MauMauRank.SEVEN }) score += 12
        return score
    }

    // With an empty hand or tied counts, maxByOrNull returns the first suit in declaration order.
    private fun chooseBestSuit(hand: List<MauMauCard>): MauMauSuit =
        MauMauSuit.entries.maxByOrNull { suit -> hand.count { it.suit == suit } } ?: MauMauSuit.HEARTS

    private fun drawCards(state: MauMauState, playerIndex: Int, count: Int): MauMauState {
        var stock = state.stock.toMutableList()
        var discard = state.discard.toMutableList()
        val players = state.players.toMutableList()
        val hand = players[playerIndex].hand.toMutableList()
        var drawn = 0

        // A count below 1 still draws one card.
        repeat(count.coerceAtLeast(1)) {
            // Empty stock: reshuffle the discard pile except its top card into a new stock.
            if (stock.isEmpty() && discard.size > 1) {
                val top = discard.removeAt(discard.lastIndex)
                // The seed comes from the state, so replays match; for example, 10 moves, 6 log
                // entries and 2 cards drawn so far give seed 18.
                stock = discard.shuffled(Random(state.moves + state.turnLog.size + drawn)).toMutableList()
                discard = mutableListOf(top)
            }
            if (stock.isNotEmpty()) {
                hand += stock.removeAt(stock.lastIndex)
                drawn++
            }
        }

        // New cards sit at the end of the hand, which performAiTurn relies on.
        players[playerIndex] = players[playerIndex].copy(hand = hand)
        return state.copy(
            players = players,
            stock = stock,
            discard = discard,
            turnLog = pushLog(state.turnLog, "${players[playerIndex].name} zieht $drawn Karte${if (drawn == 1) "" else "n"}.")
        )
    }

    private fun advance(state: MauMauState, steps: Int): MauMauState {
        var index = state.currentPlayer
        repeat(steps) {
            // The double modulo keeps the index non-negative when direction is -1: from 0 with 3
            // players, (0 - 1) % 3 is -1, and (-1 + 3) % 3 is 2.
            index = ((index + state.direction) % state.players.size + state.players.size) % state.players.size
        }
        return state.copy(currentPlayer = index)
    }

    // Puts the newest entry first and keeps at most 6 entries.
    private fun pushLog(log: List<String>, entry: String): List<String> =
        (listOf(entry) + log).take(6)
}
