/*
 * Draws the merge game screen and sends player input back to the view model. MergeState flows one
 * way: it is collected from model.state and handed down to the stats row, the mode switch, the
 * board and its tiles. Drags and button presses flow back as calls to the model's move, newGame,
 * continueAfterWin, setDisplayMode, saveNow and loadNow. A back press first asks the model to save
 * and leaves only once the save succeeds. Each tile is drawn as an image or as a number, depending
 * on displayMode, using the symbolFor, numberTileColor and numberTileTextColor lookups at the end
 * of the file.
 */
package de.telbetec.games.games.merge

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.telbetec.games.R
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Shared palette for the cards, buttons, board, tiles and dialogs below.
 */
private val MergeBackground = Color(0xFF120507)
private val MergePanel = Color(0xE0240A0F)
private val MergePanelStrong = Color(0xF0130408)
private val MergeFelt = Color(0xFF3A0711)
private val MergeFeltDeep = Color(0xFF170105)
private val MergeText = Color(0xFFFFF8F0)
private val MergeMuted = Color(0xFFD0BFC0)
private val MergeAccent = Color(0xFFD6B25E)
private val MergeAccentStrong = Color(0xFFF2CE76)

/**
 * The model defaults to viewModel(), so callers normally pass only onBack and get the instance
 * tied to the nearest ViewModelStoreOwner.
 */
@Composable
fun MergeScreen(
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    model: MergeViewModel = viewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and every new state recomposes the
    // screen from here down.
    val state by model.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Saveable, so the open dialogs survive configuration changes. The saving flag is not, as a
    // save still running when the screen is recreated clears only the old screen's flag.
    var showInstructions by rememberSaveable { mutableStateOf(false) }
    var showNewGameDialog by rememberSaveable { mutableStateOf(false) }
    // Blocks the back handler from starting a second save while one is still running, so repeated
    // back presses cost nothing.
    var isSaving by remember { mutableStateOf(false) }
    // remember(scope) keeps one lambda instance across recompositions. Each call launches its own
    // coroutine because showSnackbar suspends until the snackbar is gone, so several messages
    // queue up instead of blocking the caller.
    val showMessage: (String) -> Unit = remember(scope) {
        { message ->
            scope.launch { snackbar.showSnackbar(message) }
        }
    }

    // Intercepts system back while this screen is composed. The screen is left only through onBack
    // after a successful save, so a failed save keeps the player here and shows a message.
    BackHandler {
        if (!isSaving) {
            isSaving = true
            // The flag is cleared before the result is checked, so after a failed save the player
            // can press back again to retry.
            model.saveBeforeExit { saved ->
                isSaving = false
                if (saved) {
                    onBack()
                } else {
                    showMessage("Spielstand konnte nicht gespeichert werden.")
                }
            }
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(Color(0xFF28090F), MergeBackground),
                    radius = 900f,
                ),
            ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(11.dp),
        ) {
            Image(
                painter = painterResource(R.drawable.banner_merge),
                contentDescription = "Schnüddel Merge",
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 520.dp),
                contentScale = ContentScale.FillWidth,
            )

            StatsRow(state)
            ModeSwitch(state.displayMode) { model.setDisplayMode(it) }
            MergeBoard(
                state = state,
                onMove = model::move,
                onContinue = model::continueAfterWin,
                onNewGame = model::newGame,
            )
            // Confirmation is asked only when score is above 0. With a score of 0 there is nothing
            // to lose, so newGame runs at once.
            ControlRows(
                onNewGame = { if (state.score > 0) showNewGameDialog = true else model.newGame() },
                onSave = { model.saveNow(showMessage) },
                onLoad = { model.loadNow(showMessage) },
                onInstructions = { showInstructions = true },
            )
        }

        // Declared after the Column in the same Box, so it draws on top of the scrolling content
        // and stays at the bottom edge whatever the scroll position.
        SnackbarHost(
            hostState = snackbar,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }

    // The dialogs sit outside the Box because AlertDialog opens its own window and does not need a
    // place in the layout.
    if (showNewGameDialog) {
        MergeDialog(
            title = "Neues Spiel?",
            text = "Aktuelle Runde wirklich neu starten?",
            confirmLabel = "Neues Spiel",
            onConfirm = {
                showNewGameDialog = false
                model.newGame()
            },
            onDismiss = { showNewGameDialog = false },
        )
    }
    // This dialog has no cancel button. Confirming and dismissing both just close it.
    if (showInstructions) {
        MergeDialog(
            title = "Anleitung",
            text = "Schiebe alle Kacheln in eine Richtung. Treffen zwei gleiche Zahlen oder Symbole " +
                "aufeinander, verschmelzen sie zur nächsten Stufe und geben Punkte.\n\n" +
                "Nach jedem gültigen Zug erscheint eine neue 2 oder selten eine 4. Das Spiel endet, " +
                "wenn kein Zug mehr möglich ist.",
            confirmLabel = "Verstanden",
            onConfirm = { showInstructions = false },
            onDismiss = { showInstructions = false },
            showDismissButton = false,
        )
    }
}

