/*
 * Draws a Mau-Mau table in Jetpack Compose and turns the local player's taps into calls on
 * MauMauViewModel. MauMauScreen collects the model's state and busy flows. It keeps only UI state
 * of its own: the selected card, a jack waiting for its suit and the exit flag. It hands slices of
 * that state to the private composables below. Player 0 is always the local player, whose hand is
 * shown face up; every other player is shown only as card backs. Taps go to drawOrPass, play or
 * newGame. A back press leaves the screen only after saveBeforeExit reports success.
 */
package de.telbetec.games.games.maumau

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Redo
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.telbetec.games.R
/**
 * Shared palette for the screen. The values are ARGB, so MauPanel and MauPanelStrong carry partial
 * alpha and let the table gradient show through the panels.
 */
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
    // Both flows are collected with the lifecycle, so they stop updating while the screen is not
    // at least started. Every change recomposes the whole screen.
    val state by model.state.collectAsStateWithLifecycle()
    val busy by model.busy.collectAsStateWithLifecycle()
    // Kept with rememberSaveable, so a half-made two-tap choice survives recreation. pendingJack
    // uses plain remember instead, so an open suit dialog is lost when the screen is recreated.
    var selectedCardId by rememberSaveable { mutableStateOf<String?>(null) }
    var pendingJack by remember { mutableStateOf<MauMauCard?>(null) }
    val exiting = remember { mutableStateOf(false) }

    // Any move, change of turn or draw clears the selection. A card chosen in an earlier situation
    // can then never be played by a single tap after the situation has changed.
    LaunchedEffect(state.moves, state.currentPlayer, state.drewThisTurn) { selectedCardId = null }
    BackHandler {
        // The flag blocks a second save while one is running. It is not saveable, as a save still
        // running when the screen is recreated resets only the old screen's flag. It is reset
        // after the callback, so a failed save can be retried with another back press.
        if (!exiting.value) {
            exiting.value = true
            model.saveBeforeExit { saved ->
                exiting.value = false
                if (saved) onBack()
            }
        }
    }

    // The dialogs further down are declared outside this Box. They therefore sit above the
    // scrolling table rather than inside it.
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
            // The model::newGame reference is typed as (Int, MauMauDifficulty) -> Unit, so the
            // controls can restart the game with a chosen opponent count and difficulty.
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
                // SpaceEvenly puts the draw pile and the discard pile side by side with equal
                // gaps.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                    PilePanel("Ziehen") {
                        // Drawing is enabled only when not busy and on the human's turn (player 0).
                        // Once a card was drawn this turn, the next tap passes.
                        MauMauCardBack(if (state.drewThisTurn) "Passen" else "${state.stock.size}", !busy && state.currentPlayer == 0, model::drawOrPass)
                    }
                    PilePanel("Ablage") {
                        // The discard pile is never playable, so its click is disabled and the
                        // empty lambda never runs. Because it is 100dp wide, at least the 90dp
                        // cutoff in MauMauCardFace, it is not dimmed.
                        MauMauCardFace(state.topCard, 100.dp, false, false) { }
                    }
                }
                // The gold hint comes from messageFor, which checks the game state in a fixed
                // priority order.
                Text(messageFor(state, busy, selectedCardId), color = MauGold, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                // Only cards that the hand marks as playable are clickable, so these branches see
                // only cards that canPlay accepted. Example with 8 cards: a tap on A selects A, a
                // tap on B moves the selection to B, and a second tap on B plays it.
                PlayerHand(state, busy, selectedCardId, model::canPlay) { card ->
                    when {
                        // With a large hand the first tap only selects the card
                        state.players[0].hand.size > 7 && selectedCardId != card.id -> selectedCardId = card.id
                        // A jack is never played straight away. It is parked in pendingJack, which
                        // opens the suit dialog below. With a large hand this happens only on the
                        // second tap.
                        card.rank == MauMauRank.JACK -> pendingJack = card
                        else -> model.play(card)
                    }
                }
                TurnLog(state.turnLog)
            }
        }
    }
    // Dismissing or cancelling clears both the jack and the selection. With more than 7 cards the
    // jack must then be selected again before it can be played.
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
                    // Suits are laid out two per row. Each button takes an equal weighted share of
                    // its row.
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
                                ) { Text(suit.label); SuitSymbol(suit) }
                            }
                        }
                    }
                }
            },
            containerColor = MauPanelStrong,
        )
    }
    // This dialog ignores dismiss requests, so it stays until "Neu" starts a new game. newGame()
    // is called without arguments here, so it relies on newGame's default parameters.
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

