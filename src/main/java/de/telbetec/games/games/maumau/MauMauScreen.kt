package de.telbetec.games.games.maumau

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.coerceAtMost
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.telbetec.games.R
import kotlin.math.roundToInt

private val MauBackground = Color(0xFF090202)
private val MauTableTop = Color(0xFF36030D)
private val MauTableBottom = Color(0xFF0C0003)
private val MauPanel = Color(0xC7081214)
private val MauPanelStrong = Color(0xEE081214)
private val MauText = Color(0xFFF5F0DE)
private val MauMuted = Color(0xFFB9C4B9)
private val MauGold = Color(0xFFD6B25E)
private val MauRed = Color(0xFFB51F2C)

@Composable
fun MauMauScreen(
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    model: MauMauViewModel = viewModel(),
) {
    val state by model.state.collectAsStateWithLifecycle()
    val busy by model.busy.collectAsStateWithLifecycle()
    var selectedCardId by rememberSaveable { mutableStateOf<String?>(null) }
    var pendingJack by remember { mutableStateOf<MauMauCard?>(null) }
    val exiting = rememberSaveable { mutableStateOf(false) }

    // Clears the selection whenever a move is made, the turn passes or a card is drawn, so a stale
    // selection never carries into the next decision.
    LaunchedEffect(state.moves, state.currentPlayer, state.drewThisTurn) { selectedCardId = null }
    BackHandler {
        // The flag blocks a second save while one is running. It is saveable, so the guard
        // survives recreation. It is reset after the callback, so a failed save can be retried
        // with another back press.
        if (!exiting.value) {
            exiting.value = true
            model.saveBeforeExit { saved ->
                exiting.value = false
                // Leaves the screen only after a successful save. On failure the user stays in the
                // game.
                if (saved) onBack()
            }
        }
    }

    Box(modifier.fillMaxSize().background(MauBackground)) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Image(
                painterResource(R.drawable.banner_maumau),
                contentDescription = "Schnüddels MauMau",
                modifier = Modifier.fillMaxWidth().height(112.dp),
                contentScale = ContentScale.Fit,
            )
            GameControls(state, model::newGame)
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(Brush.verticalGradient(listOf(MauTableTop, MauTableBottom)))
                    .border(1.dp, Color(0x28FFFFFF), RoundedCornerShape(18.dp))
                    .padding(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Opponents(state)
                StatusPanel(state, busy)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                    PilePanel("Ziehen") {
                        Box(Modifier.size(100.dp), contentAlignment = Alignment.BottomCenter) {
                            // A second card back, shifted down-left, suggests a stack when more
                            // than one card remains.
                            if (state.drawPile.size > 1) Box(Modifier.offset(x = (-3).dp, y = 3.dp)) { MauMauCardFace(null, 100.dp, false, false) {} }
                            // Drawing is enabled only when not busy, on the human's turn (player
                            // 0), and before a card was drawn this turn.
                            MauMauCardFace(null, 100.dp, !busy && state.currentPlayer == 0 && !state.drewThisTurn, false, model::draw)
                        }
                    }
                    PilePanel("Ablage") {
                        MauMauCardFace(state.topCard, 100.dp, false, false) { }
                    }
                }
                Text(messageFor(state, busy, selectedCardId), color = MauGold, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                // With more than 7 cards, the first tap on a card only selects it and a second tap
                // on the same card acts. With 7 or fewer, one tap acts.
                PlayerHand(state, busy, selectedCardId, model::canPlay) { card ->
                    when {
                        // With a large hand the first tap only selects the card
                        state.players[0].hand.size > 7 && selectedCardId != card.id -> selectedCardId = card.id
                        // A jack is not played yet. It waits in pendingJack until a suit is picked
                        // in the dialog below.
                        card.rank == MauMauRank.JACK -> pendingJack = card
                        else -> model.play(card)
                    }
                }
                TurnLog(state.turnLog)
            }
        }
    }
    pendingJack?.let { jack ->
        AlertDialog(
            onDismissRequest = { pendingJack = null; selectedCardId = null },
            confirmButton = { TextButton(onClick = { pendingJack = null; selectedCardId = null }) { Text("Abbrechen") } },
            title = { Text("Neue Farbe wählen") },
            text = {
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Pairs the suits into rows of two, giving a 2×2 grid for the four suits.
                    MauMauSuit.entries.chunked(2).forEach { row ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            row.forEach { suit ->
                                Button(
                                    onClick = { pendingJack = null; model.play(jack, suit) },
                                    modifier = Modifier.weight(1f),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = Color(0xFFEFE8D8),
                                        contentColor = if (suit.red) MauRed else Color.Black,
                                    ),
                                ) { Text(suit.label).also { suitLabel(suit) } }
                            }
                        }
                    }
                }
            },
            containerColor = MauPanelStrong,
        )
    }
    // Dismissing does nothing, so the dialog stays until "Neu" starts a new game.
    state.winner?.let { winner ->
        AlertDialog(
            onDismissRequest = {},
            confirmButton = { TextButton(onClick = { model.newGame() }) { Text("Neu") } },
            title = { Text(if (winner == 0) "MauMau!" else "Runde beendet", color = MauGold) },
            text = { Text(winnerMessage(winner), color = MauText, fontSize = 20.sp, fontWeight = FontWeight.Bold) },
            containerColor = MauPanelStrong,
        )
    }
}

