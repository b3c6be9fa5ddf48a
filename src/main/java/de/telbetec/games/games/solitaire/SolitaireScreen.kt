/*
 * Renders the Solitaire table and turns taps into moves with a select-then-target scheme. Board,
 * score, timer and game-over flag all come from SolitaireViewModel's state flow. The only
 * game-related value kept here is the current SolitaireSelection, which every tap handler reads.
 * Undo, joker, quick finish, load, new game and stock taps clear it before calling the view model.
 * A single tap either selects a source or sends the selection to a tableau pile or foundation. A
 * double tap on the waste or a tableau card asks the view model to auto-move to a foundation.
 * Save, load, pause and the guarded back exit work as in MinesScreen.
 */
package de.telbetec.games.games.solitaire

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.telbetec.games.R
import de.telbetec.games.ui.GameIconButton
import de.telbetec.games.ui.GameToolButton
import de.telbetec.games.ui.HighScoreDialog
import de.telbetec.games.ui.clockText
import kotlinx.coroutines.launch

@Composable
fun SolitaireScreen(
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    viewModel: SolitaireViewModel = viewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val highScores by viewModel.highScores.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // This is plain remember, so any selection is dropped when the screen is recreated. It holds
    // positions rather than cards, so it refers to the layout that was on screen when it was made.
    var selection by remember { mutableStateOf<SolitaireSelection?>(null) }
    var showHighScores by rememberSaveable { mutableStateOf(false) }
    var exiting by remember { mutableStateOf(false) }
    val showMessage: (String) -> Unit = remember(scope) { { message -> scope.launch { snackbar.showSnackbar(message) } } }

    // The timer stops while the app is in the background.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) { viewModel.pauseForBackground() }
    // Leaves only after the save succeeded; the flag blocks a second save while one runs.
    BackHandler {
        if (!exiting) {
            exiting = true
            viewModel.saveBeforeExit { saved -> exiting = false; if (saved) onBack() }
        }
    }
    // With a card selected, a tap on a pile moves it there; without one, the tap selects.
    val onTableau: (Int, Int?) -> Unit = { pile, index ->
        val selected = selection
        when {
            // A pending selection is cleared whatever moveToTableau decides, so tapping a wrong
            // target simply cancels. The tapped index is ignored here, so any card of a pile, or
            // its empty slot, targets that whole pile.
            selected != null -> { viewModel.moveToTableau(selected, pile); selection = null }
            // index is null for face-down cards and the empty slot, so those taps select nothing.
            // A face-up card selects itself and every card above it; index 3 in a pile of 6 marks
            // cards 3 to 5.
            index != null -> selection = SolitaireSelection(SolitaireSourceType.TABLEAU, pile, index)
        }
    }
    val onFoundation: (SolitaireSuit) -> Unit = { suit ->
        val selected = selection
        when {
            selected != null -> { viewModel.moveToFoundation(selected, suit); selection = null }
            // An empty foundation cannot become a source; only a foundation holding cards is
            // selected, and it is identified by suit alone.
            state.foundations[suit].orEmpty().isNotEmpty() -> selection = SolitaireSelection(SolitaireSourceType.FOUNDATION, suit = suit)
        }
    }
    // A double tap overrides any pending selection: it is dropped, and only the tapped source is
    // auto-moved.
    val onAuto: (SolitaireSelection) -> Unit = { source -> selection = null; viewModel.autoFoundation(source) }

    Box(modifier.fillMaxSize().background(SolitaireBackground)) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = 8.dp, end = 8.dp, top = 10.dp, bottom = 30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Image(painterResource(R.drawable.banner_solitaire), contentDescription = "Solitaire", modifier = Modifier.fillMaxWidth().height(96.dp), contentScale = ContentScale.Fit)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                GameIconButton(R.drawable.ic_undo, "Rückgängig", SolitairePanel) { selection = null; viewModel.undo() }
                // hint() is called synchronously, and the text it returns goes straight to the
                // snackbar.
                GameToolButton("Tipp", SolitairePanel, { showMessage(viewModel.hint()) }) { Text("?", color = SolitaireGold, fontWeight = FontWeight.Black, fontSize = 21.sp) }
                GameIconButton(R.drawable.solitaire_joker, "Joker", SolitairePanel) { selection = null; viewModel.toggleJoker() }
                GameIconButton(R.drawable.ic_auto, "Schnell beenden", SolitairePanel) { selection = null; viewModel.quickFinish() }
                GameIconButton(if (state.paused) R.drawable.ic_play else R.drawable.ic_pause, if (state.paused) "Fortsetzen" else "Pause", SolitairePanel, viewModel::togglePause)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                GameIconButton(R.drawable.ic_save, "Speichern", SolitairePanel) { viewModel.saveNow(showMessage) }
                GameIconButton(R.drawable.ic_load, "Laden", SolitairePanel) { selection = null; viewModel.loadNow(showMessage) }
                GameIconButton(R.drawable.ic_trophy, "Highscores", SolitairePanel) { viewModel.refreshHighScores(); showHighScores = true }
                GameIconButton(R.drawable.ic_refresh, "Neues Spiel", SolitairePanel) { selection = null; viewModel.newGame() }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The current mode is a filled button with an empty onClick, so tapping it again
                // does nothing; only the other mode's outlined button calls setDrawMode. A pending
                // selection is kept across a mode change.
                listOf(1, 3).forEach { mode ->
                    val label = if (mode == 1) "1 Karte" else "3 Karten"
                    if (state.drawMode == mode) {
                        Button(onClick = {}, colors = ButtonDefaults.buttonColors(containerColor = SolitaireGold, contentColor = SolitaireBackground)) { Text(label, fontWeight = FontWeight.Bold) }
                    } else {
                        OutlinedButton(onClick = { viewModel.setDrawMode(mode) }) { Text(label, color = SolitaireText) }
                    }
                }
            }
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(SolitairePanel).padding(10.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("Punkte: ${state.points}", color = SolitaireGold, fontWeight = FontWeight.Bold)
                Text("Züge: ${state.moves}", color = SolitaireText, fontWeight = FontWeight.Bold)
                Text("Zeit: ${clockText(state.seconds)}", color = SolitaireText, fontWeight = FontWeight.Bold)
            }
            if (state.paused) Text("Pausiert", color = SolitaireGold, fontWeight = FontWeight.ExtraBold, fontSize = 20.sp)
            // A waste tap toggles. It deselects when the waste is already selected and otherwise
            // replaces any other selection, so the waste is never a move target.
            SolitaireTable(state, selection, onStock = { selection = null; viewModel.draw() }, onWaste = {
                selection = if (selection?.type == SolitaireSourceType.WASTE) null else SolitaireSelection(SolitaireSourceType.WASTE)
            }, onTableau = onTableau, onFoundation = onFoundation, onAuto = onAuto)
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }

    if (showHighScores) {
        HighScoreDialog("Lokale Highscores", highScores, SolitaireMuted, SolitaireText, SolitairePanelDark, { showHighScores = false }) {
            "${it.score} Punkte · ${it.moves ?: 0} Züge"
        }
    }
    // Driven by gameOver, so only a new game closes it.
    if (state.gameOver) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = { TextButton(onClick = viewModel::newGame) { Text("Neues Spiel") } },
            title = { Text("Gewonnen!") },
            text = { Text("${state.points} Punkte in ${state.moves} Zügen", color = SolitaireText, fontWeight = FontWeight.Bold) },
            containerColor = SolitairePanelDark,
        )
    }
}

