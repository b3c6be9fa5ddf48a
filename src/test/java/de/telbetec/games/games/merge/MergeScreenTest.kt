/*
 * Drives the merge game's Compose screen through the AppTest helpers. Each test either seeds a
 * saved round with saveGame and MergeStateCodec or starts fresh, opens the game, then acts on
 * nodes found by text or content description and waits for the UI to catch up. The first test
 * swipes two equal tiles together and switches between the two tile styles. The second walks the
 * save, load, help and new-game confirmation buttons. The third holds Room's disk work back and
 * passes the saved instance state through a parcel, then checks that back still leaves after the
 * screen is recreated.
 */
package de.telbetec.games.games.merge

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Parcel
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import de.telbetec.games.AppTest
import de.telbetec.games.core.model.GameId
import org.junit.Test

class MergeScreenTest : AppTest() {
    @Test
    fun swipesMergesAndSwitchesTheDisplay() {
        // The first row starts as 2, 2, 0, 0 in a 16-cell grid, so a left swipe joins them into a
        // single 4; best is 500 so the loaded round can be recognised by that text.
        saveGame(GameId.MERGE, MergeStateCodec.encode(MergeState(grid = listOf(2, 2) + List(14) { 0 }, best = 500)))
        openGame("Schnüddel Merge", GameId.MERGE)
        waitForText("500")
        // "Pfote (2)" describes a tile in the styled display, and the scroll brings it on screen
        // before the swipe gesture.
        compose.onAllNodesWithContentDescription("Pfote (2)").onFirst().performScrollTo().performTouchInput { swipeLeft() }
        // Score and Max show the merged tile.
        waitFor { compose.onAllNodesWithText("4").fetchSemanticsNodes().size == 2 }
        compose.onNodeWithText("Klassisch").performScrollTo().performClick()
        // Once "Klassisch" is active, no node carries the styled description any more.
        waitFor { compose.onAllNodesWithContentDescription("Knochen (4)").fetchSemanticsNodes().isEmpty() }
        // In the classic style the tile prints its number, so a third "4" joins the score and max.
        compose.onAllNodesWithText("4").fetchSemanticsNodes().size.let { check(it >= 3) { "no numbered tile" } }
        compose.onNodeWithText("Schnüddel-Stil").performClick()
        waitForDescription("Knochen (4)")
    }

    @Test
    fun savesLoadsExplainsAndAsksBeforeANewGame() {
        // A lone 4 with score 12 makes "12" the mark of this round; it must disappear after the
        // confirmed new game.
        saveGame(GameId.MERGE, MergeStateCodec.encode(MergeState(grid = listOf(4) + List(15) { 0 }, score = 12)))
        openGame("Schnüddel Merge", GameId.MERGE)
        waitForText("12")
        compose.onNodeWithText("Speichern").performScrollTo().performClick()
        waitForText("Spielstand gespeichert.")
        // A message stays over the buttons until its time on screen is over.
        compose.mainClock.advanceTimeBy(5_000)
        compose.onNodeWithText("Laden").performScrollTo().performClick()
        waitForText("Spielstand geladen.")
        compose.mainClock.advanceTimeBy(5_000)
        compose.onNodeWithText("Anleitung").performScrollTo().performClick()
        waitForText("Schiebe alle Kacheln", substring = true)
        compose.onNodeWithText("Verstanden").performClick()

        compose.onNodeWithText("Neues Spiel").performScrollTo().performClick()
        compose.onNodeWithText("Aktuelle Runde wirklich neu starten?").assertExists()
        // The toolbar button and the dialog's confirm button share the text, and the isDialog
        // ancestor picks the confirm button.
        compose.onNode(hasText("Neues Spiel") and hasAnyAncestor(isDialog())).performClick()
        waitFor { compose.onAllNodesWithText("12").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun backLeavesWhenTheScreenComesBackFromAStateSavedDuringTheExitSave() {
        openGame("Schnüddel Merge", GameId.MERGE)
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Registered before back, so the state saved while the screen exits goes through a parcel
        // round trip.
        app.registerActivityLifecycleCallbacks(ParcelSavedState)
        // Room's work waits until the screen is recreated, so the exit save still runs then.
        val held = mutableListOf<Runnable>()
        ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() {
            // Runnables are collected instead of run, so the exit save stays pending across the
            // recreation.
            override fun executeOnDiskIO(runnable: Runnable) { held += runnable }
        })
        try {
            pressBack()
            compose.activityRule.scenario.recreate()
        } finally {
            app.unregisterActivityLifecycleCallbacks(ParcelSavedState)
            ArchTaskExecutor.getInstance().setDelegate(null)
            held.forEach(ArchTaskExecutor.getInstance()::executeOnDiskIO)
        }
        // The merge screen is shown again, and a second back must reach the screen that lists
        // "Credits".
        waitForText("Anleitung")
        pressBack()
        waitForText("Credits")
    }

    /** Reads the saved state back from a parcel, as Android does when it restarts the process. */
    private object ParcelSavedState : Application.ActivityLifecycleCallbacks {
        /**
         * The bundle is written to a parcel, rewound and read back. The copy gets the activity's
         * class loader so the app's own classes can be read, and it then replaces the contents of
         * outState.
         */
        override fun onActivityPostSaveInstanceState(activity: Activity, outState: Bundle) {
            val parcel = Parcel.obtain()
            outState.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            val copy = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = activity.classLoader }
            outState.clear()
            outState.putAll(copy)
        }
        /**
         * The remaining callbacks do nothing.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
