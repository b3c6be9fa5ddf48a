package de.telbetec.games.games.dice

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DiceScreenNewGameButton(confirmNew: MutableState<Boolean>, viewModel: DiceViewModel) {
    // Clears the confirmation flag before starting the new game.
    TextButton(onClick = {
        confirmNew.value = false
        viewModel.newGame()
    }) {
    }
}
