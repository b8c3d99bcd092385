/*
 * Drives the phone home screen in Robolectric with Compose UI tests. Each test signs in, marks the
 * account paid through standIns.api(), launches the phone activity, and then waits for French
 * on-screen text or content descriptions. History rows are written straight through
 * drasarenApi.saveHistory. The catalogue is emptied by hiding every listed title for the length of
 * a block, and connectivity changes are played through the ConnectivityManager shadow. The drawer
 * helpers pick the last matching node because the drawer repeats the tab labels under it.
 */
package com.drasaren.app

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.drasaren.app.data.local.SessionStore
import com.drasaren.app.data.remote.drasaren.HistoryBody
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo

/** P6 home, P12 heart on cards, P20 account drawer + sign out, P25 bottom tabs. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {
    /**
     * Seven movie ids and five tv ids, always hidden and unhidden together. The error-path tests
     * rely on hiding them leaving every catalogue row empty.
     */
    private val allTitles = (1001..1007).map { "movie" to it } + (2001..2005).map { "tv" to it }

    /**
     * Returns the signed-in profile so tests can read its id. The paid flag is set before
     * launchPhone, so the first home load already sees a paid account.
     */
    private fun paidHome(email: String, name: String = "Awa") = signInWithProfile(email, name).also {
        standIns.api().setPaid(email, true)
        launchPhone()
    }

    @Test fun homeShowsTheHeroAndTheCatalogueRows() {
        paidHome("home@exemple.fr")
        // The hero opens on the catalogue's first trending title.
        waitForText("Odyssée Stellaire")
        waitForText("2025 · Film")
        waitForText("À l'affiche")
        waitForText("Films Populaires")
        // The Nollywood row is the catalogue's discover by origin country NG: its one film.
        scrollTo("Nollywood")
        waitForText("Nuits de Lagos")
    }

    @Test fun aWatchedTitleGivesTheContinueAndSuggestionRowsOnceAfterEachReturn() {
        val profile = signInWithProfile("resume@exemple.fr")
        standIns.api().setPaid("resume@exemple.fr", true)
        // The history entry is written before launch, so home's first load already has a title to
        // resume and to base suggestions on.
        watched(profile.id)
        launchPhone()
        waitForText("Continuer la lecture")
        waitForText("Suggestions pour vous")
        // Home is left and entered again: its history rows are rebuilt, not added a second time.
        click("Recherche", substring = false)
        click("Accueil", substring = false)
        waitForText("Continuer la lecture")
        // Waiting for idle first lets a late duplicate row be composed, so the count of exactly
        // one is meaningful.
        compose.waitForIdle()
        assertEquals(1, compose.onAllNodes(hasText("Continuer la lecture")).fetchSemanticsNodes().size)
    }

    // With every title taken down the catalogue rows are empty: home takes its error path. The
    // history rows are not filtered, so a title watched meanwhile (elsewhere) is what a reload shows.
    @Test fun aFailingCatalogueShowsTheRetryWhichReloadsIt() = withCatalogueTakenDown {
        // The catalogue is already hidden at launch, so the very first load fails.
        val profile = paidHome("retry@exemple.fr")
        waitForText("Impossible de charger le catalogue.")
        // The entry is saved only after the error shows, so the resume row can appear only through
        // the reload that the retry triggers.
        watched(profile.id)
        click("Réessayer")
        waitForText("Continuer la lecture")
    }

    @Test fun homeReloadsByItselfWhenTheConnectionComesBack() = withCatalogueTakenDown {
        val profile = paidHome("reconnect@exemple.fr")
        waitForText("Impossible de charger le catalogue.")
        watched(profile.id)
        // Going offline first shows the banner. No button is pressed afterwards, so the reload
        // must come from the network callback alone.
        setOnline(false)
        waitForText("Pas de connexion Internet")
        setOnline(true)
        // The history was saved after the failed load, so this row proves home reloaded on
        // reconnect.
        waitForText("Continuer la lecture")
    }

    @Test fun theHeartOnACardTogglesTheFavourite() {
        val profile = paidHome("heart@exemple.fr")
        waitForText("Films Populaires")
        // Clicks the first empty heart on screen. The check below expects id 1006, so it depends
        // on which card home draws first.
        compose.onAllNodes(hasContentDescription("Ajouter aux favoris"))[0].performClick()
        // Favourites are polled on the API side because the toggle is only done once the service
        // has stored it.
        waitUntilTrue { drasarenApi.favorites(profile.id).map { it.mediaId } == listOf("1006") }
        waitFor(hasContentDescription("Retirer des favoris"))
        // Clicking the first filled heart must leave the profile with no favourites at all.
        compose.onAllNodes(hasContentDescription("Retirer des favoris"))[0].performClick()
        waitUntilTrue { drasarenApi.favorites(profile.id).isEmpty() }
    }

    @Test fun theBottomBarSwitchesTabs() {
        paidHome("tabs@exemple.fr")
        waitForText("Films Populaires")
        // Each tab is checked by text that only its own screen shows. Exact matching keeps
        // "Paramètres" from also matching "Paramètres de compte".
        click("Favoris", substring = false)
        waitForText("Aucun favori pour le moment.")
        click("Téléchargements", substring = false)
        waitForText("Aucun téléchargement")
        click("Paramètres", substring = false)
        waitForText("Paramètres de compte")
        click("Recherche", substring = false)
        waitForText("Films, séries, animés")
        click("Accueil", substring = false)
        waitForText("Films Populaires")
    }

    @Test fun theAvatarOpensTheDrawerWhoseEntriesLeadToTheirScreens() {
        // The name must be "Zoé": openDrawer finds the avatar by that content description.
        paidHome("drawer@exemple.fr", name = "Zoé")
        openDrawer()
        clickInDrawer("Mes Favoris")
        waitForText("Aucun favori pour le moment.")
        openDrawer()
        clickInDrawer("Téléchargements")
        waitForText("Aucun téléchargement")
        openDrawer()
        clickInDrawer("Paramètres")
        waitForText("Paramètres de compte")
        openDrawer()
        clickInDrawer("Abonnements")
        // The subscription entry first asks before leaving the app, and "Continuer" confirms.
        click("Continuer", substring = false)
        // Robolectric records the started intent instead of launching it. If no activity was
        // started, toString on the null turns it into the text "null", so the assertion fails
        // instead of throwing.
        val opened = shadowOf(context as Application).nextStartedActivity?.data.toString()
        assertTrue(opened.startsWith("${standIns.baseUrl()}subscription?ref="))
        openDrawer()
        clickInDrawer("Changer de profil")
        waitForText("Qui est-ce ?")
    }

    @Test fun signingOutFromTheDrawerReturnsToLoginWithTheSessionCleared() {
        signInWithProfile("bye@exemple.fr", "Zoé")
        standIns.api().setPaid("bye@exemple.fr", true)
        var activity: android.app.Activity? = null
        // The activity is kept so that, after Back, the test can check it is finishing.
        launchPhone().onActivity { activity = it }
        openDrawer()
        // a tap on the panel itself, off its rows, leaves the drawer open
        click("Mon Compte", substring = false)
        click("SE DÉCONNECTER")
        click("Oui, me déconnecter")
        waitForText("Se connecter")
        // sessionId is suspending, hence runBlocking. A null result means the stored session was
        // cleared on sign-out.
        runBlocking { assertNull(SessionStore(context).sessionId()) }
        // the signed-in screens are gone from the back stack: Back leaves the app
        androidx.test.espresso.Espresso.pressBackUnconditionally()
        // isFinishing holds only if Back found no earlier screen left in the stack.
        assertTrue(activity!!.isFinishing)
    }

    private fun watched(profileId: String) = runBlocking {
        // Writes one tv entry for id 2003 straight to the API, with no screen involved. The
        // remaining fields are passed as they stand.
        drasarenApi.saveHistory(HistoryBody(profileId, "2003", "tv", "Battements de Séoul", null, 600, 3000, 1, 2))
    }

    private fun withCatalogueTakenDown(block: () -> Unit) {
        allTitles.forEach { (type, id) -> standIns.api().hide(type, id) }
        // The finally block unhides every title even when an assertion inside the block throws, so
        // the hidden state never outlives the block.
        try {
            block()
        } finally {
            allTitles.forEach { (type, id) -> standIns.api().unhide(type, id) }
        }
    }

    /** The drawer is drawn over the tabs, whose labels it repeats: its row is the last such node. */
    private fun clickInDrawer(label: String) {
        val rows = compose.onAllNodes(hasText(label, substring = false) and hasClickAction())
        // The last match is taken. If nothing matches, size - 1 is -1 and the lookup fails.
        rows[rows.fetchSemanticsNodes().size - 1].performClick()
        // Waiting for idle lets the navigation settle before the caller checks the next screen.
        compose.waitForIdle()
    }

    private fun openDrawer() {
        // The avatar is found by the profile name as content description plus a click action, so
        // this helper works only for profiles named "Zoé".
        val avatar = hasContentDescription("Zoé") and hasClickAction()
        waitFor(avatar)
        compose.onAllNodes(avatar)[0].performClick()
        // "Mon Compte" appears only once the drawer is open.
        waitForText("Mon Compte")
    }

    /** Flips the device's default network as the system would, for every registered callback. */
    private fun setOnline(online: Boolean) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val shadow = shadowOf(cm)
        // A null active network info is what code reading getActiveNetworkInfo sees as being
        // offline.
        shadow.setActiveNetworkInfo(
            if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            else null,
        )
        // Any Network instance will do, because each callback only receives onAvailable or onLost
        // with it.
        val network = ShadowNetwork.newInstance(1)
        shadow.networkCallbacks.forEach { if (online) it.onAvailable(network) else it.onLost(network) }
        compose.waitForIdle()
    }
}
