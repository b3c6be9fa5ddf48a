package de.telbetec.games.games.maumau

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val MauMuted = Color(0xFFB9C4B9)

// --- Blatt-Seite --------------------------------------------------------------

// Draws the player's own hand; hands of more than 7 cards are split into two rows.
@Composable
private fun PlayerHand(
    state: MauMauState,
    busy: Boolean,
    selectedId: String?,
    isPlayable: (MauMauCard) -> Boolean,
    onPlay: (MauMauCard) -> Unit,
) {
    // Index 0 is read as the own seat, so players must never be empty here.
    val me = state.players[0]
    val cardW = 78.dp
    // The split is at (size + 1) / 2, so the first row takes the extra card on odd counts; 9 cards
    // give rows of 5 and 4. Up to 7 cards stay in one row.
    val rows = if (me.hand.size > 7) listOf(me.hand.take((me.hand.size + 1) / 2), me.hand.drop((me.hand.size + 1) / 2)) else listOf(me.hand)
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("DEINE KARTEN", color = MauMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        rows.forEach { rowCards ->
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                rowCards.forEach { card ->
                    val playable = state.humanTurn && !busy && isPlayable(card)
                    // Selection is matched by card id, not position, so it holds across both rows.
                    MauMauCardFace(card, cardW, playable, selectedId == card.id) { onPlay(card) }
                    Spacer(Modifier.width(3.dp))
                }
            }
        }
    }
}
