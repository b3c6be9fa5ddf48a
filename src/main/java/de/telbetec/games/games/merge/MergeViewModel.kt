/*
 * Keeps the merge game's state for the UI and writes every change to the game repository through
 * one ordered queue. On start it restores the stored save if its schema version matches and it
 * decodes; otherwise it queues a save of a fresh game. Until that start-up work ends, the public
 * actions return at once, and saveBeforeExit reports false. Each action gets its next state from
 * MergeEngine, publishes it on the state flow and then queues it. Callers that need the outcome
 * wait on a CompletableDeferred, which the queue consumer completes after the write.
 */
package de.telbetec.games.games.merge

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.telbetec.games.core.model.GameId
import de.telbetec.games.core.persistence.GameDatabase
import de.telbetec.games.core.persistence.GameRepository
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONException

class MergeViewModel(application: Application) : AndroidViewModel(application) {
    private val engine = MergeEngine()
    private val repository = GameRepository(GameDatabase.get(application))
    /**
     * With unlimited capacity, send never suspends for room, so queuing a save does not wait on a
     * slow write.
     */
    private val saveQueue = Channel<SaveRequest>(capacity = Channel.UNLIMITED)
    /**
     * Set only after the start-up load ends, so no action can save over a stored game before it is
     * restored.
     */
    private var loaded = false
    private val mutableState = MutableStateFlow(engine.newGame())
    val state: StateFlow<MergeState> = mutableState.asStateFlow()

    private data class SaveRequest(
        val state: MergeState,
        val completion: CompletableDeferred<Unit>? = null,
    )

    init {
        // Single consumer so that saves are written one after another in order.
        viewModelScope.launch {
            for (request in saveQueue) {
                // A failed write is caught here, so the consumer loop keeps serving later
                // requests.
                val result = runCatching { persist(request.state) }
                // Plain requests from enqueueSave carry no completion, so their failures are
                // dropped.
                request.completion?.let { completion ->
                    result.fold(
                        onSuccess = { completion.complete(Unit) },
                        onFailure = completion::completeExceptionally,
                    )
                }
            }
        }
        viewModelScope.launch {
            // A save with another schema version is treated as missing, and the fresh game is then
            // queued over it.
            val saved = repository.loadSave(GameId.MERGE)
                ?.takeIf { it.schemaVersion == MergeStateCodec.SCHEMA_VERSION }
                ?.payload
                ?.let(MergeStateCodec::decode)
            if (saved != null) {
                mutableState.value = saved
            } else {
                enqueueSave(mutableState.value)
            }
            loaded = true
        }
    }

    fun move(direction: MergeDirection) {
        if (!loaded) return
        val previous = mutableState.value
        val next = engine.move(previous, direction)
        // If the engine returns a state equal to the current one, nothing is published or saved.
        if (next == previous) return
        mutableState.value = next
        viewModelScope.launch {
            enqueueSave(next)
            // A high score is recorded only on the move that turns gameOver from false to true.
            // The secondary score is the largest grid value, or null if the grid is empty.
            if (!previous.gameOver && next.gameOver) {
                repository.addHighScore(
                    gameId = GameId.MERGE,
                    mode = "classic-4x4",
                    score = next.score.toLong(),
                    secondaryScore = next.grid.maxOrNull()?.toLong(),
                    gameVersion = MergeStateCodec.GAME_VERSION,
                )
            }
        }
    }

    fun continueAfterWin() {
        if (!loaded) return
        update(engine.continueAfterWin(mutableState.value))
    }

    fun newGame() {
        if (!loaded) return
        val current = mutableState.value
        // A new game keeps the best score and the chosen display mode.
        update(engine.newGame(best = current.best).copy(displayMode = current.displayMode))
    }

    fun setDisplayMode(mode: MergeDisplayMode) {
        if (!loaded || mutableState.value.displayMode == mode) return
        update(mutableState.value.copy(displayMode = mode))
    }

    fun saveNow(onResult: (String) -> Unit) {
        if (!loaded) return
        viewModelScope.launch {
            // Waits until this exact snapshot is written, after any saves queued before it.
            val saved = runCatching { enqueueSaveAndWait(mutableState.value) }.isSuccess
            onResult(if (saved) "Spielstand gespeichert." else "Spielstand konnte nicht gespeichert werden.")
        }
    }

    fun saveBeforeExit(onResult: (Boolean) -> Unit) {
        if (!loaded) {
            onResult(false)
            return
        }
        viewModelScope.launch {
            val saved = runCatching { enqueueSaveAndWait(mutableState.value) }.isSuccess
            onResult(saved)
        }
    }

    fun loadNow(onResult: (String) -> Unit) {
        if (!loaded) return
        viewModelScope.launch {
            // Flushes the current state first, so the stored save is up to date before it is read
            // back. A failed flush is ignored, and loading goes on.
            runCatching { enqueueSaveAndWait(mutableState.value) }
            val saved = repository.loadSave(GameId.MERGE)
                ?.takeIf { it.schemaVersion == MergeStateCodec.SCHEMA_VERSION }
                ?.payload
                ?.let(MergeStateCodec::decode)
            if (saved == null) {
                onResult("Kein gültiger Spielstand gefunden.")
            } else {
                // The loaded state is not queued again, since it was just read from storage.
                mutableState.value = saved
                onResult("Spielstand geladen.")
            }
        }
    }

    private fun update(next: MergeState) {
        mutableState.value = next
        // The state is published at once, and the save is queued in a coroutine because send
        // suspends.
        viewModelScope.launch { enqueueSave(next) }
    }

    private suspend fun enqueueSave(state: MergeState) {
        saveQueue.send(SaveRequest(state))
    }

    private suspend fun enqueueSaveAndWait(state: MergeState) {
        val completion = CompletableDeferred<Unit>()
        saveQueue.send(SaveRequest(state, completion))
        completion.await()
    }

    /**
     * If encoding throws, the consumer's runCatching turns it into a failed completion.
     */
    @Throws(JSONException::class)
    private suspend fun persist(state: MergeState) {
        repository.save(
            gameId = GameId.MERGE,
            schemaVersion = MergeStateCodec.SCHEMA_VERSION,
            gameVersion = MergeStateCodec.GAME_VERSION,
            payload = MergeStateCodec.encode(state),
        )
    }
}
