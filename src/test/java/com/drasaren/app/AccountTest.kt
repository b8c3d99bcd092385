package com.drasaren.app

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.drasaren.app.data.local.SessionStore
import com.drasaren.app.data.remote.drasaren.PartnershipBody
import com.drasaren.app.presentation.screens.settings.formatExpiryDate
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** P19 access gate + payment link, P21 settings, P22 partners, P24 rating prompt, P26 remote error log. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {
    /**
     * True when no node holds the text even as a substring, so it can assert that something has
     * left the screen; onNode would fail on an absent node instead of answering false.
     */
    private fun gone(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()

    /** The address the app last asked the system to open (the browser, for a link). */
    private fun lastOpenedUrl(): String? =
        shadowOf(context as Application).nextStartedActivity?.data?.toString()

    /**
     * Only the gate is shown at first, because the account is signed in with a profile but never
     * marked paid.
     */
    @Test fun anUnpaidAccountIsGatedPaysThroughTheLinkAndTheGateLiftsAtItsNextCheck() {
        val email = "gate@exemple.fr"
        signInWithProfile(email)
        launchPhone()
        waitForText("Abonnement requis")
        click("Voir les abonnements")
        waitForText("Vous quittez l'application")
        click("Continuer", substring = false)
        // Only the prefix is compared, since the value of the ref parameter varies from run to
        // run.
        assertTrue(lastOpenedUrl()!!.startsWith("${standIns.baseUrl()}subscription?ref="))

        // The account is paid only after the gate has read it as unpaid, so the gate can lift only
        // through its periodic re-check and not through the first read.
        standIns.api().setPaid(email, true)
        // The gate re-checks the account every 12 s.
        compose.mainClock.advanceTimeBy(11_000)
        // About a second of real time with idles between, so any network answer already in flight
        // lands before the check below.
        repeat(10) { Thread.sleep(100); compose.waitForIdle() }
        assertTrue("the gate lifts only at its re-check", !gone("Abonnement requis"))
        // The last second reaches 12 s, which starts the re-check that now finds the account paid.
        compose.mainClock.advanceTimeBy(1_000)
        waitUntilTrue { gone("Abonnement requis") }
        // Home content under the gate shows once the gate has gone.
        waitForText("Films Populaires")
    }

    /**
     * Unlike the timed re-check, the retry button reads the account at once.
     */
    @Test fun theGatesRetryLiftsItOnceTheAccountIsPaid() {
        val email = "retrygate@exemple.fr"
        signInWithProfile(email)
        launchPhone()
        waitForText("Abonnement requis")
        // The first retry runs while the account is still unpaid, so the gate must stay.
        click("Réessayer")
        // the retry's spinner gives way to the label once the account is read again (slow late in a full run)
        waitForText("Réessayer", timeoutMs = 45_000)
        // Still gated after a retry on an unpaid account.
        waitForText("Abonnement requis")
        standIns.api().setPaid(email, true)
        click("Réessayer")
        waitUntilTrue { gone("Abonnement requis") }
    }

    @Test fun signingOutFromTheGateReturnsToLogin() {
        signInWithProfile("gatebye@exemple.fr")
        launchPhone()
        waitForText("Abonnement requis")
        click("Se déconnecter")
        waitForText("Se connecter")
        // A separate SessionStore reads the stored state and must find no session id left after
        // signing out.
        runBlocking { assertNull(SessionStore(context).sessionId()) }
    }

    @Test fun settingsShowTheAccountItsSubscriptionAndThePartnerCodeToCopy() {
        val email = "ines.diallo@exemple.fr"
        signInWithProfile(email)
        standIns.api().setPaid(email, true)
        runBlocking { drasarenApi.submitPartnership(PartnershipBody("Ma chaîne de critiques", "100 - 1000")) }
        standIns.api().approvePartner(email)
        launchPhone()
        click("Paramètres", substring = false)
        waitForText("Ines Diallo")
        waitForText(email)
        // The expected end is 30 days from now, formatted by the app's own formatExpiryDate so the
        // text matches the screen's format exactly.
        val expires = formatExpiryDate(Instant.now().plus(30, ChronoUnit.DAYS).toString())
        waitForText("Formule monthly valable jusqu'au $expires.")

        // The partner code is the non-clickable text holding DRA, which leaves out any button
        // whose label also contains it.
        val code = hasText("DRA", substring = true) and !hasClickAction()
        waitFor(code)
        // Reads the code's actual text from its semantics, so the clipboard can be compared with
        // exactly what was shown.
        val shown = compose.onAllNodes(code).fetchSemanticsNodes()[0].config[androidx.compose.ui.semantics.SemanticsProperties.Text][0].text
        compose.onNode(hasContentDescription("Copier le code")).performClick()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(shown, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // The version footer sits at the bottom of settings; scrolling to it brings the help link
        // into view before it is clicked.
        node("Drasaren · version ${BuildConfig.VERSION_NAME}").performScrollTo()
        click("Centre d'aide")
        assertEquals("${standIns.baseUrl()}aide", lastOpenedUrl())
    }

    @Test fun settingsLeadToTheSubscriptionPageAndToTheProfileSwitch() {
        paidSettings("gerer@exemple.fr")
        click("Gérer sur le site")
        waitForText("Vous quittez l'application")
        click("Continuer", substring = false)
        assertTrue(lastOpenedUrl()!!.startsWith("${standIns.baseUrl()}subscription?ref="))
        // The profile switch sits lower in settings, so it is scrolled into view first.
        node("Changer de profil").performScrollTo()
        click("Changer de profil")
        waitForText("Qui est-ce ?")
    }

    @Test fun aPartnerRequestIsSentAndItsStatusShown() {
        paidSettings("partner@exemple.fr")
        click("Faire une demande de partenariat")
        waitForText("Programme partenaires")
        typeReason("Je publie des critiques de films chaque semaine.")
        // The audience bracket has to be chosen from its selector before the request can be sent.
        click("Sélectionner une tranche")
        click("Entre 100 et 1 000 personnes")
        node("Soumettre la demande").performScrollTo().performClick()
        waitForText("Demande envoyée avec succès")
        assertEquals("pending", runBlocking { drasarenApi.partnershipRequest() }.request?.status)

        click("Retour", substring = false)
        // Reopening the form after a request shows its status in place of the empty form.
        click("Faire une demande de partenariat")
        waitForText("Demande en cours d'examen")
    }

    @Test fun aPartnerRequestWithABlankReasonCannotBeSent() {
        paidSettings("blank@exemple.fr")
        click("Faire une demande de partenariat")
        waitForText("Programme partenaires")
        click("Sélectionner une tranche")
        click("Plus de 10 000 personnes")
        // A reason of spaces alone keeps submit disabled even though a bracket is chosen.
        typeReason("   ")
        node("Soumettre la demande").performScrollTo().assertIsNotEnabled()
        // The input is added to the spaces already typed, so the field now holds non-blank text
        // and submit enables.
        typeReason("Blog")
        node("Soumettre la demande").assertIsEnabled()
    }

    @Test fun theRatingPromptComesAtItsTimeAndIsSentOnce() {
        val email = "note@exemple.fr"
        signInWithProfile(email)
        standIns.api().setPaid(email, true)
        // Last prompted more than the 4-day interval ago: home asks again, 30 s after it shows.
        runBlocking { SessionStore(context).markRatePrompted(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5)) }
        // Closed before the next start, which asks the same account again.
        launchPhone().use {
            // Home asks for a rating only after its 30 s delay, which this helper plays out.
            afterThePromptDelay()
            waitForText("Vous aimez Drasaren ?")
            // The star is picked by its content description, here the fourth.
            compose.onNode(hasContentDescription("4 étoiles")).performClick()
            compose.onNode(hasSetTextAction()).performTextInput("Très bon catalogue")
            click("Envoyer", substring = false)
            waitForText("Merci pour votre avis !")
            assertTrue(runBlocking { drasarenApi.myAppReview() }.reviewed == true)
            click("Fermer", substring = false)
            waitUntilTrue { gone("Merci pour votre avis") }
        }
        // Even once its time comes again, an account that has rated is not asked again: its turn is
        // pushed back a whole interval instead.
        val longAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5)
        // The last-prompt time is set back past the interval again, so the prompt's time has come
        // once more.
        runBlocking { SessionStore(context).markRatePrompted(longAgo) }
        launchPhone()
        afterThePromptDelay()
        // No prompt shows for an account that has already reviewed.
        assertTrue(gone("Vous aimez Drasaren ?"))
        // The stored prompt time has moved forward from the rewound value, which shows the app
        // pushed the next turn back rather than leaving it due.
        assertTrue(runBlocking { SessionStore(context).ratePromptAt() }!! > longAgo)
    }

    @Test fun aRefusedStreamReachesTheRemoteLog() {
        val email = "journal@exemple.fr"
        signInWithProfile(email)
        standIns.api().setPaid(email, true)
        launchPhone()
        waitForText("Films Populaires")
        // The subscription ends while the app is open: the stream is then refused.
        standIns.api().setPaid(email, false)
        // Takes the first clickable node with the title, so a plain label holding the same text is
        // not clicked.
        compose.onAllNodes(hasText("Le Dernier Convoi") and hasClickAction())[0].performClick()
        click("Lecture", substring = false)
        waitUntilTrue(30_000) {
            // Matches on this account, the warn level, the VF scope and the refusal text, so
            // entries from other tests in the same JVM do not count.
            standIns.api().logs().any { it.email() == email && it.level() == "warn" && it.scope() == "VF" && "réservé aux abonnés" in it.message() }
        }
    }

    /** Settings are reached from the tabs, which the access gate covers: the account is paid. */
    private fun paidSettings(email: String) {
        signInWithProfile(email)
        // Paid before launch, so the access gate does not cover the tabs that lead to settings.
        standIns.api().setPaid(email, true)
        launchPhone()
        click("Paramètres", substring = false)
    }

    /** Lets home settle (its account and review checks answer), then runs the app's clock past the prompt's 30 s delay. */
    private fun afterThePromptDelay() {
        waitForText("Films Populaires")
        // Two seconds of real time with idles between lets home's account and review checks answer
        // over the network.
        repeat(20) { Thread.sleep(100); compose.waitForIdle() }
        // Runs Robolectric's main looper clock 30 s forward, which fires the prompt's delayed
        // start.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        compose.waitForIdle()
    }

    private fun typeReason(text: String) {
        waitFor(hasSetTextAction())
        // The first text field is the reason; it is scrolled into view because the form can extend
        // below the screen.
        compose.onAllNodes(hasSetTextAction())[0].performScrollTo().performTextInput(text)
        compose.waitForIdle()
    }
}
