package de.telbetec.games.games.maumau

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.telbetec.games.R

// Part of the MauMau screen's private helpers: the card back views,
// the turn log, the hint text chosen for the current state and the card-art lookup.

private val MauPanel = Color(0xC7081214)
private val MauText = Color(0xFFF5F0DE)
private val MauMuted = Color(0xFFB9C4B9)

@Composable
private fun MauMauCardBack(label: String, enabled: Boolean, onClick: () -> Unit) {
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
        // Box stacks children in order, so the label is drawn over the card image.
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
 * Check order decides which message wins: a finished round, then the post-penalty prompt (shown
 * even while busy), then the opponent's turn. Off the human's turn with nothing busy the hint is
 * empty.
 */
private fun messageFor(state: MauMauState, busy: Boolean, selectedCardId: String?): String {
    if (state.winner != null) return "Runde beendet."
    if (state.mustPlayAfterPenalty) return "Du hast den Stapel gezogen und kannst jetzt legen."
    if (busy) return "Gegner denkt nach."
    if (!state.humanTurn) return ""
    if (selectedCardId != null) return "Karte gewählt. Noch einmal tippen zum Auslegen."
    // With a pending draw stack only a seven can be played; otherwise jack, same suit or same rank.
    val hasPlayable = state.players[0].hand.any { card ->
        if (state.drawStack > 0) {
            card.rank == MauMauRank.SEVEN
        } else {
            // Matching uses currentSuit rather than the top card's suit, so the two may differ.
            card.rank == MauMauRank.JACK || card.suit == state.currentSuit || card.rank == state.topCard.rank
        }
    }
    if (hasPlayable) return "Wähle eine Karte oder ziehe freiwillig."
    // Reached only when no card qualifies; with a pending stack the whole stack must be drawn,
    // otherwise a single card.
    return if (state.drawStack > 0) "Du musst den Stapel ziehen." else "Keine passende Karte. Ziehe eine Karte."
}

/**
 * Seat 0 is the human; other winners are named by their seat index, e.g. 2 gives "Spieler 2".
 */
private fun winnerMessage(winner: Int): String =
    if (winner == 0) "Du hast gewonnen" else "Spieler $winner hat gewonnen"

/**
 * Only these four ranks have their own art; every other rank yields null.
 */
private fun specialArt(rank: MauMauRank): Int? = when (rank) {
    MauMauRank.ACE -> R.drawable.maumau_ace
    MauMauRank.JACK -> R.drawable.maumau_bube
    MauMauRank.QUEEN -> R.drawable.maumau_dame
    MauMauRank.KING -> R.drawable.maumau_koenig
    else -> null
}