@Composable
private fun StatsRow(state: MergeState) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = 620.dp),
    ) {
        StatCard("Score", state.score, Modifier.weight(1f))
        StatCard("Best", state.best, Modifier.weight(1f))
        // Shows the largest value on the grid. maxOrNull gives null only for an empty grid, which
        // falls back to 0.
        StatCard("Max", state.grid.maxOrNull() ?: 0, Modifier.weight(1f))
    }
}

@Composable
private fun StatCard(
    label: String,
    value: Int,
    modifier: Modifier,
) {
    Column(
        modifier = modifier
            .shadow(12.dp, RoundedCornerShape(8.dp))
            .clip(RoundedCornerShape(8.dp))
            .background(MergePanel)
            .padding(horizontal = 8.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label.uppercase(), fontSize = 11.sp, color = MergeMuted, fontWeight = FontWeight.ExtraBold)
        // Integer formatting with German grouping, so 12345 is shown as "12.345".
        Text(
            NumberFormat.getIntegerInstance(Locale.GERMANY).format(value),
            fontSize = 21.sp,
            fontWeight = FontWeight.Black,
            color = MergeText,
        )
    }
}

@Composable
private fun ModeSwitch(mode: MergeDisplayMode, onMode: (MergeDisplayMode) -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Picking the mode that is already selected still calls onMode with the same value.
        ModeButton(
            label = "Schnüddel-Stil",
            selected = mode == MergeDisplayMode.SYMBOLS,
            onClick = { onMode(MergeDisplayMode.SYMBOLS) },
        )
        ModeButton(
            label = "Klassisch",
            selected = mode == MergeDisplayMode.NUMBERS,
            onClick = { onMode(MergeDisplayMode.NUMBERS) },
        )
    }
}

@Composable
private fun ModeButton(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The selected mode uses the same filled gold style as GoldButton, and the other mode uses a
    // plain outlined button.
    if (selected) {
        Button(
            onClick = onClick,
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MergeAccentStrong,
                contentColor = Color(0xFF251912),
            ),
        ) {
            Text(label, fontWeight = FontWeight.ExtraBold)
        }
    } else {
        OutlinedButton(
            onClick = onClick,
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MergeMuted,
            ),
        ) {
            Text(label, fontWeight = FontWeight.ExtraBold)
        }
    }
}

