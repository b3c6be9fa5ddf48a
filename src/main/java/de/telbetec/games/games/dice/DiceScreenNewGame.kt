package de.telbetec.games.games.dice

/**
 * Wraps newGame as a plain () -> Unit so it can be passed as a callback.
 */
internal class DiceScreenNewGame(private val viewModel: DiceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.newGame()
    }
}
