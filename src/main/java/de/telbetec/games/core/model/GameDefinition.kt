/*
 * Static catalogue of the games handed to the home screen, each pairing a GameId with a German
 * title, subtitle, banner drawable and availability flag.
 */
package de.telbetec.games.core.model

import androidx.annotation.DrawableRes
import de.telbetec.games.R

data class GameDefinition(
    val id: GameId,
    val title: String,
    val subtitle: String,
    @DrawableRes val banner: Int,
    val available: Boolean,
)

/**
 * This list and its order are what HomeScreen receives; all five entries are marked available.
 */
val gameDefinitions = listOf(
    GameDefinition(GameId.SOLITAIRE, "Solitaire", "Karten sortieren und Fundamente aufbauen", R.drawable.banner_solitaire, true),
    GameDefinition(GameId.MAUMAU, "MauMau", "Das Kartenspiel gegen lokale Gegner", R.drawable.banner_maumau, true),
    GameDefinition(GameId.MINES, "Mines", "Minen finden, ohne sie auszulösen", R.drawable.banner_mines, true),
    GameDefinition(GameId.DICE, "Schnüddel Dice", "Fünf Würfel und dreizehn Wertungen", R.drawable.banner_dice, true),
    GameDefinition(GameId.MERGE, "Schnüddel Merge", "Kacheln verbinden und den Bestwert steigern", R.drawable.banner_merge, true),
)