@Composable
private fun GameControls(state: MauMauState, onNewGame: (Int, MauMauDifficulty) -> Unit) {
    // Saveable, so the chosen opponent count and difficulty survive recreation and are reused for
    // the next start.
    var opponents by rememberSaveable { mutableIntStateOf(2) }
    var difficulty by rememberSaveable { mutableStateOf(MauMauDifficulty.MEDIUM) }
    var open by rememberSaveable { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Runde ${state.round}/${state.targetRounds}", color = MauMuted, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
            Button(onClick = { open = true }, colors = ButtonDefaults.buttonColors(containerColor = MauPanel, contentColor = Color(0xFFE6E1DB)), contentPadding = PaddingValues(horizontal = 10.dp, vertical = 3.dp)) { Text("Neu", fontSize = 12.sp, lineHeight = 12.sp) }
        }
    }
    if (open) {
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = { TextButton(onClick = { open = false; onNewGame(opponents, difficulty) }) { Text("Starten") } },
            dismissButton = { TextButton(onClick = { open = false }) { Text("Abbrechen") } },
            title = { Text("Neues MauMau") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("Gegner: $opponents")
                    // With steps = 1 over 1..3, the slider stops at 1, 2 and 3. Rounding plus
                    // coerceIn keeps the count in that range.
                    Slider(opponents.toFloat(), { opponents = it.roundToInt().coerceIn(1, 3) }, valueRange = 1f..3f, steps = 1)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        MauMauDifficulty.entries.forEach { level ->
                            Button(onClick = { difficulty = level }, colors = if (level == difficulty) ButtonDefaults.buttonColors() else ButtonDefaults.outlinedButtonColors()) { Text(level.label) }
                        }
                    }
                }
            },
            containerColor = MauPanelStrong,
        )
    }
}

@Composable
private fun Opponents(state: MauMauState) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        // Player 0 is the local user and is skipped here. index + 1 maps back to the index in
        // state.players that currentPlayer uses.
        state.players.drop(1).forEachIndexed { index, player ->
            val active = state.currentPlayer == index + 1
            Column(
                Modifier
                    .width(88.dp)
                    .border(
                        1.dp,
                        if (active) MauGold else Color.White.copy(alpha = 0.16f),
                        RoundedCornerShape(12.dp),
                    )
                    .background(MauPanel, RoundedCornerShape(12.dp))
                    .padding(horizontal = 7.dp, vertical = 5.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painterResource(if (player.aiPersonality == MauMauPersonality.AGGRESSIVE) R.drawable.gamer_ultra_avatar else R.drawable.dentist_avatar),
                    player.aiPersonality.name,
                    modifier = Modifier
                        .sizeIn(maxWidth = 74.dp, maxHeight = 50.dp)
                        .clip(RoundedCornerShape(6.dp)),
                    contentScale = ContentScale.Fit,
                )
                Text(
                    buildString { if (player.category) append("🍀 "); append("${player.aiPersonality.label} · ${player.hand.size}") }.let { if (player.saidMau) "$it ·MAU" else it }.let { if (state.currentPlayer == index + 1) "$it ≈" else it },
                    color = Color(0xFFE6E1DB),
                    fontSize = 12.sp,
                    maxLines = 2,
                    textAlign = TextAlign.Center,
                    lineHeight = 15.sp,
                )
            }
        }
    }
}

