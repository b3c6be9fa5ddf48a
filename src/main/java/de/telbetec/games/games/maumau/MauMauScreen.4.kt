package de.telbetec.games.games.maumau

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun StatusPanel(state: MauMauState, compute: Boolean) {
    // A winner outranks whose turn it is; after the game ends no turn text is shown. The !! relies
    // on the null check in the same branch.
    val message = when {
        state.winner != null -> winnerMessage(state.winner!!)
        state.humanTurn -> "Du bist am Zug"
        else -> "${state.players[state.currentPlayer].name} ist am Zug"
    }
    val instruction = when {
        state.winner != null -> "Starte eine neue Runde."
        // The pending draw penalty is checked before the jack, so an active stack of sevens hides
        // the wished suit until it is resolved.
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
            Text(state.currentSuit.symbol, color = if (state.currentSuit.red) MauRed else MauText, fontSize = 22.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.width(7.dp))
            Text(state.currentSuit.label, color = MauText, fontWeight = FontWeight.Bold)
        }
        // While the opponent is computing, this hint replaces the instruction; the heading above
        // still names whose turn it is.
        Text(if (compute) "Gegner denkt nach." else instruction, color = MauMuted, fontSize = 12.sp, textAlign = TextAlign.Center)
    }
}

@Composable
private fun PilePanel(label: String, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.clip(RoundedCornerShape(7.dp)).background(MauPanel).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Callers may pass any case; labels are always shown upper-case.
        Text(label.uppercase(), color = MauMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
        content()
    }
}

/**
 * ARGB with alpha 0xC7 (about 78 %), so the table shows faintly through panels.
 */
private val MauPanel = Color(0xC7081214)
private val MauText = Color(0xFFF5F0DE)
private val MauMuted = Color(0xFFB9C4B9)
private val MauRed = Color(0xFFB51F2C)
