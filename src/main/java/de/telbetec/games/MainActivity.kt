/*
 * Activity entry point that enables edge-to-edge drawing and then sets the SchnueddelGamesApp
 * composable as its whole content.
 */
package de.telbetec.games

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { SchnueddelGamesApp() }
    }
}
