package de.telbetec.games.games.merge

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Holds the cancel button label as one shared lambda instance reused on every composition.
 */
internal object ComposableSingletonsMergeScreenKt {
    /**
     * Content of the cancel text button.
     */
    @JvmField
    val lambda1: @Composable RowScope.() -> Unit = {
        Text(
            text = "Abbrechen",
            color = MergeMuted,
        )
    }
}
