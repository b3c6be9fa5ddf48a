/*
 * Holds the mines game state as a StateFlow for the UI and runs each user action, plus a tick once
 * a second, through MinesEngine. Every changed state is written to the database through an
 * unbounded channel that a single coroutine reads, so saves land in the order they were queued.
 * Callers that need confirmation attach a CompletableDeferred. Until the stored save has been read
 * at startup, the loaded flag makes actions, ticks and save requests return early, so nothing
 * overwrites the stored game first. A win adds a high score and reloads the list for the current
 * difficulty.
 */
package de.telbetec.games.games.mines

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.telbetec.games.core.model.GameId
import de.telbetec.games.core.persistence.GameDatabase
import de.telbetec.games.core.persistence.GameRepository
import de.telbetec.games.core.persistence.HighScoreEntity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.Locale

class MinesViewModel(application: Application) : AndroidViewModel(application) {
    private val engine = MinesEngine()
    private val database = GameDatabase.get(application)
    private val repository = GameRepository(database)
    private val mutableState = MutableStateFlow(engine.newGame(MinesDifficulty.EASY))
    private val mutableHighScores = MutableStateFlow<List<HighScoreEntity>>(emptyList())
    /**
     * Becomes true only after the startup load finishes. Until then every public action returns
     * early, and saveBeforeExit reports false.
     */
    private var loaded = false
    /**
     * With unlimited capacity, send never waits for room, so queuing a save does not hold up the
     * caller behind slow writes.
     */
    private val saveQueue = Channel<SaveRequest>(Channel.UNLIMITED)
    val state: StateFlow<MinesState> = mutableState.asStateFlow()
    val highScores: StateFlow<List<HighScoreEntity>> = mutableHighScores.asStateFlow()

    init {
        // Single consumer so that saves are written one after another in order.
        viewModelScope.launch {
            for (request in saveQueue) {
                // A failed write is caught so the loop keeps serving later requests. The failure
                // reaches only callers that passed a completion.
                val failure = runCatching { persist(request.state) }.exceptionOrNull()
                request.completion?.let { completed -> if (failure == null) completed.complete(Unit) else completed.completeExceptionally(failure) }
            }
        }
        viewModelScope.launch {
            val entity = repository.loadSave(GameId.MINES)
            // A save stored under another schema version counts as no save at all.
            val loadedState = entity?.takeIf { it.schemaVersion == MinesStateCodec.SCHEMA_VERSION }?.payload?.let(MinesStateCodec::decode)
            // With no usable save, the initial easy game is stored so the database always holds a
            // readable state afterwards.
            if (loadedState != null) mutableState.value = loadedState else enqueueSave(mutableState.value)
            loaded = true
            refreshHighScores()
        }
        viewModelScope.launch {
            // Ticks that return a state equal to the current one are neither published nor saved,
            // so an unchanged game causes no writes.
            while (true) {
                delay(1_000)
                if (loaded) {
                    val current = mutableState.value
                    val updated = engine.tick(current)
                    if (updated != current) update(updated)
                }
            }
        }
    }

    fun open(row: Int, column: Int) = applyGameAction { engine.open(it, row, column) }
    fun toggleFlag(row: Int, column: Int) = applyGameAction { engine.toggleFlag(it, row, column) }
    fun chord(row: Int, column: Int) = applyGameAction { engine.chord(it, row, column) }
    fun togglePause() = applyGameAction { engine.togglePause(it) }
    fun pauseForBackground() {
        if (!loaded) return
        val current = mutableState.value
        val updated = engine.pause(current)
        if (updated != current) update(updated)
    }

    /**
     * The defaults come from the current difficulty, so newGame() restarts with the same settings.
     */
    fun newGame(difficulty: MinesDifficulty = mutableState.value.difficulty, targetCells: Int = difficulty.targetCells, mineCount: Int = difficulty.mines) {
        if (!loaded) return
        update(engine.newGame(difficulty, targetCells, mineCount))
        viewModelScope.launch { refreshHighScores() }
    }

