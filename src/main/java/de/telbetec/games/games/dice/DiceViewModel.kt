/*
 * Holds the dice game's state for the UI and saves every change through one queue. One init
 * coroutine drains an unlimited channel one request at a time, persists each encoded state and
 * completes an optional deferred so that a caller can wait. A second init coroutine restores a
 * save whose schema version matches, or else queues the fresh game, then sets loaded. Until then,
 * every public action except previews and totals returns without effect. Changes go through
 * update, and finishing a game also records a high score.
 */
package de.telbetec.games.games.dice

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.telbetec.games.core.model.GameId
import de.telbetec.games.core.persistence.GameDatabase
import de.telbetec.games.core.persistence.GameRepository
import de.telbetec.games.core.persistence.HighScoreEntity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DiceViewModel(application: Application) : AndroidViewModel(application) {
    private val engine = DiceEngine()
    private val database = GameDatabase.get(application)
    private val repository = GameRepository(database)

    private val mutableState = MutableStateFlow(engine.newGame())
    val state: StateFlow<DiceState> = mutableState.asStateFlow()

    private val mutableRolling = MutableStateFlow(false)
    val rolling: StateFlow<Boolean> = mutableRolling.asStateFlow()

    private val mutableHighScores = MutableStateFlow<List<HighScoreEntity>>(emptyList())
    val highScores: StateFlow<List<HighScoreEntity>> = mutableHighScores.asStateFlow()

    private var loaded = false
    /**
     * Unlimited capacity means send never suspends for lack of space, so producers are not held
     * back by slow saves.
     */
    private val saveQueue = Channel<SaveRequest>(Channel.UNLIMITED)

    init {
        // Saves are processed one at a time in the order they were queued.
        viewModelScope.launch {
            for (request in saveQueue) {
                runCatching { persist(request.state) }
                    .onSuccess { request.completion?.complete(Unit) }
                    .onFailure { error -> request.completion?.completeExceptionally(error) }
            }
        }
        viewModelScope.launch {
            val save = repository.loadSave(GameId.DICE)
                ?.takeIf { it.schemaVersion == DiceStateCodec.SCHEMA_VERSION }
            // A save with another schema version, or one that decodes to null, falls through to
            // the else branch, which overwrites the stored save with the current new game.
            val restored = save?.payload?.let(DiceStateCodec::decode)
            if (restored != null) {
                mutableState.value = restored
            } else {
                enqueueSave(mutableState.value)
            }
            loaded = true
            refreshHighScores()
        }
    }

    fun roll() {
        // The rolling flag blocks a second roll, toggles and selections during the 900 ms delay,
        // and the guard also blocks rolls with no rolls left or after game over.
        if (!loaded || rolling.value || mutableState.value.rollsLeft == 0 || mutableState.value.gameOver) {
            return
        }
        mutableRolling.value = true
        viewModelScope.launch {
            delay(900)
            // The roll is computed from the state as it is after the delay, not as it was when
            // roll was called.
            update(engine.roll(mutableState.value))
            mutableRolling.value = false
        }
    }

    fun toggleHold(index: Int) {
        if (!loaded || rolling.value) {
            return
        }
        val next = engine.toggleHold(mutableState.value, index)
        // A toggle the engine rejects returns an equal state, so no save is queued.
        if (next != mutableState.value) update(next)
    }

    fun selectCategory(category: DiceCategory) {
        if (!loaded || rolling.value) {
            return
        }
        val previous = mutableState.value
        val next = engine.selectCategory(previous, category)
        if (next == previous) {
            return
        }
        update(next)
        // A score is recorded only on the transition into game over, so a finished game adds one
        // high-score entry.
        if (!previous.gameOver && next.gameOver) {
            viewModelScope.launch {
                val totals = engine.totals(next.scores)
                repository.addHighScore(
                    gameId = GameId.DICE,
                    mode = "classic",
                    score = totals.total.toLong(),
                    durationMillis = next.completedAt?.let { it - next.startedAt },
                    moves = 13,
                    gameVersion = DiceStateCodec.GAME_VERSION
                )
                refreshHighScores()
            }
        }
    }

    fun newGame() {
        if (!loaded) return
        // Statistics carry over from the current game into the new one.
        update(engine.newGame(mutableState.value.statistics))
    }

    fun saveBeforeExit(onResult: (Boolean) -> Unit) {
        if (!loaded) {
            onResult(false)
            return
        }
        // A roll still waiting on its delay will finish and queue its own save after this one.
        mutableRolling.value = false
        viewModelScope.launch {
            // The channel is first-in first-out, so success means this state was written after all
            // earlier queued saves.
            onResult(runCatching { enqueueSaveAndWait(mutableState.value) }.isSuccess)
        }
    }

    fun refreshHighScores() {
        if (!loaded) return
        viewModelScope.launch {
            mutableHighScores.value = database.highScoreDao().topScores(GameId.DICE.storageId, "classic")
        }
    }

    fun previews(state: DiceState): Map<DiceCategory, Int> = engine.previews(state)

    fun totals(state: DiceState): DiceTotals = engine.totals(state.scores)

    private fun update(next: DiceState) {
        // The new state is published at once, and its save is queued asynchronously afterwards.
        mutableState.value = next
        viewModelScope.launch { enqueueSave(next) }
    }

    private data class SaveRequest(
        val state: DiceState,
        val completion: CompletableDeferred<Unit>? = null
    )

    private suspend fun enqueueSave(state: DiceState) {
        saveQueue.send(SaveRequest(state))
    }

    private suspend fun enqueueSaveAndWait(state: DiceState) {
        val completion = CompletableDeferred<Unit>()
        saveQueue.send(SaveRequest(state, completion))
        // A persist failure completes the deferred exceptionally and is rethrown here, where
        // saveBeforeExit turns it into false.
        completion.await()
    }

    private suspend fun persist(state: DiceState) {
        repository.save(
            gameId = GameId.DICE,
            schemaVersion = DiceStateCodec.SCHEMA_VERSION,
            gameVersion = DiceStateCodec.GAME_VERSION,
            payload = DiceStateCodec.encode(state)
        )
    }
}