/**
 * Draws the suit symbol for the suit buttons in the jack dialog. It uses its own red, not MauRed,
 * while the button label beside it takes its color from the button's content color.
 */
@Composable
private fun SuitSymbol(suit: MauMauSuit) {
    Text(
        text = suit.symbol,
        color = if (suit.red) Color(0xFFE25241) else Color.Black,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Draws a row with the opponent-count picker, the difficulty picker and a restart button. All
 * three restart the game through onNewGame, and each keeps the setting it does not change.
 */
@Composable
private fun GameControls(state: MauMauState, onNewGame: (Int, MauMauDifficulty) -> Unit) {
    // The open/closed flags of the two menus use plain remember. An open menu therefore closes
    // when the screen is recreated.
    var opponentsOpen by remember { mutableStateOf(false) }
    var difficultyOpen by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "GEGNER",
                color = MauMuted,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
            Box(contentAlignment = Alignment.TopStart) {
                ControlButton(state.opponents.toString()) { opponentsOpen = true }
                // Picking an entry starts a new game with that number of opponents.
                DropdownMenu(
                    expanded = opponentsOpen,
                    onDismissRequest = { opponentsOpen = false },
                    containerColor = MauPanelStrong
                ) {
                    // Offers 1 to 3 opponents. Each entry passes the current difficulty along, so
                    // only the count changes.
                    for (i in 1..3) DropdownMenuItem(
                        {
                            opponentCountItem(i)
                        },
                        {
                            // The menu is closed before the new game starts, so it does not stay
                            // open over the fresh state.
                            opponentsOpen = false; onNewGame(i, state.difficulty)
                        }
                    )
                }
            }
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "KI",
                color = MauMuted,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
            Box(contentAlignment = Alignment.TopStart) {
                // The button shows the current difficulty's label. The entries below come from
                // every value of MauMauDifficulty in declaration order.
                ControlButton(state.difficulty.label) { difficultyOpen = true }
                // Picking an entry starts a new game with that difficulty.
                DropdownMenu(
                    expanded = difficultyOpen,
                    onDismissRequest = { difficultyOpen = false },
                    containerColor = MauPanelStrong
                ) {
                    MauMauDifficulty.entries.forEach { difficulty ->
                        DropdownMenuItem(
                            text = { difficultyItem(difficulty) },
                            onClick = { difficultyOpen = false; onNewGame(state.opponents, difficulty) }
                        )
                    }
                }
            }
        }
        // The restart button takes weight 0.75 against 1 for each picker, so it is narrower than
        // either column.
        Button(
            onClick = { startGame(onNewGame, state) },
            shape = RoundedCornerShape(9.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MauGold,
                contentColor = Color(0xFF20190C)
            ),
            modifier = Modifier
                .weight(0.75f)
                .height(44.dp),
            // Narrow padding keeps the icon and its word on one line on small screens.
            contentPadding = PaddingValues(horizontal = 8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Redo, contentDescription = null, modifier = Modifier.size(17.dp))
                Spacer(Modifier.width(5.dp))
                Text("Neu", fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Draws the menu text for a count, such as "2 Gegner" for 2.
 */
@Composable
private fun opponentCountItem(count: Int) {
    Text("$count Gegner", color = MauText)
}

@Composable
private fun difficultyItem(difficulty: MauMauDifficulty) {
    Text(difficulty.label, color = MauText)
}

// Restarts with the current opponent count and difficulty.
private fun startGame(onNewGame: (Int, MauMauDifficulty) -> Unit, state: MauMauState) = onNewGame(state.opponents, state.difficulty)

/**
 * A full-width button 44dp high in the dark panel style. Both pickers use it to open their menus.
 */
@Composable
private fun ControlButton(text: String, onClick: () -> Unit) {
    val colors = ButtonDefaults.buttonColors(
        containerColor = MauPanelStrong,
        contentColor = MauText,
    )
    Button(
        onClick = onClick,
        shape = RoundedCornerShape(9.dp),
        colors = colors,
        modifier = Modifier.fillMaxWidth().height(44.dp),
    ) { Text(text, fontWeight = FontWeight.Bold) }
}

/**
 * Lists every player except player 0 in a row each, highlighting the one whose turn it is.
 */
@Composable
private fun Opponents(state: MauMauState) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The first player is the local one; only the others are listed here.
        state.players.drop(1).forEachIndexed { index, player ->
            val active = state.currentPlayer == index + 1
            // The gold border and the gold name mark the active opponent; the others get a faint
            // white outline.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(7.dp))
                    .background(MauPanel)
                    .border(1.dp, if (active) MauGold else Color(0x24FFFFFF), RoundedCornerShape(7.dp))
                    .padding(7.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fixed 88dp column keeps the names aligned, while the card backs take the
                // rest of the row.
                Column(modifier = Modifier.width(88.dp)) {
                    Text(player.name, color = if (active) MauGold else MauText, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text("${player.hand.size} Karten", color = MauMuted, fontSize = 10.sp)
                }
                Row(
                    modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // At most ten backs are drawn, while the text above shows the real count.
                    // Example: with 14 cards the row shows 10 backs and "14 Karten". The row
                    // scrolls sideways if even ten backs do not fit.
                    player.hand.take(10).forEach { MauMauCardBackSmall() }
                }
            }
        }
    }
}

/**
 * Shows whose turn it is, the suit in force and a one-line rule hint.
 */
@Composable
private fun StatusPanel(state: MauMauState, busy: Boolean) {
    // A winner outranks whose turn it is; after the game ends no turn text is shown.
    val message = when {
        state.winner != null -> winnerMessage(state.winner)
        state.humanTurn -> "Du bist am Zug"
        else -> "${state.players[state.currentPlayer].name} ist am Zug"
    }
    val instruction = when {
        state.winner != null -> "Starte eine neue Runde."
        // A pending draw stack outranks the jack hint. While sevens are stacked, the wished suit
        // is not mentioned in this line, though the pill below still shows it.
        state.drawStack > 0 -> "Nur eine 7 wehrt ab, sonst ${state.drawStack} Karten ziehen."
        state.topCard.rank == MauMauRank.JACK -> "Gewünschte Farbe: ${state.currentSuit.label}."
        else -> "Gleiche Farbe, gleicher Wert oder Bube."
    }
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(7.dp)).background(MauPanel).padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        Text(message, color = MauText, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(30.dp))
                .border(1.dp, Color(0x2FFFFFFF), RoundedCornerShape(30.dp))
                .padding(horizontal = 14.dp, vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The pill always shows currentSuit, which can differ from the top card's suit after a
            // jack.
            Text(state.currentSuit.symbol, color = if (state.currentSuit.red) MauRed else MauText, fontSize = 22.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.width(7.dp))
            Text(state.currentSuit.label, color = MauText, fontWeight = FontWeight.Bold)
        }
        // While the model is busy, only the instruction line is replaced. The headline still names
        // whose turn it is.
        Text(if (busy) "Gegner denkt nach." else instruction, color = MauMuted, fontSize = 12.sp, textAlign = TextAlign.Center)
    }
}

/**
 * Frames a pile with a small upper-case caption. The pile itself comes in as composable content.
 */
@Composable
private fun PilePanel(label: String, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.clip(RoundedCornerShape(7.dp)).background(MauPanel).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(label.uppercase(), color = MauMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
        content()
    }
}

// Draws the player's own hand; hands of more than 7 cards are split into two rows.
@Composable
private fun PlayerHand(
    state: MauMauState,
    busy: Boolean,
    selectedId: String?,
    isPlayable: (MauMauCard) -> Boolean,
    onPlay: (MauMauCard) -> Unit,
) {
    val me = state.players[0]
    val cardW = 78.dp
    // Above 7 cards the hand is split so the first row gets the extra card. Example: 9 cards give
    // rows of 5 and 4, and 8 cards give rows of 4 and 4. Up to 7 cards stay in one row.
    val rows = if (me.hand.size > 7) listOf(me.hand.take((me.hand.size + 1) / 2), me.hand.drop((me.hand.size + 1) / 2)) else listOf(me.hand)
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("DEINE KARTEN", color = MauMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        // Each row scrolls sideways on its own, so very long rows are still reachable.
        rows.forEach { rowCards ->
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                rowCards.forEach { card ->
                    val playable = state.humanTurn && !busy && isPlayable(card)
                    // The card ids are compared, so a selection only shows on the card that
                    // carries the saved id.
                    MauMauCardFace(card, cardW, playable, selectedId == card.id) { onPlay(card) }
                    Spacer(Modifier.width(3.dp))
                }
            }
        }
    }
}

