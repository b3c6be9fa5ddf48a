/*
 * Renders a dice game screen in Compose, driven by a view model whose state, rolling and
 * highScores flows are collected here. Per-category previews and totals are derived from the
 * current state and passed down to a play panel (dice, holds, roll button) and a score panel
 * (categories, subtotals). User actions go straight back to the view model through roll,
 * toggleHold, selectCategory, newGame and refreshHighScores. Local flags decide which dialog is
 * shown, and a back press first asks the view model to save, navigating away only when the save
 * succeeds.
 */
package de.telbetec.games.games.dice

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.telbetec.games.R

@Composable
fun DiceScreen(
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    viewModel: DiceViewModel = viewModel()
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so
    // off-screen updates are picked up when the screen becomes visible again.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val rolling by viewModel.rolling.collectAsStateWithLifecycle()
    val highScores by viewModel.highScores.collectAsStateWithLifecycle()
    // Keyed on state, so previews and totals are recomputed only when a new state value arrives,
    // not on every recomposition. A category missing from previews is shown as not selectable in
    // ScorePanel.
    val previews = remember(state) { viewModel.previews(state) }
    val totals = remember(state) { viewModel.totals(state) }
    // The dialog flags use rememberSaveable, so an open dialog survives configuration changes and
    // recreation.
    var showRules by rememberSaveable { mutableStateOf(false) }
    var showStats by rememberSaveable { mutableStateOf(false) }
    var showHighScores by rememberSaveable { mutableStateOf(false) }
    var confirmNew by rememberSaveable { mutableStateOf(false) }
    // Plain remember, so this guard is not restored and always starts false when the screen is
    // recreated.
    var exiting by remember { mutableStateOf(false) }
    // Save the game before leaving; only navigate back once the save reports success.
    BackHandler {
        // While a save is in flight, further back presses are ignored. The callback clears the
        // flag whether or not the save worked, so a failed save lets the user press back again to
        // retry. onBack runs only when saved is true.
        if (!exiting) {
            exiting = true
            viewModel.saveBeforeExit { saved -> exiting = false; if (saved) onBack() }
        }
    }

    // A Box is used so the rolling overlay below is drawn on top of the scrolling content.
    Box(modifier.fillMaxSize().background(DiceBackground)) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = 12.dp, end = 12.dp, top = 10.dp, bottom = 30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Image(painter = painterResource(R.drawable.banner_dice), contentDescription = "Schnüddel Dice", modifier = Modifier.fillMaxWidth().height(112.dp), contentScale = ContentScale.Fit)
            DiceToolbar(
                onRules = { showRules = true },
                onStats = { showStats = true },
                onHighScores = { viewModel.refreshHighScores(); showHighScores = true },
                onNewGame = { confirmNew = true }
            )
            PlayPanel(state = state, totals = totals, rolling = rolling, onRoll = viewModel::roll, onToggleHold = viewModel::toggleHold)
            ScorePanel(state = state, previews = previews, totals = totals, onScore = viewModel::selectCategory)
        }
        // The overlay is shown for as long as rolling is true. PlayPanel separately disables the
        // roll button and die taps through the same flag.
        if (rolling) {
            Box(Modifier.fillMaxSize().background(Color(0xD9140710)), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Image(painterResource(R.drawable.dice_cup), null, Modifier.size(190.dp))
                    Text("Würfel rollen …", color = DiceGold, fontWeight = FontWeight.ExtraBold, fontSize = 24.sp)
                }
            }
        }
    }

    if (showRules) DiceInfoDialog("So wird gespielt", "Du hast pro Runde bis zu drei Würfe. Nach dem ersten und zweiten Wurf kannst du Würfel festhalten. Wähle danach eine freie Wertung. Nach dreizehn Runden gewinnt dein Gesamtpunktestand; ab 63 Punkten im oberen Block gibt es 35 Bonuspunkte.") { showRules = false }
    // Figures come from state.statistics and are read at composition time, so the dialog text
    // follows state updates while it is open.
    if (showStats) DiceInfoDialog("Lokale Statistik", "Spiele: ${state.statistics.games}\nBestwert: ${state.statistics.bestScore}\nDurchschnitt: ${state.statistics.averageScore}\nSchnüddel: ${state.statistics.kniffels}") { showStats = false }
    if (showHighScores) {
        AlertDialog(
            onDismissRequest = { showHighScores = false },
            confirmButton = { TextButton(onClick = { showHighScores = false }) { Text("OK") } },
            title = { Text("Lokale Highscores") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // An empty list shows only the placeholder. Otherwise entries are numbered
                    // from 1 in the order the list already has, so rank depends on how the view
                    // model orders it.
                    if (highScores.isEmpty()) Text("Noch keine Einträge.", color = DiceMuted)
                    highScores.forEachIndexed { index, score -> Text("${index + 1}.  ${score.score} Punkte", color = DiceText, fontWeight = FontWeight.Bold) }
                }
            },
            containerColor = DicePanelDark
        )
    }
    // Confirming first clears the flag and then calls newGame, so the dialog closes even if
    // newGame triggers further state changes.
    if (confirmNew) {
        AlertDialog(
            onDismissRequest = { confirmNew = false },
            confirmButton = { TextButton(onClick = { confirmNew = false; viewModel.newGame() }) { Text("Neu starten") } },
            dismissButton = { TextButton(onClick = { confirmNew = false }) { Text("Weiterspielen") } },
            title = { Text("Neues Spiel starten?") },
            text = { Text("Das laufende Spiel wird als abgebrochen gezählt.") },
            containerColor = DicePanelDark
        )
    }
    // This dialog has an empty onDismissRequest, so tapping outside cannot close it. It stays up
    // as long as state.gameOver is true, and its only button calls newGame.
    if (state.gameOver) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = { TextButton(onClick = viewModel::newGame) { Text("Nochmal spielen") } },
            title = { Text("Spielende") },
            text = { Text("${totals.total} Punkte", color = DiceText, fontWeight = FontWeight.ExtraBold, fontSize = 28.sp) },
            containerColor = DicePanelDark
        )
    }
}