@Composable
private fun StatusPanel(
    state: MauMauState,
    busy: Boolean,
) {
    // The gradient colors of the status line depend on the list flag of player 0.
    val list = if (state.players[0].list)
        listOf(MauGold, Color(0xFF83E06A))
    else
        listOf(Color(0xFFACB6AF), MauRed)
    val textBrush =
        Brush.linearGradient(list)
    Text(
        text = "👤 ${state.players[0].name} · 🀫 ${state.drawPile.size}",
        style = MaterialTheme.typography.titleLarge.copy(brush = textBrush),
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun PlayerHand(
    state: MauMauState,
    busy: Boolean,
    selectedCardId: String?,
    canPlay: (MauMauCard) -> Boolean,
    onCardClick: (MauMauCard) -> Unit,
) {
    val hand = state.players[0].hand
    // Nothing is drawn for an empty hand.
    if (hand.isEmpty()) return
    BoxWithConstraints(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Cards get smaller as the hand grows: up to 5 cards are 100dp, 8 or 9 are 72dp, and more
        // than 9 are 64dp.
        val cardSize = when {
            hand.size <= 5 -> 100.dp
            hand.size <= 6 -> 88.dp
            hand.size <= 7 -> 80.dp
            hand.size <= 9 -> 72.dp
            else -> 64.dp
        }.coerceAtMost(maxWidth / 7)
        // Each card shows 68% of its width before the next one covers it, and never less than 28dp
        // so a sliver stays tappable.
        val step = (cardSize * 0.68f).coerceAtLeast(28.dp)
        // Negative spacing (step minus card width) makes the cards overlap, so the row is step ×
        // (n − 1) + one full card wide. For 8 cards: 72dp wide, step 48.96dp, row 48.96 × 7 + 72 =
        // 414.72dp.
        val rowWidth = step * (hand.size - 1).coerceAtLeast(0) + cardSize
        LazyRow(
            modifier = Modifier.width(rowWidth),
            contentPadding = PaddingValues(horizontal = 3.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(step - cardSize),
        ) {
            itemsIndexed(hand) { _, card ->
                MauMauCardFace(
                    if (busy) null else card, cardSize,
                    !busy && selectedCardId == card.id,
                    !busy && canPlay(card),
                ) { onCardClick(card) }
            }
        }
    }
}

@Composable
private fun TurnLog(log: List<String>) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Shows up to the 8 newest log entries, newest first, two per row. Missing entries render
        // blank so the grid keeps its size.
        repeat(4) { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                repeat(2) { position ->
                    Text(
                        log.reversed().getOrElse(row * 2 + position) { "" },
                        Modifier.weight(1f).background(MauPanel, RoundedCornerShape(8.dp)).padding(horizontal = 5.dp, vertical = 4.dp),
                        color = Color(0xFFB7B0A9), fontSize = 10.sp, lineHeight = 12.sp, maxLines = 2,
                    )
                }
            }
        }
    }
}

private fun messageFor(
    state: MauMauState,
    busy: Boolean,
    selectedCardId: String?,
) = when {
    // Busy takes priority over every other message, and a finished round shows no message.
    busy -> "Deine neue Karte wird gemischt."
    state.winner != null -> ""
    state.currentPlayer != 0 -> "Der nächste Gegner ist dran."
    !state.drewThisTurn -> "Tippe auf den Stapel oder spiele eine Karte."
    selectedCardId != null -> "Wähle eine zweite Karte desselben Symbols."
    else -> "Spiele eine markierte Karte oder beende mit Mau!"
}

private fun winnerMessage(winner: Int) =
    if (winner == 0) "Du hast alle Karten."
    else "MauMau-Jacky hat diesmal punktet."

@Composable
private fun suitLabel(suit: MauMauSuit) {
    val symbol = when (suit) {
        MauMauSuit.HEARTS -> "♥"
        MauMauSuit.DIAMONDS -> "♦"
        MauMauSuit.CLUBS -> "♣"
        MauMauSuit.SPADES -> "♠"
    }
    Text(
        text = symbol,
        color = if (suit.red) Color(0xFFE25241) else Color.Black,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
    )
}