@Composable
private fun SolitaireTable(
    state: SolitaireState,
    selection: SolitaireSelection?,
    onStock: () -> Unit,
    onWaste: () -> Unit,
    onTableau: (Int, Int?) -> Unit,
    onFoundation: (SolitaireSuit) -> Unit,
    onAuto: (SolitaireSelection) -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val cardWidth = (maxWidth - 4.dp * 6) / 7
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Tapping the stock draws; once it is empty, the tap turns the waste over.
                CardView(state.stock.lastOrNull(), cardWidth, false, "Stapel (${state.stock.size})", mark = "↺", onClick = onStock)
                val waste = SolitaireSelection(SolitaireSourceType.WASTE)
                // One waste selection serves the double tap. lastOrNull shows an empty slot once
                // the waste runs out, and the highlight depends only on the selection type.
                CardView(state.waste.lastOrNull(), cardWidth, selection?.type == SolitaireSourceType.WASTE, "Ablage", onClick = onWaste, onDoubleClick = { onAuto(waste) })
                Spacer(Modifier.width(cardWidth))
                SolitaireSuit.entries.forEach { suit ->
                    val selected = selection?.type == SolitaireSourceType.FOUNDATION && selection.suit == suit
                    CardView(state.foundations[suit].orEmpty().lastOrNull(), cardWidth, selected, "Fundament ${suit.symbol}", mark = suit.symbol, onClick = { onFoundation(suit) })
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                state.tableau.forEachIndexed { pile, cards ->
                    // Face-down cards overlap more than face-up ones, whose rank must stay readable.
                    val offsets = cards.runningFold(0.dp) { offset, card -> offset + if (card.faceUp) 24.dp else 10.dp }
                    // runningFold gives one more offset than there are cards: offsets[i] is where
                    // card i starts. The Box height is the last offset plus one card height, so
                    // two face-down cards and then one face-up card give offsets 0, 10, 20, 44 and
                    // a height of 44.dp plus a card. An empty pile is exactly one card tall.
                    Box(Modifier.width(cardWidth).height(offsets.last() + cardWidth * 1.4f)) {
                        // Each pile draws an empty slot first. The first card sits at offset 0 and
                        // covers it, so the slot is tappable only on an empty pile. Its tap passes
                        // a null index, so it can be a move target but never a source.
                        CardView(null, cardWidth, false, "Tableau ${pile + 1}", onClick = { onTableau(pile, null) })
                        cards.forEachIndexed { index, card ->
                            val selected = selection?.type == SolitaireSourceType.TABLEAU && selection.pile == pile && index >= selection.index
                            CardView(
                                card, cardWidth, selected, null,
                                Modifier.offset(y = offsets[index]),
                                onClick = { onTableau(pile, index.takeIf { card.faceUp }) },
                                onDoubleClick = { onAuto(SolitaireSelection(SolitaireSourceType.TABLEAU, pile, index)) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a card, its back, or an empty slot described by [emptyLabel] and showing [mark]. USED cards
 * take the worn artwork.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CardView(
    card: SolitaireCard?,
    width: Dp,
    selected: Boolean,
    emptyLabel: String?,
    modifier: Modifier = Modifier,
    mark: String = "",
    onClick: () -> Unit,
    onDoubleClick: (() -> Unit)? = null,
) {
    val shape = RoundedCornerShape(6.dp)
    // The description serves as the accessibility text and, for a face-up card, as the visible
    // corner label: the rank text followed by the suit symbol, so TEN shows 10 and then the
    // symbol. A face-down card uses emptyLabel when one is given, which lets the stock announce
    // its count.
    val description = when {
        card == null -> emptyLabel.orEmpty()
        !card.faceUp -> emptyLabel ?: "Verdeckte Karte"
        card.joker -> "Joker"
        else -> "${card.rank?.let(::rankText)}${card.suit?.symbol.orEmpty()}"
    }
    // The two borders can stack. An empty slot gets a thin outline and a selected card a 3.dp gold
    // one, both drawn along the clipped shape. With a null onDoubleClick, combinedClickable reacts
    // to single taps only.
    Box(
        modifier.width(width).height(width * 1.4f).clip(shape)
            .then(if (card == null) Modifier.border(1.dp, Color(0x55F6D365), shape) else Modifier)
            .then(if (selected) Modifier.border(3.dp, SolitaireGold, shape) else Modifier)
            .combinedClickable(onClick = onClick, onDoubleClick = onDoubleClick)
            .semantics { contentDescription = description },
    ) {
        // The order of cases matters. The null check comes before any card field is read, and
        // face-down cards are handled before the joker test, so a face-down joker shows its back.
        // The USED style changes only the back and the plain front, never the joker art.
        when {
            card == null -> Text(mark, Modifier.align(Alignment.Center), color = SolitaireMuted)
            !card.faceUp && card.style == SolitaireCardStyle.USED -> CardArt(R.drawable.solitaire_used_back)
            !card.faceUp -> Box(Modifier.fillMaxSize().background(SolitaireCardBack))
            card.joker -> CardArt(R.drawable.solitaire_joker)
            else -> {
                if (card.style == SolitaireCardStyle.USED) CardArt(R.drawable.solitaire_used_front) else Box(Modifier.fillMaxSize().background(SolitaireCardFront))
                Text(
                    description,
                    Modifier.align(Alignment.TopStart).padding(3.dp),
                    color = if (card.red) Color(0xFFC62828) else Color(0xFF111111),
                    fontWeight = FontWeight.Black,
                    fontSize = 13.sp,
                )
            }
        }
    }
}

@Composable
private fun CardArt(art: Int) {
    Image(painterResource(art), null, Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
}

/**
 * Ace and the face cards get letters; every other rank prints its numeric value, 2 to 10.
 */
private fun rankText(rank: SolitaireRank): String = when (rank) {
    SolitaireRank.ACE -> "A"
    SolitaireRank.JACK -> "J"
    SolitaireRank.QUEEN -> "Q"
    SolitaireRank.KING -> "K"
    else -> rank.value.toString()
}

/**
 * SolitaireGold, SolitaireText and SolitaireMuted use the same ARGB values as the gold, text and
 * muted colours of the Mines palette.
 */
private val SolitaireBackground = Color(0xFF0B2A17)
private val SolitairePanel = Color(0xE3123D22)
private val SolitairePanelDark = Color(0xFF0A2213)
private val SolitaireGold = Color(0xFFF6D365)
private val SolitaireText = Color(0xFFF3F7EE)
private val SolitaireMuted = Color(0xFFB6C7B0)
private val SolitaireCardFront = Color(0xFFFFFBF2)
private val SolitaireCardBack = Color(0xFF1F4E8C)
