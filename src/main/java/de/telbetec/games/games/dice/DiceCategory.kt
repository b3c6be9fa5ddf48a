/*
 * Lists the thirteen scoring categories, each with a display title and a short hint.
 */
package de.telbetec.games.games.dice

/**
 * Declaration order matters: DiceEngine.totals treats the first six entries as the upper section
 * and the rest as the lower section.
 */
enum class DiceCategory(val title: String, val hint: String) {
    ONES("Einser", "Nur Einser"),
    TWOS("Zweier", "Nur Zweier"),
    THREES("Dreier", "Nur Dreier"),
    FOURS("Vierer", "Nur Vierer"),
    FIVES("Fünfer", "Nur Fünfer"),
    SIXES("Sechser", "Nur Sechser"),
    THREE_KIND("Dreierpasch", "Mindestens drei gleiche"),
    FOUR_KIND("Viererpasch", "Mindestens vier gleiche"),
    FULL_HOUSE("Full House", "Drei gleiche und ein Paar"),
    SMALL_STRAIGHT("Kleine Straße", "Vier aufeinanderfolgende"),
    LARGE_STRAIGHT("Große Straße", "Fünf aufeinanderfolgende"),
    KNIFFEL("Schnüddel", "Fünf gleiche"),
    CHANCE("Chance", "Summe aller Würfel"),
}
