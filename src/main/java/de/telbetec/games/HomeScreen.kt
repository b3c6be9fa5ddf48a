/*
 * Lists the games as tappable rows on a scrolling start page and sends every choice back through
 * callbacks. Each GameDefinition supplies the banner, title and subtitle shown in its row. Its
 * available flag decides whether the row reacts to taps, and a tap hands that same definition to
 * onOpenGame. Two text buttons at the bottom forward to credits and privacy. The screen keeps no
 * state of its own beyond the scroll position.
 */
package de.telbetec.games

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.telbetec.games.core.model.GameDefinition
import de.telbetec.games.ui.theme.SchnueddelBackground
import de.telbetec.games.ui.theme.SchnueddelGold
import de.telbetec.games.ui.theme.SchnueddelMuted
import de.telbetec.games.ui.theme.SchnueddelPanel
import de.telbetec.games.ui.theme.SchnueddelText

@Composable
fun HomeScreen(
    games: List<GameDefinition>,
    onOpenGame: (GameDefinition) -> Unit,
    onCredits: () -> Unit,
    onPrivacy: () -> Unit,
) {
    // Uses the same modifier chain as the credits page, with 16.dp padding. Because this is a
    // plain Column, every game row is composed at once and the whole list scrolls as one piece.
    Column(
        Modifier.fillMaxSize().background(SchnueddelBackground).systemBarsPadding().verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.app_name), color = SchnueddelGold, fontWeight = FontWeight.Black, fontSize = 30.sp)
        games.forEach { game ->
            // Only available games can be opened.
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(SchnueddelPanel).clickable(enabled = game.available) { onOpenGame(game) }.padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The banner has a null contentDescription, so only the title and subtitle are
                // announced. The fixed 112 by 64 box with Fit gives every banner the same
                // footprint whatever its aspect ratio, leaving empty margins where the shapes
                // differ.
                Image(painterResource(game.banner), contentDescription = null, modifier = Modifier.size(width = 112.dp, height = 64.dp), contentScale = ContentScale.Fit)
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the text column all the width left after the banner and spacer,
                // so a long title wraps inside the row instead of widening it.
                Column(Modifier.weight(1f)) {
                    Text(game.title, color = SchnueddelText, fontWeight = FontWeight.ExtraBold, fontSize = 18.sp)
                    Text(game.subtitle, color = SchnueddelMuted, fontSize = 13.sp)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onCredits) { Text("Credits", color = SchnueddelGold, fontWeight = FontWeight.Bold) }
            TextButton(onClick = onPrivacy) { Text("Datenschutz", color = SchnueddelGold, fontWeight = FontWeight.Bold) }
        }
    }
}
