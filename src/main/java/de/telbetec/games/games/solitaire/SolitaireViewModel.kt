/*
 * Keeps a running Klondike solitaire game for the UI. It routes game actions through the engine,
 * keeps an undo history, saves each changed state and records a high score when a game ends.
 * Startup loads a stored save whose schema matches and whose game is not over; otherwise it queues
 * the fresh game. Until that finishes, `loaded` stays false and actions, undo, ticks and saves do
 * nothing. Saves pass through one channel that a single coroutine drains in order, and callers
 * that need the outcome wait on a deferred attached to their request.
 */
package de.telbetec.games.games.solitaire

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.telbetec.games.core.model.GameId
import de.telbetec.games.core.persistence.GameDatabase
import de.telbetec.games.core.persistence.GameRepository
import de.telbetec.games.core.persistence.HighScoreEntity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONException
import kotlin.time.Duration.Companion.seconds

class SolitaireViewModel(application: Application) : AndroidViewModel(application) {
    private val engine = SolitaireEngine()
    private val database = GameDatabase.get(application)
    private val repository = GameRepository(database)
    private val mutableState = MutableStateFlow(engine.newGame())
    val state: StateFlow<SolitaireState> = mutableState.asStateFlow()

    private val mutableHighScores = MutableStateFlow<List<HighScoreEntity>>(emptyList())
    val highScores: StateFlow<List<HighScoreEntity>> = mutableHighScores.asStateFlow()

    /**
     * Set to true only at the end of the startup load. Every public entry that changes or saves
     * state checks it first.
     */
    private var loaded = false

    /**
     * Unlimited capacity, so sends never wait for a slow write. The first init block consumes
     * requests in the order they were sent.
     */
    private val saveQueue = Channel<SaveRequest>(Channel.UNLIMITED)

    /**
     * Holds earlier states with the oldest first. `applyAction` caps it at 50, and new game and
     * load clear it.
     */
    private val undo = ArrayDeque<SolitaireState>()

    init {
        // Persists queued saves one after another and reports the outcome to any waiter.
        viewModelScope.launch {
            for (request in saveQueue) {
                // `runCatching` keeps a failed write from ending the loop, so later saves still
                // run.
                runCatching { persist(request.state) }
                    .onSuccess { request.completion?.complete(Unit) }
                    .onFailure { request.completion?.completeExceptionally(it) }
            }
        }
    }

    init {
        viewModelScope.launch {
            // Yields null when there is no save, when its schema version differs, or when it has
            // no payload.
            val save = repository.loadSave(GameId.SOLITAIRE)
                ?.takeIf { it.schemaVersion == SolitaireStateCodec.SCHEMA_VERSION }
                ?.payload
                ?.let(SolitaireStateCodec::decode)
            // A finished saved game is not resumed. The freshly dealt game is queued instead, so
            // storage matches what is shown.
            if (save != null && !save.gameOver) mutableState.value = save else enqueueSave(mutableState.value)
            loaded = true
            refreshHighScores()
        }
        viewModelScope.launch {
            while (true) {
                delay(1.seconds)
                if (loaded) {
                    // Tick results skip `update`, so they are neither queued for saving nor added
                    // to undo.
                    val next = engine.tick(mutableState.value)
                    if (next != mutableState.value) mutableState.value = next
                }
            }
        }
    }

    fun draw() = applyAction(engine::draw)
    fun toggleJoker() = applyAction(engine::toggleJoker)
    /**
     * Pausing and resuming never become undo steps.
     */
    fun togglePause() = applyAction(engine::togglePause, rememberUndo = false)
    fun moveToTableau(source: SolitaireSelection, destination: Int) = applyAction({ engine.moveToTableau(it, source, destination) })
    fun moveToFoundation(source: SolitaireSelection, destination: SolitaireSuit) = applyAction({ engine.moveToFoundation(it, source, destination) })

    fun autoFoundation(source: SolitaireSelection): Boolean {
        val before = mutableState.value
        applyAction({ engine.autoFoundation(it, source) })
        // Returns true only if the engine changed the state. It also returns false before loading
        // finishes.
        return mutableState.value != before
    }

    fun quickFinish() = applyAction(engine::quickFinish)
    fun hint(): String = engine.hint(mutableState.value)

    fun setDrawMode(mode: Int) {
        if (!loaded) return
        update(engine.setDrawMode(mutableState.value, mode))
    }

    fun undo() {
        if (!loaded || undo.isEmpty()) return
        // The restored state is saved like any other change. Nothing is kept for redo.
        update(undo.removeLast())
    }

