/*
 * Shows a static, scrollable credits page with the app title from resources, a fixed German
 * description of the games and libraries, and three full-width buttons. It holds no state and
 * navigates nowhere itself; each button only invokes the callback the caller passed, so privacy,
 * imprint and back behaviour all live with the caller.
 */
package de.telbetec.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.telbetec.games.ui.theme.SchnueddelBackground
import de.telbetec.games.ui.theme.SchnueddelGold
import de.telbetec.games.ui.theme.SchnueddelMuted
import de.telbetec.games.ui.theme.SchnueddelText

@Composable
fun CreditsScreen(
    onBack: () -> Unit,
    onPrivacy: () -> Unit,
    onImprint: () -> Unit,
) {
    // Modifier order matters here. The background comes before systemBarsPadding, so it also fills
    // behind the system bars. The scroll wraps the inset area so the text can scroll on small
    // screens, and the 20.dp padding is applied inside the scroll, so it scrolls with the content.
    Column(
        Modifier.fillMaxSize().background(SchnueddelBackground).systemBarsPadding().verticalScroll(rememberScrollState()).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(stringResource(R.string.app_name), color = SchnueddelGold, fontWeight = FontWeight.Black, fontSize = 30.sp)
        Text("Credits", color = SchnueddelText, fontWeight = FontWeight.ExtraBold, fontSize = 20.sp)
        Text(
            "Fünf Offline-Spiele: Solitaire, MauMau, Mines, Schnüddel Dice und Schnüddel Merge.\n" +
                "Spielstände und Highscores bleiben auf diesem Gerät.\n" +
                "Gebaut mit Jetpack Compose und Room.",
            color = SchnueddelMuted,
            textAlign = TextAlign.Center,
        )
        // One colour set is built once per composition and shared by the two filled buttons, so
        // privacy and imprint look identical. The back button is an outlined button instead: it
        // keeps the default outlined colours and only its text is tinted gold.
        val buttonColors = ButtonDefaults.buttonColors(containerColor = SchnueddelGold, contentColor = SchnueddelBackground)
        Button(onClick = onPrivacy, modifier = Modifier.fillMaxWidth(), colors = buttonColors) { Text("Datenschutz", fontWeight = FontWeight.Bold) }
        Button(onClick = onImprint, modifier = Modifier.fillMaxWidth(), colors = buttonColors) { Text("Impressum", fontWeight = FontWeight.Bold) }
        OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Zurück", color = SchnueddelGold, fontWeight = FontWeight.Bold) }
    }
}
