/*
 * Shows a list of high-score entries in a Material alert dialog, numbered from 1 in list order,
 * with the caller choosing the colours and the text of each entry. The OK button and a dismiss
 * request both call the same onDismiss callback.
 */
package de.telbetec.games.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.telbetec.games.core.persistence.HighScoreEntity

/** The local high-score list of the Mines and Solitaire screens; [line] is an entry's text after its rank. */
@Composable
internal fun HighScoreDialog(
    title: String,
    highScores: List<HighScoreEntity>,
    muted: Color,
    text: Color,
    panel: Color,
    onDismiss: () -> Unit,
    line: (HighScoreEntity) -> String,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // An empty list shows only this placeholder line, and the loop below then adds
                // nothing, so the dialog body is never blank.
                if (highScores.isEmpty()) Text("Noch keine Einträge.", color = muted)
                highScores.forEachIndexed { index, score ->
                    Text("${index + 1}.  ${line(score)}", color = text, fontWeight = FontWeight.Bold)
                }
            }
        },
        containerColor = panel,
    )
}