    fun newGame() {
        if (!loaded) return
        undo.clear()
        // The new deal keeps the current draw mode.
        update(engine.newGame(mutableState.value.drawMode))
    }

    fun pauseForBackground() {
        // The paused check matters because `togglePause` on an already paused game would resume
        // it.
        if (loaded && !mutableState.value.paused && !mutableState.value.gameOver) update(engine.togglePause(mutableState.value))
    }

    fun saveNow(onResult: (String) -> Unit) {
        if (!loaded) return
        viewModelScope.launch {
            runCatching { enqueueSaveAndWait(mutableState.value) }
                .onSuccess { onResult("Spielstand gespeichert.") }
                .onFailure { onResult("Spielstand konnte nicht gespeichert werden.") }
        }
    }
    fun loadNow(onResult: (String) -> Unit) {
        if (!loaded) return
        viewModelScope.launch {
            val save = repository.loadSave(GameId.SOLITAIRE)
                ?.takeIf { it.schemaVersion == SolitaireStateCodec.SCHEMA_VERSION }
                ?.payload
                ?.let(SolitaireStateCodec::decode)
            // Uses the same checks as startup. On success the undo history is cleared, because its
            // states belong to the replaced game.
            if (save == null || save.gameOver) {
                onResult("Kein gültiger Spielstand gefunden.")
            } else {
                undo.clear()
                mutableState.value = save
                onResult("Spielstand geladen.")
            }
        }
    }

    fun saveBeforeExit(onResult: (Boolean) -> Unit) {
        if (!loaded) {
            onResult(false)
            return
        }
        // Pauses a running game so it is saved and restored paused. The state is assigned directly
        // rather than through `update`, so only this waited-for save is queued.
        val state = if (!mutableState.value.paused && !mutableState.value.gameOver) {
            engine.togglePause(mutableState.value)
        } else {
            mutableState.value
        }
        mutableState.value = state
        viewModelScope.launch {
            val success = runCatching { enqueueSaveAndWait(state) }.isSuccess
            onResult(success)
        }
    }

    fun refreshHighScores() {
        if (!loaded) return
        viewModelScope.launch {
            mutableHighScores.value = database.highScoreDao()
                .topScores(GameId.SOLITAIRE.storageId, "klondike")
        }
    }

    private fun applyAction(transform: (SolitaireState) -> SolitaireState, rememberUndo: Boolean = true) {
        if (!loaded) return
        val old = mutableState.value
        val next = transform(old)
        // Compares by equality, so a move the engine rejects adds no undo step and no save.
        if (next != old) {
            if (rememberUndo) {
                undo.addLast(old)
                // Keep at most 50 undo steps.
                if (undo.size > 50) undo.removeFirst()
            }
            update(next)
            // Fires only on the change into game over, so later actions on a finished game add no
            // duplicate score. Example: 250 seconds gives a score value of 99,750 and a time of
            // 250,000 ms; past 100,000 seconds the value is clamped to 0.
            if (!old.gameOver && next.gameOver) {
                viewModelScope.launch {
                    repository.addHighScore(
                        GameId.SOLITAIRE,
                        "klondike",
                        next.points.toLong(),
                        (100_000L - next.seconds).coerceAtLeast(0),
                        next.seconds * 1_000L,
                        next.moves,
                        SolitaireStateCodec.GAME_VERSION,
                    )
                    refreshHighScores()
                }
            }
        }
    }

    private fun update(state: SolitaireState) {
        mutableState.value = state
        viewModelScope.launch { enqueueSave(state) }
    }

    private suspend fun enqueueSave(state: SolitaireState) {
        saveQueue.send(SaveRequest(state))
    }

    private suspend fun enqueueSaveAndWait(state: SolitaireState) {
        val completion = CompletableDeferred<Unit>()
        saveQueue.send(SaveRequest(state, completion))
        // Resumes once the consumer has written this request. It rethrows the write's exception if
        // the write failed.
        completion.await()
    }

    @Throws(JSONException::class)
    private suspend fun persist(state: SolitaireState) {
        repository.save(GameId.SOLITAIRE, SolitaireStateCodec.SCHEMA_VERSION, SolitaireStateCodec.GAME_VERSION, SolitaireStateCodec.encode(state))
    }

    /**
     * `completion` is null for fire-and-forget saves, which nobody waits on.
     */
    private data class SaveRequest(
        val state: SolitaireState,
        val completion: CompletableDeferred<Unit>? = null,
    )
}