// Draws a card's corner ranks, suit symbols and, where available, its special artwork.
@Composable
private fun MauMauCardFace(card: MauMauCard, width: Dp, playable: Boolean, selected: Boolean, onClick: () -> Unit) {

    // Cards keep a 1:1.4 ratio. A 78dp hand card is 109.2dp tall, and a 100dp discard card is
    // 140dp tall, the same as the draw pile back.
    val height = width * 1.4f

    val ink = if (card.suit.red) MauRed else Color(0xFF111111)
    // Hand cards that cannot be played are dimmed to 0.72. Cards 90dp or wider are never dimmed.
    // The border is 3dp when selected, 2dp when only playable, and absent otherwise. The click is
    // enabled only for playable cards.
    Box(Modifier.width(width).height(height).alpha(if (playable || width >= 90.dp) 1f else 0.72f).clip(RoundedCornerShape(8.dp)).then(if (selected || playable) Modifier.border(if (selected) 3.dp else 2.dp, MauGold, RoundedCornerShape(8.dp)) else Modifier).clickable(enabled = playable, onClick = onClick)) {

        // The card front image is stretched over the whole face, with the rank and suit drawn on
        // top.
        Image(painterResource(R.drawable.maumau_card_front), null, Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)

        Column(Modifier.align(Alignment.TopStart).padding(6.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // The 90dp cutoff separates the 78dp hand cards from the 100dp discard card and picks
            // the smaller font sizes for the hand.
            Text(card.shortRank, color = ink, fontWeight = FontWeight.Black, fontSize = if (width < 90.dp) 13.sp else 16.sp)
            Text(card.suit.symbol, color = ink, fontWeight = FontWeight.Black, fontSize = if (width < 90.dp) 12.sp else 15.sp)
        }

        // Cards without special artwork show a large suit symbol and rank in the center.
        specialArt(card.rank)?.let { art ->
            Image(painterResource(art), null, Modifier.align(Alignment.Center).size(width * 0.61f), contentScale = ContentScale.Fit)
        } ?: Column(Modifier.align(Alignment.Center), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // The large suit symbol is drawn at 22% alpha above the full-strength rank.
            Text(card.suit.symbol, color = ink.copy(alpha = 0.22f), fontWeight = FontWeight.Black, fontSize = if (width < 90.dp) 43.sp else 54.sp)
            Text(card.shortRank, color = ink, fontWeight = FontWeight.Black, fontSize = if (width < 90.dp) 25.sp else 32.sp)
        }

        // The bottom-right corner repeats the top-left rank and suit the right way up; it is not
        // rotated.
        Column(Modifier.align(Alignment.BottomEnd).padding(6.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(card.shortRank, color = ink, fontWeight = FontWeight.Black, fontSize = if (width < 90.dp) 13.sp else 16.sp)
            Text(card.suit.symbol, color = ink, fontWeight = FontWeight.Black, fontSize = if (width < 90.dp) 12.sp else 15.sp)
        }
    }
}

// The card back views, the turn log, the hint text chosen for the current state and the card-art
// lookup.

@Composable
private fun MauMauCardBack(label: String, enabled: Boolean, onClick: () -> Unit) {
    // Draws the draw pile, 100 by 140dp with a centered label. It fades to 0.55 and stops taking
    // taps when disabled.
    Box(
        modifier = Modifier
            .width(100.dp)
            .height(140.dp)
            .clip(RoundedCornerShape(8.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .alpha(if (enabled) 1f else 0.55f),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(R.drawable.maumau_card_back),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        // The label shows the stock size, or "Passen" once a card was drawn this turn.
        Text(
            text = label,
            color = MauText,
            fontWeight = FontWeight.Black,
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(Color(0xDD081214))
                .padding(horizontal = 10.dp, vertical = 5.dp)
        )
    }
}

@Composable
private fun MauMauCardBackSmall() {
    // Draws a small fixed-size back for the opponent rows.
    Image(
        painter = painterResource(R.drawable.maumau_card_back),
        contentDescription = null,
        modifier = Modifier
            .width(28.dp)
            .height(40.dp)
            .clip(RoundedCornerShape(4.dp)),
        contentScale = ContentScale.FillBounds
    )
}

/**
 * Shows every log entry in list order. There is no cap here, so a long log only makes the outer
 * page scroll further.
 */
@Composable
private fun TurnLog(entries: List<String>) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        for (entry in entries) {
            Text(
                text = entry,
                color = MauMuted,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(MauPanel)
                    .padding(horizontal = 9.dp, vertical = 5.dp)
            )
        }
    }
}

/**
 * Checks run in priority order: round over, then a penalty draw that allows a card, then busy,
 * then not the human's turn, then a pending selection. Only after all of these is the hand
 * scanned. The scan checks the rules here directly instead of calling canPlay.
 */
private fun messageFor(state: MauMauState, busy: Boolean, selectedCardId: String?): String {
    if (state.winner != null) return "Runde beendet."
    // This check comes before busy and humanTurn, so the message appears even while the model is
    // busy.
    if (state.mustPlayAfterPenalty) return "Du hast den Stapel gezogen und kannst jetzt legen."
    if (busy) return "Gegner denkt nach."
    // On an opponent's turn, once the model is no longer busy, the hint line is left empty.
    if (!state.humanTurn) return ""
    if (selectedCardId != null) return "Karte gewählt. Noch einmal tippen zum Auslegen."
    // With a pending draw stack only a seven can be played; otherwise jack, same suit or same rank.
    val hasPlayable = state.players[0].hand.any { card ->
        if (state.drawStack > 0) {
            card.rank == MauMauRank.SEVEN
        } else {
            card.rank == MauMauRank.JACK || card.suit == state.currentSuit || card.rank == state.topCard.rank
        }
    }
    // Example: with drawStack 2 and no seven in the hand, hasPlayable is false and the next line
    // returns "Du musst den Stapel ziehen."
    if (hasPlayable) return "Wähle eine Karte oder ziehe freiwillig."
    return if (state.drawStack > 0) "Du musst den Stapel ziehen." else "Keine passende Karte. Ziehe eine Karte."
}

/**
 * Uses the player index, not the name. Winner 2 gives "Spieler 2 hat gewonnen".
 */
private fun winnerMessage(winner: Int): String =
    if (winner == 0) "Du hast gewonnen" else "Spieler $winner hat gewonnen"

/**
 * Ace, jack, queen and king map to their own artwork. Every other rank returns null, and
 * MauMauCardFace then shows the large symbol and rank instead.
 */
private fun specialArt(rank: MauMauRank): Int? = when (rank) {
    MauMauRank.ACE -> R.drawable.maumau_ace
    MauMauRank.JACK -> R.drawable.maumau_bube
    MauMauRank.QUEEN -> R.drawable.maumau_dame
    MauMauRank.KING -> R.drawable.maumau_koenig
    else -> null
}
