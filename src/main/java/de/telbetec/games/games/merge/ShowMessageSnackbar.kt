package de.telbetec.games.games.merge

import androidx.compose.material3.SnackbarHostState

/**
 * Suspends until the snackbar is dismissed or its display time runs out.
 */
internal suspend fun showMessageSnackbar(snackbar: SnackbarHostState, message: String) { snackbar.showSnackbar(message) }
