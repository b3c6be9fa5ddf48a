/*
 * Constant imprint and privacy addresses, opened by the navigation screens via ACTION_VIEW.
 */
package de.telbetec.games

object LegalLinks {
    const val IMPRINT = "https://maker.example/impressum.php#android-apps"
    const val PRIVACY = "https://maker.example/datenschutz.php#android-apps"
}
