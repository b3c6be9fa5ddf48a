package de.telbetec.games.games.maumau

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Both panel colors share one RGB value and differ only in alpha. Buttons use the more opaque one.
 */
private val MauPanel = Color(0xC7081214)
private val MauPanelStrong = Color(0xEE081214)
internal val MauText = Color(0xFFF5F0DE)
internal val MauMuted = Color(0xFFB9C4B9)
internal val MauGold = Color(0xFFD6B25E)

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

@Composable
private fun Opponents(state: MauMauState) {
    // forEachIndexed counts from zero after drop(1), so index + 1 is the player's position in
    // state.players. That is the value compared with currentPlayer for the gold highlight.
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The first player is the local one; only the others are listed here.
        state.players.drop(1).forEachIndexed { index, player ->
            val active = state.currentPlayer == index + 1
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
                Column(modifier = Modifier.width(88.dp)) {
                    Text(player.name, color = if (active) MauGold else MauText, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text("${player.hand.size} Karten", color = MauMuted, fontSize = 10.sp)
                }
                // weight(1f) gives the card strip whatever width the 88 dp name column leaves. The
                // scroll keeps wide hands from being squeezed.
                Row(
                    modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // At most ten card backs are drawn, while the count above still shows the full
                    // hand size.
                    player.hand.take(10).forEach { MauMauCardBackSmall() }
                }
            }
        }
    }
}
