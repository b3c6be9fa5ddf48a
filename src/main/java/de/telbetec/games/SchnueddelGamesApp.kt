/*
 * Hosts the app's navigation inside the theme: a home route listing gameDefinitions, one route per
 * game, and a credits route. Opening a game navigates to its GameId.storageId, game and credits
 * screens leave by popping the back stack, and the legal callbacks open LegalLinks addresses via
 * ACTION_VIEW intents.
 */
package de.telbetec.games

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import de.telbetec.games.core.model.gameDefinitions
import de.telbetec.games.games.dice.DiceScreen
import de.telbetec.games.games.maumau.MauMauScreen
import de.telbetec.games.games.merge.MergeScreen
import de.telbetec.games.games.mines.MinesScreen
import de.telbetec.games.games.solitaire.SolitaireScreen
import de.telbetec.games.ui.theme.SchnueddelTheme

@Composable
fun SchnueddelGamesApp() {
    SchnueddelTheme {
        // Remembered across recompositions so the same controller and back stack survive; every
        // route's callbacks share it.
        val navController = rememberNavController()
        // Read here, outside the callbacks, because composition locals are only readable during
        // composition; the lambdas capture it for startActivity.
        val context = LocalContext.current
        // Start destination, so popping from any game or credits route returns to home.
        NavHost(navController = navController, startDestination = "home") {
            composable("home") {
                HomeScreen(
                    games = gameDefinitions,
                    onOpenGame = {
                        // Die Routen der Spiele entsprechen ihrer storageId.
                        navController.navigate(it.id.storageId)
                    },
                    onCredits = { navController.navigate("credits") },
                    onPrivacy = {
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(LegalLinks.PRIVACY),
                            ),
                        )
                    },
                )
            }
            // These route strings must equal the GameId storage ids, since onOpenGame navigates by
            // storageId; an id without a matching route has no destination.
            composable("solitaire") { SolitaireScreen(onBack = { navController.popBackStack() }) }
            composable("maumau") { MauMauScreen(onBack = { navController.popBackStack() }) }
            composable("mines") { MinesScreen(onBack = { navController.popBackStack() }) }
            composable("dice") { DiceScreen(onBack = { navController.popBackStack() }) }
            composable("merge") { MergeScreen(onBack = { navController.popBackStack() }) }
            composable("credits") {
                CreditsScreen(
                    onBack = { navController.popBackStack() },
                    onPrivacy = {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(LegalLinks.PRIVACY)))
                    },
                    onImprint = {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(LegalLinks.IMPRINT)))
                    },
                )
            }
        }
    }
}