@Composable
private fun MergeBoard(
    state: MergeState,
    onMove: (MergeDirection) -> Unit,
    onContinue: () -> Unit,
    onNewGame: () -> Unit,
) {
    // Holds the running drag totals, x in slot 0 and y in slot 1. A plain array rather than
    // Compose state, so adding to it on every drag event triggers no recomposition. remember keeps
    // it alive when pointerInput restarts.
    val dragState = remember { FloatArray(2) }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = 460.dp)
            .aspectRatio(1f)
            .shadow(18.dp, RoundedCornerShape(8.dp))
            .clip(RoundedCornerShape(8.dp))
            .background(Brush.linearGradient(listOf(MergeFelt, MergeFeltDeep)))
            .padding(10.dp)
            .pointerInput(state.gameOver, state.won, state.keepPlaying) {
                // Converted once per gesture coroutine using the PointerInputScope density, so the
                // swipe distance is the same physical length on every screen.
                val threshold = 28.dp.toPx()
                detectDragGestures(
                    onDragStart = {
                        dragState[0] = 0f
                        dragState[1] = 0f
                    },
                    onDragEnd = {
                        val x = dragState[0]
                        val y = dragState[1]
                        if (abs(x) >= threshold || abs(y) >= threshold) {
                            // A tie, where abs(x) equals abs(y), goes to the vertical branch.
                            val direction = if (abs(x) > abs(y)) {
                                if (x > 0) MergeDirection.RIGHT else MergeDirection.LEFT
                            } else {
                                if (y > 0) MergeDirection.DOWN else MergeDirection.UP
                            }
                            onMove(direction)
                        }
                    },
                    onDrag = { change, amount ->
                        change.consume()
                        dragState[0] += amount.x
                        dragState[1] += amount.y
                    },
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxSize(),
        ) {
            // The grid is a flat list in row-major order. For a board size of 4, row 2 and column
            // 1 read index 2 * 4 + 1 = 9.
            repeat(MERGE_BOARD_SIZE) { row ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(9.dp),
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                ) {
                    repeat(MERGE_BOARD_SIZE) { col ->
                        MergeCell(
                            value = state.grid[row * MERGE_BOARD_SIZE + col],
                            displayMode = state.displayMode,
                            modifier = Modifier.weight(1f).fillMaxSize(),
                        )
                    }
                }
            }
        }
        // The overlay shows at game over, or after a win until continueAfterWin sets keepPlaying.
        // If the game ends after the player chose to keep playing, won is passed as false, so the
        // overlay reads "Spiel vorbei" and offers no continue button.
        if (state.gameOver || (state.won && !state.keepPlaying)) {
            GameOverlay(
                won = state.won && !state.keepPlaying,
                onContinue = onContinue,
                onNewGame = onNewGame,
            )
        }
    }
}

@Composable
private fun MergeCell(
    value: Int,
    displayMode: MergeDisplayMode,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xB8130408))
            .padding(if (value == 0) 0.dp else 1.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Keyed on the cell's value, so every change in this slot scales and fades the new content
        // in: a spawn, a merge, or a tile arriving. Tiles do not slide between cells. Value 0
        // still fills the cell, so the slot keeps its size during the transition.
        AnimatedContent(
            targetState = value,
            transitionSpec = {
                (scaleIn(initialScale = 0.86f) + fadeIn()) togetherWith fadeOut()
            },
            label = "merge-tile",
        ) { targetValue ->
            if (targetValue == 0) {
                Box(Modifier.fillMaxSize())
            } else {
                MergeTile(targetValue, displayMode)
            }
        }
    }
}

@Composable
private fun MergeTile(
    value: Int,
    displayMode: MergeDisplayMode,
) {
    // Looked up in both modes. In numbers mode the result goes unused.
    val symbol = symbolFor(value)
    val isSymbol = displayMode == MergeDisplayMode.SYMBOLS
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(8.dp))
            .background(
                if (isSymbol) {
                    Brush.verticalGradient(listOf(MergeAccentStrong, MergeAccent))
                } else {
                    // The same color twice makes a solid fill, which lets both branches pass a
                    // Brush to background.
                    Brush.verticalGradient(listOf(numberTileColor(value), numberTileColor(value)))
                },
            )
            .padding(if (isSymbol) 3.dp else 0.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (isSymbol) {
            Image(
                painter = painterResource(symbol.drawable),
                contentDescription = "${symbol.label} ($value)",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        } else {
            Text(
                text = value.toString(),
                fontSize = when {
                    // Font size shrinks in steps with the number of digits: 64 gets 31 sp, 512
                    // gets 25 sp, 2048 gets 21 sp, and 4096 gets 17 sp.
                    value < 100 -> 31.sp
                    value < 1000 -> 25.sp
                    value <= 2048 -> 21.sp
                    else -> 17.sp
                },
                fontWeight = FontWeight.Black,
                color = numberTileTextColor(value),
            )
        }
    }
}

