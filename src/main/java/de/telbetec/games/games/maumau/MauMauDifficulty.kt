/*
 * Lists the three AI strengths, each with a German display label.
 */
package de.telbetec.games.games.maumau

enum class MauMauDifficulty(val label: String) {
    EASY("Leicht"),
    NORMAL("Normal"),
    HARD("Stark")
}