/**
 * Lays out four square 42dp buttons, centred, with 8dp gaps: a text "?" button for rules, then
 * icon buttons for stats, high scores and new game.
 */
@Composable
private fun DiceToolbar(onRules: () -> Unit, onStats: () -> Unit, onHighScores: () -> Unit, onNewGame: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        DiceTextIconButton("?", "Spielregeln", onRules)
        Spacer(Modifier.width(8.dp))
        DiceIconButton(R.drawable.ic_stats, "Statistik", onStats)
        Spacer(Modifier.width(8.dp))
        DiceIconButton(R.drawable.ic_trophy, "Lokale Highscores", onHighScores)
        Spacer(Modifier.width(8.dp))
        DiceIconButton(R.drawable.ic_refresh, "Neues Spiel", onNewGame)
    }
}

/**
 * The modifier order matters: clip, then background, then border, all sharing one rounded shape.
 * The icon itself has a null description, so the button's semantics supply it. Color.Unspecified
 * keeps the drawable's own colours instead of tinting it.
 */
@Composable
private fun DiceIconButton(icon: Int, description: String, onClick: () -> Unit) {
    val shape = RoundedCornerShape(13.dp)
    IconButton(onClick = onClick, modifier = Modifier.size(42.dp).clip(shape).background(DicePanel).border(1.dp, Color(0x55F6D365), shape).semantics { contentDescription = description }) {
        Icon(painterResource(icon), null, Modifier.size(21.dp), tint = Color.Unspecified)
    }
}

/**
 * Same frame and semantics as DiceIconButton, but it shows a text glyph in gold instead of a
 * drawable.
 */
