/*
 * Defines the fixed colour palette and a dark Material 3 colour scheme built from it, and wraps
 * the given content in MaterialTheme with that scheme.
 */
package de.telbetec.games.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val SchnueddelBackground = Color(0xFF2B0C17)
/**
 * This is the only palette colour that is not fully opaque: its alpha byte 0xE3 is 227 of 255,
 * about 89 percent.
 */
internal val SchnueddelPanel = Color(0xE3421324)
internal val SchnueddelGold = Color(0xFFF6D365)
internal val SchnueddelText = Color(0xFFFFF7E7)
internal val SchnueddelMuted = Color(0xFFCFAEB7)

/**
 * Roles not named here keep darkColorScheme's defaults; surface reuses the page background.
 */
private val SchnueddelColors = darkColorScheme(
    primary = SchnueddelGold,
    onPrimary = SchnueddelBackground,
    background = SchnueddelBackground,
    onBackground = SchnueddelText,
    surface = SchnueddelBackground,
    onSurface = SchnueddelText,
    onSurfaceVariant = SchnueddelMuted,
)

/** Dark theme with gold accents, shared by every screen. */
@Composable
fun SchnueddelTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = SchnueddelColors, content = content)
}
