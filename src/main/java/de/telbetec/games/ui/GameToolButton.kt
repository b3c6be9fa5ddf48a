package de.telbetec.games.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * A square toolbar button of the Mines and Solitaire screens. The description sits on the button,
 * so a screen reader announces it once.
 */
@Composable
internal fun GameToolButton(description: String, background: Color, onClick: () -> Unit, content: @Composable () -> Unit) {
    val shape = RoundedCornerShape(13.dp)
    IconButton(onClick = onClick, modifier = Modifier.size(42.dp).clip(shape).background(background).border(1.dp, Color(0x55F6D365), shape).semantics { contentDescription = description }, content = content)
}

@Composable
internal fun GameIconButton(icon: Int, description: String, background: Color, onClick: () -> Unit) =
    GameToolButton(description, background, onClick) { Icon(painterResource(icon), null, Modifier.size(21.dp), tint = Color.Unspecified) }

/** Minutes and seconds of a game clock: 75 shows as "1:15". */
internal fun clockText(seconds: Int): String = "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}"
