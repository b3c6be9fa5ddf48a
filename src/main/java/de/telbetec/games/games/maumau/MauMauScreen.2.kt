package de.telbetec.games.games.maumau

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Redo
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val MauPanelStrong = Color(0xEE081214)

private val MauMuted = Color(0xFFB9C4B9)

private val MauGold = Color(0xFFD6B25E)

@Composable
private fun GameControls(state: MauMauState, onNewGame: (Int, MauMauDifficulty) -> Unit) {
    // Each menu has its own flag, kept across recompositions; it is cleared on dismiss and before
    // a pick triggers a new game.
    var opponentsOpen by remember { mutableStateOf(false) }
    var difficultyOpen by remember { mutableStateOf(false) }
    // Bottom alignment lines the restart button up with the two buttons under the labels, not with
    // the labels.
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
            // The Box anchors the dropdown to the button it belongs to.
            Box(contentAlignment = Alignment.TopStart) {
                ControlButton(state.opponents.toString()) { opponentsOpen = true }
                // Picking an entry starts a new game with that number of opponents.
                DropdownMenu(
                    expanded = opponentsOpen,
                    onDismissRequest = { opponentsOpen = false },
                    containerColor = MauPanelStrong
                ) {
                    // Only 1 to 3 opponents are offered; the current difficulty is carried over.
                    for (i in 1..3) DropdownMenuItem(
                        {
                            opponentCountItem(i)
                        },
                        {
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
                ControlButton(state.difficulty.label) { difficultyOpen = true }
                // Picking an entry starts a new game with that difficulty.
                DropdownMenu(
                    expanded = difficultyOpen,
                    onDismissRequest = { difficultyOpen = false },
                    containerColor = MauPanelStrong
                ) {
                    // One entry per difficulty, in declaration order; the current opponent count
                    // is carried over.
                    MauMauDifficulty.entries.forEach { difficulty ->
                        DropdownMenuItem(
                            text = { difficultyItem(difficulty) },
                            onClick = { difficultyOpen = false; onNewGame(state.opponents, difficulty) }
                        )
                    }
                }
            }
        }
        // Widths split 1 : 1 : 0.75 after the two 8.dp gaps, so this button takes 0.75 / 2.75 ≈
        // 27% of the remaining row width.
        Button(
            onClick = { startGame(onNewGame, state) },
            shape = RoundedCornerShape(9.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MauGold,
                contentColor = Color(0xFF20190C)
            ),
            modifier = Modifier
                .weight(0.75f)
                .height(44.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Redo, contentDescription = null, modifier = Modifier.size(17.dp))
                Spacer(Modifier.width(5.dp))
            }
        }
    }
}
