/*
 * Difficulty presets with a German label, target cell count and mine count; CUSTOM reuses the easy
 * values.
 */
package de.telbetec.games.games.mines

enum class MinesDifficulty(val label: String, val targetCells: Int, val mines: Int) {
    EASY("Leicht (≈100 Felder · 10 Minen)", 100, 10),
    MEDIUM("Mittel (≈250 Felder · 40 Minen)", 250, 40),
    HARD("Schwer (≈480 Felder · 99 Minen)", 480, 99),
    CUSTOM("Custom…", 100, 10),
}