@Composable
private fun GameOverlay(
    won: Boolean,
    onContinue: () -> Unit,
    onNewGame: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xE6130408))
            .padding(18.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = if (won) "2048 erreicht" else "Spiel vorbei",
            fontSize = 31.sp,
            fontWeight = FontWeight.Black,
            color = MergeAccentStrong,
        )
        Text(
            text = if (won) {
                "Stark kombiniert. Du kannst weiterspielen oder neu starten."
            } else {
                "Keine Züge mehr möglich. Starte eine neue Runde."
            },
            color = MergeMuted,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(vertical = 12.dp),
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Weiterspielen appears only for the won overlay. Neues Spiel appears in both.
            if (won) {
                GoldButton("Weiterspielen", onContinue)
            }
            DarkButton("Neues Spiel", onNewGame)
        }
    }
}

@Composable
private fun ControlRows(
    onNewGame: () -> Unit,
    onSave: () -> Unit,
    onLoad: () -> Unit,
    onInstructions: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = 460.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            GoldButton("Neues Spiel", onNewGame, Modifier.weight(1f))
            DarkButton("Speichern", onSave, Modifier.weight(1f))
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            DarkButton("Laden", onLoad, Modifier.weight(1f))
            DarkButton("Anleitung", onInstructions, Modifier.weight(1f))
        }
    }
}

/**
 * Filled style for the main actions. It is shared by the control rows, the game overlay and the
 * dialog confirm button.
 */
@Composable
private fun GoldButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = MergeAccentStrong,
            contentColor = Color(0xFF251912),
        ),
    ) {
        Text(label, fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * Outlined style on a dark panel, used for the secondary actions.
 */
@Composable
private fun DarkButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = MergePanelStrong,
            contentColor = MergeText,
        ),
    ) {
        Text(label, fontWeight = FontWeight.ExtraBold)
    }
}

@Composable
private fun MergeDialog(
    title: String,
    text: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    showDismissButton: Boolean = true,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { GoldButton(confirmLabel, onConfirm) },
        dismissButton = if (showDismissButton) {
            {
                TextButton(onClick = onDismiss) {
                    Text("Abbrechen", color = MergeMuted)
                }
            }
        } else {
            null
        },
        title = {
            Text(title, fontWeight = FontWeight.Black)
        },
        text = {
            Text(text)
        },
        containerColor = MergePanelStrong,
        titleContentColor = MergeAccentStrong,
        textContentColor = MergeMuted,
    )
}

/**
 * Maps tile values to images. Every value not listed, including 256 and above, gets the same dog
 * image. The tile's contentDescription adds the number, so those tiles can still be told apart.
 */
private fun symbolFor(value: Int): TileSymbol =
    when (value) {
        2 -> TileSymbol("Pfote", R.drawable.merge_paw_transparent)
        4 -> TileSymbol("Knochen", R.drawable.merge_bone_transparent)
        8 -> TileSymbol("Napf", R.drawable.merge_food_transparent)
        16 -> TileSymbol("Ball", R.drawable.merge_ball_transparent)
        32 -> TileSymbol("Hundehütte", R.drawable.merge_hut_transparent)
        64 -> TileSymbol("Krone", R.drawable.merge_crown_transparent)
        128 -> TileSymbol("Stern", R.drawable.merge_star_transparent)
        else -> TileSymbol("Schnüddel", R.drawable.merge_dog_transparent)
    }

/**
 * Values above 2048, and any value not listed, fall back to MergeFelt, the board's own felt color.
 */
private fun numberTileColor(value: Int): Color =
    when (value) {
        2 -> Color(0xFFEFE0C4)
        4 -> Color(0xFFF6E9CC)
        8 -> Color(0xFFF3B260)
        16 -> Color(0xFFEE914B)
        32 -> Color(0xFFDF745E)
        64 -> Color(0xFFB85C47)
        128 -> Color(0xFFE7BD4D)
        256 -> Color(0xFFD9A72C)
        512 -> Color(0xFFF0A932)
        1024 -> Color(0xFF9B6CAB)
        2048 -> Color(0xFFFFD15A)
        else -> MergeFelt
    }

/**
 * Values of 4 or less get dark text, 2048 gets its own text color, and every other value gets
 * light text.
 */
private fun numberTileTextColor(value: Int): Color =
    if (value <= 4) Color(0xFF1F1608) else if (value == 2048) Color(0xFF3A250B) else Color(0xFFFFF7E8)