    fun saveNow(onResult: (String) -> Unit) {
        if (!loaded) return
        viewModelScope.launch {
            onResult(if (runCatching { enqueueSaveAndWait(mutableState.value) }.isSuccess) "Spielstand gespeichert." else "Spielstand konnte nicht gespeichert werden.")
        }
    }

    fun loadNow(onResult: (String) -> Unit) {
        if (!loaded) return
        viewModelScope.launch {
            // Flushes the current state first. Because the single consumer writes in order, all
            // earlier queued saves are also on disk before the read. A failed flush is ignored and
            // the read still happens.
            runCatching { enqueueSaveAndWait(mutableState.value) }
            val entity = repository.loadSave(GameId.MINES)
            val loadedState = entity?.takeIf { it.schemaVersion == MinesStateCodec.SCHEMA_VERSION }?.payload?.let(MinesStateCodec::decode)
            if (loadedState == null) {
                onResult("Kein gültiger Spielstand gefunden.")
            } else {
                // Set directly instead of through update, so the state just read is not queued to
                // be written again.
                mutableState.value = loadedState
                onResult("Spielstand geladen.")
            }
        }
    }

    fun saveBeforeExit(onResult: (Boolean) -> Unit) {
        if (!loaded) {
            onResult(false)
            return
        }
        // The paused state is published at once and that same value is saved, so the stored game
        // resumes paused.
        val paused = engine.pause(mutableState.value)
        mutableState.value = paused
        viewModelScope.launch {
            onResult(runCatching { enqueueSaveAndWait(paused) }.isSuccess)
        }
    }
    fun refreshHighScores() {
        if (!loaded) return
        viewModelScope.launch {
            mutableHighScores.value = database.highScoreDao().topScores(GameId.MINES.storageId, scoreMode(mutableState.value.difficulty))
        }
    }

    private fun applyGameAction(action: (MinesState) -> MinesState) {
        if (!loaded) return
        val current = mutableState.value
        val updated = action(current)
        if (updated != current) {
            update(updated)
            // A score is added only on the step into WON, so later actions on a won game add
            // nothing. For example, 42 seconds scores 100000 - 420 = 99580, and any time of 10000
            // seconds or more floors at 1.
            if (current.outcome != MinesOutcome.WON && updated.outcome == MinesOutcome.WON) {
                viewModelScope.launch {
                    repository.addHighScore(
                        GameId.MINES,
                        scoreMode(updated.difficulty),
                        (100_000 - updated.seconds * 10).coerceAtLeast(1).toLong(),
                        null,
                        updated.seconds * 1000L,
                        updated.revealed,
                        MinesStateCodec.GAME_VERSION,
                    )
                    refreshHighScores()
                }
            }
        }
    }

    private fun update(state: MinesState) {
        mutableState.value = state
        // send suspends, so it runs in a coroutine. Each update queues its own full snapshot
        // rather than a reference to the flow.
        viewModelScope.launch { enqueueSave(state) }
    }

    private suspend fun enqueueSave(state: MinesState) {
        saveQueue.send(SaveRequest(state))
    }

    private suspend fun enqueueSaveAndWait(state: MinesState) {
        val done = CompletableDeferred<Unit>()
        saveQueue.send(SaveRequest(state, done))
        done.await()
    }

    private suspend fun persist(state: MinesState) {
        repository.save(GameId.MINES, MinesStateCodec.SCHEMA_VERSION, MinesStateCodec.GAME_VERSION, MinesStateCodec.encode(state))
    }

    /**
     * Locale.ROOT keeps the key the same on every device language, so EASY always becomes easy.
     */
    private fun scoreMode(difficulty: MinesDifficulty) = difficulty.name.lowercase(Locale.ROOT)

    /**
     * A null completion marks a fire-and-forget save that nobody awaits.
     */
    private data class SaveRequest(val state: MinesState, val completion: CompletableDeferred<Unit>? = null)
}
