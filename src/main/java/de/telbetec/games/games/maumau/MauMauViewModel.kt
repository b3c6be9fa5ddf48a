/*
 * Runs one Mau-Mau game for the screen: it exposes the current state and a busy flag, applies the
 * human player's moves, then lets the engine play the opponents one at a time with a short pause
 * between turns. While that AI loop runs, the busy flag blocks human input. Every new state is
 * sent to a single queue whose one consumer writes saves in order. At startup the saved game is
 * restored if its schema version matches, otherwise the fresh game is stored, and a human win
 * records a high score.
 */
package de.telbetec.games.games.maumau

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.telbetec.games.core.model.GameId
import de.telbetec.games.core.persistence.GameDatabase
import de.telbetec.games.core.persistence.GameRepository
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.json.JSONException

class MauMauViewModel(application: Application) : AndroidViewModel(application) {
    private val engine = MauMauEngine()
    private val repository = GameRepository(GameDatabase.get(application))
    private val mutableState = MutableStateFlow(engine.newGame())
    private val mutableBusy = MutableStateFlow(false)
    /**
     * The channel is unbounded, so a send never waits for the writer to catch up.
     */
    private val saveQueue = Channel<SaveRequest>(Channel.UNLIMITED)
    /**
     * Moves, new games and saves are ignored until the startup load has finished, so a loaded save
     * cannot overwrite a move made before it arrived.
     */
    private var loaded = false
    private var aiTurns: Job? = null
    val state: StateFlow<MauMauState> = mutableState.asStateFlow()
    val busy: StateFlow<Boolean> = mutableBusy.asStateFlow()

    init {
        // Single consumer so saves are written one after another.
        viewModelScope.launch {
            for (request in saveQueue) {
                // A failed write is caught so the loop keeps serving later requests. Only a caller
                // waiting on the completion sees the error.
                val result = runCatching { persist(request.state) }
                request.completion?.let { completion ->
                    result.fold(
                        onSuccess = { completion.complete(Unit) },
                        onFailure = { completion.completeExceptionally(it) },
                    )
                }
            }
        }

        viewModelScope.launch {
            // A save with a different schema version is treated like no save, and the game starts
            // fresh.
            val loadedState = repository.loadSave(GameId.MAUMAU)
                ?.takeIf { it.schemaVersion == MauMauStateCodec.SCHEMA_VERSION }
                ?.payload
                ?.let(MauMauStateCodec::decode)

            if (loadedState == null) enqueueSave(mutableState.value) else mutableState.value = loadedState
            loaded = true
            // A restored game may stop on an opponent's turn, so the AI loop is resumed here.
            if (!mutableState.value.humanTurn && mutableState.value.winner == null) runAiTurns()
        }
    }

    fun canPlay(card: MauMauCard): Boolean = engine.canPlay(card, mutableState.value)

    fun play(card: MauMauCard, chosenSuit: MauMauSuit? = null) {
        if (!loaded || mutableBusy.value) return
        val current = mutableState.value
        if (!current.humanTurn) return
        val updated = engine.playCard(current, 0, card.id, chosenSuit)
        // Returning the same state means the engine made no change, so nothing is stored and no AI
        // turn starts.
        if (updated == current) return
        updateAndRecord(current, updated)
        runAiTurns()
    }

    fun drawOrPass() {
        if (!loaded || mutableBusy.value) return
        val current = mutableState.value
        if (!current.humanTurn) return
        val updated = engine.humanDrawOrPass(current)
        if (updated == current) return
        updateAndRecord(current, updated)
        // Drawing can leave the human still on turn. In that case no AI loop starts.
        if (!updated.humanTurn) runAiTurns()
    }

    fun newGame(opponents: Int = mutableState.value.opponents, difficulty: MauMauDifficulty = mutableState.value.difficulty) {
        if (!loaded) return
        // The old game's AI loop must not move in the new game.
        aiTurns?.cancel()
        // The cancelled loop never reaches its own reset of the flag, so it is cleared here.
        mutableBusy.value = false
        update(engine.newGame(opponents, difficulty))
    }

    fun saveBeforeExit(onResult: (Boolean) -> Unit) {
        if (!loaded) {
            onResult(false)
            return
        }
        viewModelScope.launch {
            // Because the queue is first in, first out, this call returns only after all earlier
            // queued saves and this state have been written.
            val result = runCatching { enqueueSaveAndWait(mutableState.value) }
            onResult(result.isSuccess)
        }
    }

    private fun runAiTurns() {
        // This guard keeps a second loop from starting while one is running or after the game is
        // over.
        if (mutableBusy.value || mutableState.value.winner != null) return
        mutableBusy.value = true
        aiTurns = viewModelScope.launch {
            while (mutableState.value.winner == null && !mutableState.value.humanTurn) {
                delay(520)
                val current = mutableState.value
                val updated = engine.performAiTurn(current)
                // If the engine cannot advance, this break ends the loop instead of spinning
                // forever.
                if (updated == current) break
                updateAndRecord(current, updated)
            }
            mutableBusy.value = false
        }
    }

    private fun updateAndRecord(previous: MauMauState, updated: MauMauState) {
        update(updated)
        // Record a high score only when the human player has just won.
        if (previous.winner != null || updated.winner != 0) return
        viewModelScope.launch {
            val cardPoints = updated.players.drop(1).sumOf { it.hand.size } * 100L
            // Example: opponents holding 3 and 2 cards after 40 moves score 500 + 960 = 1460. Past
            // 1000 moves the move bonus stays 0.
            val score = cardPoints + (1000 - updated.moves).coerceAtLeast(0)
            repository.addHighScore(
                gameId = GameId.MAUMAU,
                mode = "${updated.opponents}-${updated.difficulty.name.lowercase()}",
                score = score,
                durationMillis = System.currentTimeMillis() - updated.startedAt,
                moves = updated.moves,
                gameVersion = MauMauStateCodec.GAME_VERSION,
            )
        }
    }

    private fun update(updated: MauMauState) {
        mutableState.value = updated
        // Sending is a suspend call, so it is launched rather than blocking the caller.
        viewModelScope.launch { enqueueSave(updated) }
    }

    private suspend fun enqueueSave(updated: MauMauState) {
        saveQueue.send(SaveRequest(updated))
    }

    private suspend fun enqueueSaveAndWait(updated: MauMauState) {
        val completion = CompletableDeferred<Unit>()
        saveQueue.send(SaveRequest(updated, completion))
        completion.await()
    }

    @Throws(JSONException::class)
    private suspend fun persist(updated: MauMauState) {
        repository.save(GameId.MAUMAU, MauMauStateCodec.SCHEMA_VERSION, MauMauStateCodec.GAME_VERSION, MauMauStateCodec.encode(updated))
    }

    /**
     * A completion is set only by enqueueSaveAndWait. Plain saves are written without reporting
     * their result.
     */
    private data class SaveRequest(
        val state: MauMauState,
        val completion: CompletableDeferred<Unit>? = null,
    )
}