@Composable
private fun DiceTextIconButton(text: String, description: String, onClick: () -> Unit) {
    val shape = RoundedCornerShape(13.dp)
    IconButton(onClick = onClick, modifier = Modifier.size(42.dp).clip(shape).background(DicePanel).border(1.dp, Color(0x55F6D365), shape).semantics { contentDescription = description }) {
        Text(text, color = DiceGold, fontWeight = FontWeight.Black, fontSize = 21.sp)
    }
}

/**
 * Shows the round counter, the dice row, a hint line, the roll button and the running total. The
 * dice and the held flags are read by the same index, so state.held must be at least as long as
 * state.dice.
 */
@Composable
private fun PlayPanel(state: DiceState, totals: DiceTotals, rolling: Boolean, onRoll: () -> Unit, onToggleHold: (Int) -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(DicePanel).padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("Runde ${state.round} / 13", color = DiceText, fontWeight = FontWeight.Bold)
            Text("Noch ${state.rollsLeft} Würfe", color = DiceGold, fontWeight = FontWeight.Bold)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // Each die takes equal width through weight(1f). A held die gets a 2dp gold border and
            // 3dp of padding instead of 1dp, so its face sits inside the border. Taps are allowed
            // only when rollsUsed is 1 or 2 and no roll is running; for example, rollsUsed = 3
            // disables them.
            state.dice.forEachIndexed { index, value ->
                val shape = RoundedCornerShape(12.dp)
                // Dice can only be held after the first and before the third roll.
                Column(
                    Modifier.weight(1f).clip(shape).then(if (state.held[index]) Modifier.border(2.dp, DiceGold, shape) else Modifier).clickable(enabled = state.rollsUsed in 1..2 && !rolling) { onToggleHold(index) }.padding(if (state.held[index]) 3.dp else 1.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A null value marks a die not yet rolled, drawn as a 54dp-high "?"
                    // placeholder.
                    if (value == null) {
                        Box(Modifier.fillMaxWidth().height(54.dp), contentAlignment = Alignment.Center) { Text("?", color = DiceMuted, fontWeight = FontWeight.Bold, fontSize = 27.sp) }
                    } else {
                        Image(painterResource(diceFace(value)), contentDescription = "Würfel $value${if (state.held[index]) ", gehalten" else ""}", modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
                    }
                    // A single space keeps the label's line height for unheld dice, so held and
                    // unheld columns stay aligned.
                    Text(if (state.held[index]) "GEHALTEN" else " ", color = DiceGold, fontWeight = FontWeight.Bold, fontSize = 7.sp)
                }
            }
        }
        // The hint is chosen by rollsUsed: 0 asks for the first roll, 1 or 2 offers holding or
        // scoring, and 3 or more asks for a category.
        Text(
            text = when { state.rollsUsed == 0 -> "Würfle los und sammle Pfotenpunkte."; state.rollsUsed < 3 -> "Würfel antippen zum Halten – oder Wertung wählen."; else -> "Wähle jetzt eine freie Wertung." },
            color = DiceMuted,
            textAlign = TextAlign.Center,
            fontSize = 13.sp
        )
        // Rolling needs rollsLeft > 0, no roll already running and the game not over. The label
        // switches to "roll again" once rollsUsed is above 0.
        Button(onClick = onRoll, enabled = state.rollsLeft > 0 && !rolling && !state.gameOver, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = ButtonDefaults.buttonColors(containerColor = DiceGold, contentColor = DiceBackground, disabledContainerColor = Color(0x665E4B2A))) {
            Text(if (state.rollsUsed == 0) "Würfeln" else "Noch einmal würfeln", fontWeight = FontWeight.Black)
        }
        Row(Modifier.clip(RoundedCornerShape(16.dp)).background(DicePanelDark).padding(horizontal = 18.dp, vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text(text = totals.total.toString(), color = DiceGold, fontWeight = FontWeight.Black, fontSize = 25.sp)
            Spacer(Modifier.width(7.dp))
            Text("Pfotenpunkte", color = DiceText, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Walks DiceCategory.entries in declaration order. Each row shows the stored score, or a
 * "+preview" if the category can still be chosen, or a dash otherwise.
 */
@Composable
private fun ScorePanel(state: DiceState, previews: Map<DiceCategory, Int>, totals: DiceTotals, onScore: (DiceCategory) -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(DicePanel).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text("Wertung", color = DiceGold, fontWeight = FontWeight.ExtraBold, fontSize = 20.sp)
        DiceCategory.entries.forEachIndexed { index, category ->
            if (index == 6) {
                TotalRow("Oberer Block", totals.upper)
                TotalRow("Bonus ab 63", totals.bonus)
                Spacer(Modifier.height(5.dp))
            }
            val scored = state.scores[category]
            // A row is selectable only if it has no stored score and the view model supplied a
            // preview for it. For example, a scored category with a leftover preview entry stays
            // closed.
            val open = scored == null && previews.containsKey(category)
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(13.dp)).background(if (open) Color(0x235FFFD1) else DicePanelDark).clickable(enabled = open) { onScore(category) }.padding(horizontal = 11.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text(category.title, color = DiceText, fontWeight = FontWeight.Bold)
                    Text(category.hint, color = DiceMuted, fontSize = 10.sp)
                }
                // Example: scored 12 shows "12"; unscored with preview 8 shows "+8"; unscored with
                // no preview shows "–".
                val value = scored?.toString() ?: previews[category]?.let { "+$it" } ?: "–"
                // Gold marks a stored score, mint marks a selectable preview, and the muted colour
                // covers the rest.
                Text(value, color = if (scored != null) DiceGold else if (open) Color(0xFF8CE8C3) else DiceMuted, fontWeight = FontWeight.ExtraBold, fontSize = 18.sp)
            }
        }
        // The lower subtotal follows the last category, then the highlighted grand total, which
        // uses the same totals.total as the play panel.
        TotalRow("Unterer Block", totals.lower)
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(15.dp)).background(DiceGoldDark).padding(12.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceBetween) {
            Text("Gesamt", color = DiceBackground, fontWeight = FontWeight.Black, fontSize = 18.sp)
            Text(totals.total.toString(), color = DiceBackground, fontWeight = FontWeight.Black, fontSize = 21.sp)
        }
    }
}

/**
 * A label on the left and its integer value on the right, used for the block subtotals and the
 * bonus.
 */
@Composable
private fun TotalRow(label: String, value: Int) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 9.dp, vertical = 3.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = DiceMuted, fontWeight = FontWeight.Bold)
        Text(value.toString(), color = DiceGold, fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * Both the OK button and outside dismissal call the same onDismiss, so the caller only has to
 * reset one flag.
 */
@Composable
private fun DiceInfoDialog(title: String, text: String, onDismiss: () -> Unit) {
    AlertDialog(onDismissRequest = onDismiss, confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } }, title = { Text(title, color = DiceGold) }, text = { Text(text, color = DiceText) }, containerColor = DicePanelDark)
}

/**
 * Values 1 to 5 map to their faces; every other value, including 0 or 7, falls through to the six
 * face.
 */
private fun diceFace(value: Int): Int = when (value) { 1 -> R.drawable.dice_face_1; 2 -> R.drawable.dice_face_2; 3 -> R.drawable.dice_face_3; 4 -> R.drawable.dice_face_4; 5 -> R.drawable.dice_face_5; else -> R.drawable.dice_face_6 }

/**
 * Screen palette; the colours marked internal are visible to other files in the module, while the
 * rest stay private to this file.
 */
private val DiceBackground = Color(0xFF2B0C17)
private val DicePanel = Color(0xE3421324)
private val DicePanelDark = Color(0xFF250B15)
internal val DiceGold = Color(0xFFF6D365)
private val DiceGoldDark = Color(0xFFD79A2B)
internal val DiceText = Color(0xFFFFF7E7)
internal val DiceMuted = Color(0xFFCFAEB7)
