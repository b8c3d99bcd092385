package com.drasaren.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** P14 play (phone), T10 playback on TV. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerTest : AppTest() {

    @Test fun aFilmPlaysWithSubtitlesAndSettingsAndItsProgressReachesTheHistory() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val email = "lecture@exemple.fr"
        val profile = signInWithProfile(email)
        standIns.api().setPaid(email, true)
        val sc = launchPhone()
        try {
            openTitle("Le Dernier Convoi")
            click("Lecture", substring = false)
            // READY gives the stream's duration (2 s)
            waitForText("/ 00:02", timeoutMs = 30_000)

            playerControl("Paramètres")
            click("Sous-titres")
            click("Français")
            waitForText("Bonjour, bienvenue sur Drasaren.")
            playerControl("Paramètres")
            click("Vitesse")
            click("1.5x")
            playerControl("Paramètres")
            waitForText("1.5x")
            compose.onNode(hasText("Paramètres & Source")).assertExists()
            androidx.test.espresso.Espresso.pressBack()
            compose.waitForIdle()

            // to the end: the position is saved to the history, and a new look at the title offers to resume
            playerControl("Avancer de 10 secondes")
            compose.waitUntil(15_000) {
                runBlocking { drasarenApi.history(profile.id) }.any { it.mediaId == "1001" && (it.progress ?: 0) > 0 }
            }
            val row = runBlocking { drasarenApi.history(profile.id) }.single { it.mediaId == "1001" }
            assertEquals(2, row.duration)
            playerControl("Retour")
            androidx.test.espresso.Espresso.pressBack()
            compose.waitForIdle()
            openTitle("Le Dernier Convoi")
            waitForText("Reprendre")
        } finally { dbgShot(sc, "film") }
    }

    /** Clicks a player control, first showing the controls with a tap on the video if they have hidden. */
    private fun playerControl(description: String) {
        if (compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isEmpty()) {
            compose.onRoot().performTouchInput { this.click(Offset(centerX, height * 0.12f)) }
        }
        waitFor(hasContentDescription(description))
        compose.onNode(hasContentDescription(description)).performClick()
        compose.waitForIdle()
    }
}

/** Opens a title's detail through the search tab, as a user does. */
internal fun AppTest.openTitle(title: String) {
    if (compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty()) click("Recherche", substring = false)
    waitFor(hasSetTextAction())
    compose.onNode(hasSetTextAction()).performTextReplacement("")
    compose.onNode(hasSetTextAction()).performTextReplacement(title)
    val result = hasText(title) and !hasSetTextAction()
    waitFor(result)
    compose.onAllNodes(result)[0].performClick()
    waitFor(hasText("Lecture") or hasText("Reprendre"))
}

internal fun AppTest.dbgShot(scenario: ActivityScenario<out Activity>, name: String) {
    compose.waitForIdle()
    val dir = File("target/dbg").apply { mkdirs() }
    scenario.onActivity { activity ->
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
