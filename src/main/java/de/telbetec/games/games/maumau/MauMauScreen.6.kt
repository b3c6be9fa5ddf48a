package de.telbetec.games.games.maumau

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.telbetec.games.R

val MauGold = Color(0xFFD6B25E)

private val MauRed = Color(0xFFB51F2C)

// Draws a card's corner ranks, suit symbols and, where available, its special artwork.
@Composable
private fun MauMauCardFace(card: MauMauCard, width: Dp, playable: Boolean, selected: Boolean, onClick: () -> Unit) {

    // Fixed 1:1.4 card ratio, so a 80dp wide card is 112dp tall.
    val height = width * 1.4f

    // Red suits use MauRed; all others use near-black.
    val ink = if (card.suit.red) MauRed else Color(0xFF111111)
    // Cards 90dp or wider always stay fully opaque; narrower cards dim to 0.72 unless playable.
    // Only playable cards take taps, and a selected card gets a thicker 3dp gold border instead of
    // 2dp.
    Box(Modifier.width(width).height(height).alpha(if (playable || width >= 90.dp) 1f else 0.72f).clip(RoundedCornerShape(8.dp)).then(if (selected || playable) Modifier.border(if (selected) 3.dp else 2.dp, MauGold, RoundedCornerShape(8.dp)) else Modifier).clickable(enabled = playable, onClick = onClick)) {

        // FillBounds stretches the front image to the card box whatever the image's own aspect
        // ratio.
        Image(painterResource(R.drawable.maumau_card_front), null, Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)

        Column(Modifier.align(Alignment.TopStart).padding(6.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // Text sizes switch at the same 90dp width as the opacity rule above.
            Text(card.shortRank, color = ink, fontWeight = FontWeight.Black, fontSize = if (width < 90.dp) 13.sp else 16.sp)
            Text(card.suit.symbol, color = ink, fontWeight = FontWeight.Black, fontSize = if (width < 90.dp) 12.sp else 15.sp)
        }

        // Cards without special artwork show a large suit symbol and rank in the center.
        specialArt(card.rank)?.let { art ->
            Image(painterResource(art), null, Modifier.align(Alignment.Center).size(width * 0.61f), contentScale = ContentScale.Fit)
        } ?: Column(Modifier.align(Alignment.Center), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // The large suit symbol is faded to 22% alpha so the rank below it stands out.
            Text(card.suit.symbol, color = ink.copy(alpha = 0.22f), fontWeight = FontWeight.Black, fontSize = if (width < 90.dp) 43.sp else 54.sp)
            Text(card.shortRank, color = ink, fontWeight = FontWeight.Black, fontSize = if (width < 90.dp) 25.sp else 32.sp)
        }

        // The bottom corner repeats the top corner in the same reading direction, without
        // rotation.
        Column(Modifier.align(Alignment.BottomEnd).padding(6.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(card.shortRank, color = ink, fontWeight = FontWeight.Black, fontSize = if (width < 90.dp) 13.sp else 16.sp)
            Text(card.suit.symbol, color = ink, fontWeight = FontWeight.Black, fontSize = if (width < 90.dp) 12.sp else 15.sp)
        }
    }
}
