/*
 * Renders the Mines game: a toolbar, a status panel, a board of square cells, and dialogs for a
 * new game, a custom board and high scores. All game state comes from MinesViewModel as a
 * MinesState flow that the screen only reads. Every tap is forwarded to a view-model method, whose
 * new state recomposes the board. Dialog visibility lives in rememberSaveable flags, so open
 * dialogs survive configuration changes. Leaving goes through saveBeforeExit, and stopping the app
 * calls pauseForBackground.
 */
package de.telbetec.games.games.mines

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.telbetec.games.R
import de.telbetec.games.ui.GameIconButton
import de.telbetec.games.ui.HighScoreDialog
import de.telbetec.games.ui.clockText
import kotlinx.coroutines.launch

@Composable
fun MinesScreen(
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    viewModel: MinesViewModel = viewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. The last
    // collected value keeps driving the UI until collection resumes.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val highScores by viewModel.highScores.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    var showNewGame by rememberSaveable { mutableStateOf(false) }
    var showCustom by rememberSaveable { mutableStateOf(false) }
    var showHighScores by rememberSaveable { mutableStateOf(false) }
    // This is plain remember rather than saveable, so the guard starts out false again whenever
    // the screen is recreated.
    var exiting by remember { mutableStateOf(false) }
    // The lambda is remembered per scope, so the same instance is passed to the view model across
    // recompositions. Each call launches its own coroutine because showSnackbar suspends until the
    // message is dismissed. The host state shows one message at a time, so messages sent close
    // together wait their turn.
    val showMessage: (String) -> Unit = remember(scope) { { message -> scope.launch { snackbar.showSnackbar(message) } } }

    // The timer stops while the app is in the background.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) { viewModel.pauseForBackground() }
    // Leaves only after the save succeeded; the flag blocks a second save while one runs.
    BackHandler {
        if (!exiting) {
            exiting = true
            // exiting is reset before onBack is decided, so after a failed save another back press
            // starts a new save attempt.
            viewModel.saveBeforeExit { saved -> exiting = false; if (saved) onBack() }
        }
    }

    Box(modifier.fillMaxSize().background(MinesBackground)) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = 12.dp, end = 12.dp, top = 10.dp, bottom = 30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Image(painterResource(R.drawable.banner_mines), contentDescription = "Mines", modifier = Modifier.fillMaxWidth().height(112.dp), contentScale = ContentScale.Fit)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)) {
                // Both the icon and the label follow state.paused, and the same togglePause
                // handles both directions.
                GameIconButton(if (state.paused) R.drawable.ic_play else R.drawable.ic_pause, if (state.paused) "Fortsetzen" else "Pause", MinesPanel, viewModel::togglePause)
                GameIconButton(R.drawable.ic_save, "Speichern", MinesPanel) { viewModel.saveNow(showMessage) }
                GameIconButton(R.drawable.ic_load, "Laden", MinesPanel) { viewModel.loadNow(showMessage) }
                // The refresh is requested before the dialog opens. The dialog shows whatever
                // highScores currently holds and updates when the flow emits the refreshed list.
                GameIconButton(R.drawable.ic_trophy, "Highscores", MinesPanel) { viewModel.refreshHighScores(); showHighScores = true }
                GameIconButton(R.drawable.ic_refresh, "Neues Spiel", MinesPanel) { showNewGame = true }
            }
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(MinesPanel).padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("Minen übrig: ${state.minesRemaining}", color = MinesText, fontWeight = FontWeight.Bold)
                Text("Zeit: ${clockText(state.seconds)}", color = MinesGold, fontWeight = FontWeight.Bold)
            }
            // The order of the when matters. A finished game's outcome wins over the paused flag,
            // and the tap hint appears only while a game runs unpaused. Only a loss turns the text
            // red.
            Text(
                when {
                    state.outcome == MinesOutcome.WON -> "Gewonnen! Alle sicheren Felder sind offen."
                    state.outcome == MinesOutcome.LOST -> "Verloren! Du hast eine Mine getroffen."
                    state.paused -> "Pausiert"
                    else -> "Tippen öffnet, lange drücken setzt eine Flagge."
                },
                color = if (state.outcome == MinesOutcome.LOST) MinesRed else MinesGold,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
            )
            MinesBoard(state, viewModel::open, viewModel::chord, viewModel::toggleFlag)
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }

    if (showNewGame) {
        AlertDialog(
            onDismissRequest = { showNewGame = false },
            confirmButton = { TextButton(onClick = { showNewGame = false }) { Text("Abbrechen") } },
            title = { Text("Neues Spiel") },
            text = {
                Column {
                    // Every difficulty is listed. CUSTOM starts no game here; it opens the custom
                    // dialog, which supplies its own cell and mine counts.
                    MinesDifficulty.entries.forEach { difficulty ->
                        TextButton(onClick = {
                            showNewGame = false
                            if (difficulty == MinesDifficulty.CUSTOM) showCustom = true else viewModel.newGame(difficulty)
                        }) { Text(difficulty.label, color = MinesText) }
                    }
                }
            },
            containerColor = MinesPanelDark,
        )
    }
    if (showCustom) CustomGameDialog(onDismiss = { showCustom = false }) { cells, mines ->
        showCustom = false
        // Only this path passes explicit counts; the preset entries call newGame with the
        // difficulty alone.
        viewModel.newGame(MinesDifficulty.CUSTOM, cells, mines)
    }
    if (showHighScores) {
        // The title uses the current game's difficulty label. Each entry's duration is in
        // milliseconds and is shown as whole seconds by integer division, with a missing duration
        // shown as 0; for example, 83500 ms shows as 83 s.
        HighScoreDialog("Highscores · ${state.difficulty.label}", highScores, MinesMuted, MinesText, MinesPanelDark, { showHighScores = false }) {
            "${it.score} Punkte · ${(it.durationMillis ?: 0) / 1000} s"
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun MinesBoard(state: MinesState, onOpen: (Int, Int) -> Unit, onChord: (Int, Int) -> Unit, onFlag: (Int, Int) -> Unit) {
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))) {
        // matchParentSize takes no part in measuring the Box, so the background image is sized to
        // the cell grid and never makes the board larger.
        Image(painterResource(R.drawable.mines_background), null, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
        Column(Modifier.fillMaxWidth().padding(6.dp)) {
            repeat(state.rows) { row ->
                Row(Modifier.fillMaxWidth()) {
                    repeat(state.columns) { column ->
                        val cell = state.cells[row * state.columns + column]
                        // A tap on an open number chords; a tap on a closed cell opens it.
                        val description = when {
                            !cell.open && cell.flagged -> "Flagge"
                            !cell.open -> "verdeckt"
                            cell.mine -> "Mine"
                            else -> cell.adjacent.toString()
                        }
                        Box(
                            Modifier.weight(1f).aspectRatio(1f).padding(1.dp)
                                .combinedClickable(onClick = { if (cell.open) onChord(row, column) else onOpen(row, column) }, onLongClick = { onFlag(row, column) })
                                .semantics { contentDescription = "Feld ${row + 1}-${column + 1}: $description" },
                        ) {
                            Image(painterResource(if (cell.open) R.drawable.mines_grass else R.drawable.mines_fog), null, Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
                            // An open cell with 0 neighbouring mines gets no overlay, only the
                            // grass image.
                            val overlay = when {
                                !cell.open && cell.flagged -> R.drawable.mines_flag
                                cell.open && cell.mine -> R.drawable.mines_mine
                                cell.open && cell.adjacent > 0 -> numberArt(cell.adjacent)
                                else -> null
                            }
                            overlay?.let { Image(painterResource(it), null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun CustomGameDialog(onDismiss: () -> Unit, onStart: (Int, Int) -> Unit) {
    var cellsText by rememberSaveable { mutableStateOf(MinesDifficulty.CUSTOM.targetCells.toString()) }
    var minesText by rememberSaveable { mutableStateOf(MinesDifficulty.CUSTOM.mines.toString()) }
    // The engine clamps both numbers; only an empty or non-numeric field blocks the start.
    val cells = cellsText.toIntOrNull()
    val mines = minesText.toIntOrNull()
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { if (cells != null && mines != null) onStart(cells, mines) }, enabled = cells != null && mines != null) { Text("Starten") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Abbrechen") } },
        title = { Text("Eigenes Spielfeld") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The number keyboard only suggests digits; other or pasted text still reaches the
                // field. toIntOrNull then returns null, which disables Start, and so does a value
                // too large for Int, such as 99999999999.
                OutlinedTextField(cellsText, { cellsText = it }, label = { Text("Anzahl Felder") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                OutlinedTextField(minesText, { minesText = it }, label = { Text("Anzahl Minen") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            }
        },
        containerColor = MinesPanelDark,
    )
}

/**
 * Maps a neighbour count to its artwork. The caller passes only counts above 0, and every count
 * from 8 up falls to the 8 image.
 */
private fun numberArt(count: Int): Int = when (count) {
    1 -> R.drawable.mines_number_1
    2 -> R.drawable.mines_number_2
    3 -> R.drawable.mines_number_3
    4 -> R.drawable.mines_number_4
    5 -> R.drawable.mines_number_5
    6 -> R.drawable.mines_number_6
    7 -> R.drawable.mines_number_7
    else -> R.drawable.mines_number_8
}

/**
 * These colours are private to this screen and given in ARGB, so a top byte below FF, as in
 * MinesPanel, draws partly transparent over what lies beneath.
 */
private val MinesBackground = Color(0xFF0E1A0E)
private val MinesPanel = Color(0xE3203A20)
private val MinesPanelDark = Color(0xFF122212)
private val MinesGold = Color(0xFFF6D365)
private val MinesText = Color(0xFFF3F7EE)
private val MinesMuted = Color(0xFFB6C7B0)
private val MinesRed = Color(0xFFFF7A6B)
