/*
 * Exercises playback on phone and TV. Each test opens a title through search, presses play, and
 * waits until the position label shows the stream's two-second total. The player's controls hide
 * over time, so playerControl and waitForPlayerText tap near the top of the video to bring them
 * back before looking for a control. Faults are injected through standIns: setPaid switches the
 * premium answer, hide makes a title unfound, and media().fail breaks one stream path until
 * restore is called. waitForPlayback and openFromSearch are internal extensions on AppTest, so any
 * test class in the module can call them.
 */
package com.drasaren.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** P14 play (phone), T10 playback on TV. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest : AppTest() {

    @Test fun aFilmPlaysWithSubtitlesAndSettingsAndItsProgressReachesTheHistory() {
        val email = "lecture@exemple.fr"
        val profile = signInWithProfile(email)
        standIns.api().setPaid(email, true)
        launchPhone()
        openFromSearch("Le Dernier Convoi")
        click("Lecture", substring = false)
        // READY gives the stream's duration (2 s)
        waitForPlayback()

        playerControl("Paramètres")
        // Picking the French track makes its first cue appear on screen, which the next wait
        // checks.
        click("Sous-titres")
        click("Français")
        waitForText("Bonjour, bienvenue sur Drasaren.")
        playerControl("Paramètres")
        click("Vitesse")
        click("1.5x")
        // Reopening the settings sheet shows the chosen speed, so "1.5x" is read from the sheet
        // and not only from the speed menu.
        playerControl("Paramètres")
        waitForText("1.5x")
        compose.onNode(hasText("Paramètres & Source")).assertExists()
        // Back closes the settings sheet but leaves the player open.
        androidx.test.espresso.Espresso.pressBack()
        compose.waitForIdle()

        // 10 s on: the position is saved to the history, and a new look at the title offers to resume
        playerControl("Avancer de 10 secondes")
        // Polls the history for up to 15 s. A null progress counts as 0, so only a saved position
        // above zero passes.
        compose.waitUntil(15_000) {
            runBlocking { drasarenApi.history(profile.id) }.any { it.mediaId == "1001" && (it.progress ?: 0) > 0 }
        }
        val row = runBlocking { drasarenApi.history(profile.id) }.single { it.mediaId == "1001" }
        // The stored duration is the stream's 2 s, expressed in whole seconds.
        assertEquals(2, row.duration)
        playerControl("Retour")
        // "Retour" leaves the player and Back leaves the detail. The next openFromSearch therefore
        // loads the detail again and reads the saved position.
        androidx.test.espresso.Espresso.pressBack()
        compose.waitForIdle()
        openFromSearch("Le Dernier Convoi")
        // A saved position turns the play button into "Reprendre".
        waitForText("Reprendre")
    }

    @Test fun anEpisodeMovesToTheNextAndBack() {
        val email = "episodes@exemple.fr"
        signInWithProfile(email)
        standIns.api().setPaid(email, true)
        launchPhone()
        openFromSearch("Les Secrets de Villa Rosa")
        // The series detail labels its play button with the first episode, "S1 É1".
        click("Lecture · S1 É1")
        waitForPlayback()
        playerControl("Épisode suivant")
        waitForPlayerText("S1 · E2")
        // at the end of episode 2 (the clock moved on), the next one is offered
        waitForPlayback()
        // the player's clock moves only as the main looper's does: longer steps reach the end in fewer rounds
        compose.waitUntil(60_000) {
            // Each round moves the main clock by 200 ms, far more than the 10 ms steps in
            // waitForPlayback, so the 2 s stream ends in few rounds.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
            // The exact label "Lire" is what the end-of-episode offer shows.
            compose.onAllNodes(hasText("Lire", substring = false)).fetchSemanticsNodes().isNotEmpty()
        }
        click("Lire", substring = false)
        waitForPlayerText("S1 · E3")
        // Going back from episode 3 must land on episode 2, not on the first.
        playerControl("Épisode précédent")
        waitForPlayerText("S1 · E2")
    }

    @Test fun aLapsedAccountMeetsThePremiumBlockWhoseButtonOpensThePaymentLink() {
        val email = "premium@exemple.fr"
        signInWithProfile(email)
        standIns.api().setPaid(email, true)
        // The scenario is kept so the started intent can be read from its activity at the end.
        val scenario = launchPhone()
        openFromSearch("Nuits de Lagos")
        // the subscription ends while the detail is open: api/vf answers 403 PREMIUM_REQUIRED
        standIns.api().setPaid(email, false)
        // Play is pressed after the flag changes, so the premium check happens when the stream is
        // requested, not when the detail opens.
        click("Lecture", substring = false)
        waitForText("Contenu réservé aux abonnés")
        click("Passer à l'abonnement")
        waitForText("Vous quittez l'application")
        click("Continuer", substring = false)
        compose.waitForIdle()
        scenario.onActivity {
            // The shadow pops the last started intent. The assertions require a VIEW action whose
            // URL starts with the subscription link, and dataString doubles as the failure
            // message.
            val opened = org.robolectric.Shadows.shadowOf(it).nextStartedActivity
            assertEquals(android.content.Intent.ACTION_VIEW, opened.action)
            assertTrue(opened.dataString!!, opened.dataString!!.startsWith(standIns.baseUrl() + "subscription"))
        }
    }

    @Test fun aStreamThatCannotBeFoundShowsTheErrorAndRetryPlaysItOnceBack() {
        val email = "retry@exemple.fr"
        signInWithProfile(email)
        standIns.api().setPaid(email, true)
        launchPhone()
        openFromSearch("Marée Noire")
        // Hiding only after the detail has loaded means only the stream request meets the missing
        // title.
        standIns.api().hide("movie", 1005)
        try {
            click("Lecture", substring = false)
            waitForText("Contenu introuvable.")
        } finally {
            // Unhiding in the finally block both cleans up and makes the retry below succeed.
            standIns.api().unhide("movie", 1005)
        }
        click("Réessayer")
        waitForPlayback()
    }

    @Test fun aDashStreamThatFailsFallsBackToHls() {
        val email = "repli@exemple.fr"
        signInWithProfile(email)
        standIns.api().setPaid(email, true)
        launchPhone()
        openFromSearch("Marée Noire")
        // The DASH stream is broken only while play is pressed and the player reaches READY. The
        // restore in the finally block runs even if playback never starts.
        standIns.media().fail("dash/")
        try {
            click("Lecture", substring = false)
            waitForPlayback()
        } finally {
            standIns.media().restore("dash/")
        }
        // The fallback must be silent: no failure message may remain on screen once HLS plays.
        assertTrue(compose.onAllNodes(hasText("La lecture de ce flux a échoué", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    @Test fun onTvAFilmPlaysAndThePremiumBlockShowsTheSubscribeQr() {
        val email = "tv-lecture@exemple.fr"
        signInWithProfile(email)
        standIns.api().setPaid(email, true)
        launchTv()
        openFromSearch("Odyssée Stellaire")
        click("Lecture", substring = false)
        waitForPlayback()
        // "Retour" returns from the player to the detail, where the paid flag is then removed.
        playerControl("Retour")
        standIns.api().setPaid(email, false)
        // After a playback the detail may offer "Reprendre" instead of "Lecture", so either one is
        // accepted and the first match is clicked.
        val play = hasText("Lecture") or hasText("Reprendre")
        waitFor(play)
        compose.onAllNodes(play)[0].performClick()
        click("Passer à l'abonnement")
        waitForText("S'abonner depuis votre téléphone")
        // The TV block shows the subscription URL as text next to its QR code.
        waitForText(standIns.baseUrl() + "subscription")
    }

    /** Waits for [text] among the player's controls, showing them again with a tap on the video whenever they hide. */
    private fun waitForPlayerText(text: String) = compose.waitUntil(30_000) {
        // Whether "Reculer de 10 secondes" is present is what tells the helper the controls are
        // currently shown.
        if (compose.onAllNodes(hasContentDescription("Reculer de 10 secondes")).fetchSemanticsNodes().isEmpty()) {
            // The tap lands at the horizontal centre, 12% of the height from the top.
            compose.onRoot().performTouchInput { this.click(Offset(centerX, height * 0.12f)) }
        }
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Clicks a player control, first showing the controls with a tap on the video if they have hidden. */
    private fun playerControl(description: String) {
        // The tap is made only when the wanted control is absent.
        if (compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isEmpty()) {
            compose.onRoot().performTouchInput { this.click(Offset(centerX, height * 0.12f)) }
        }
        waitFor(hasContentDescription(description))
        // onNode needs exactly one match, so the description must be unique among the shown
        // controls.
        compose.onNode(hasContentDescription(description)).performClick()
        compose.waitForIdle()
    }
}

/**
 * Waits until the player reaches READY, which shows the stream's 2 s duration. ExoPlayer's own thread runs on
 * Robolectric's paused clock, so the main looper's clock is moved on while waiting.
 */
internal fun AppTest.waitForPlayback() = compose.waitUntil(30_000) {
    // Each round moves the main looper's clock by 10 ms.
    org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS)
    // The "/ 00:02" total appears only once the duration is known.
    compose.onAllNodes(hasText("/ 00:02", substring = true)).fetchSemanticsNodes().isNotEmpty()
}

/** Opens a title's detail through the search tab, as a user does. */
internal fun AppTest.openFromSearch(title: String) {
    // A text field on screen means the search tab is already open. Otherwise the helper switches
    // to it first.
    if (compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty()) click("Recherche", substring = false)
    waitFor(hasSetTextAction())
    compose.onNode(hasSetTextAction()).performTextReplacement("")
    compose.onNode(hasSetTextAction()).performTextReplacement(title)
    // Excludes the search field itself, whose text also equals the title.
    val result = hasText(title) and !hasSetTextAction()
    waitFor(result)
    compose.onAllNodes(result)[0].performClick()
    // The detail counts as ready when a play button shows. Substring matching on "Lecture" also
    // covers the episode form "Lecture · S1 É1".
    waitFor(hasText("Lecture", substring = true) or hasText("Reprendre"))
}
