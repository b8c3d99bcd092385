/*
 * Covers the mandatory update: the latest version set through standIns.api() is compared with the
 * running app, and a newer one blocks the phone with a download button and the TV with only a quit
 * button. The phone test watches AppShellViewModel.updateInstall for download progress, goes
 * through the unknown-sources settings page, and checks the installer intent and the bytes of the
 * saved APK. After each test the version goes back to 1.0.
 */
package com.drasaren.app

import android.content.Intent
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.drasaren.app.presentation.AppShellViewModel
import com.drasaren.app.presentation.UpdateInstallState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** P23 mandatory update on the phone, T9 its blocking screen on TV. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest : AppTest() {

    @After fun noNewerVersion() = standIns.api().setLatestVersion("1.0")

    @Test fun aNewerVersionIsDownloadedAndHandedToTheInstaller() {
        signInWithProfile("maj@exemple.fr")
        standIns.api().setLatestVersion("9.9")
        val scenario = launchPhone()
        waitForText("Mise à jour requise")
        waitForText("La version 9.9")

        val states = mutableListOf<UpdateInstallState>()
        // Unconfined runs the collector at once in the emitting thread, so every state is
        // recorded, short-lived Downloading ones included.
        val watch = CoroutineScope(Dispatchers.Unconfined)
        scenario.onActivity { activity ->
            val shell = ViewModelProvider(activity)[AppShellViewModel::class.java]
            watch.launch { shell.updateInstall.collect { states += it } }
        }
        click("Mettre à jour")
        // Robolectric's package manager does not let the app install packages until told so.
        click("Ouvrir les réglages")
        // Collection stops before the check so that states no longer changes under it.
        watch.cancel()
        // states.toString() is the failure message, showing every state seen.
        assertTrue(states.toString(), states.any { it is UpdateInstallState.Downloading && it.progress != null })
        val settings = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)

        // back from the settings with the permission: the installer opens on the downloaded file
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        // Going to STARTED and then RESUMED replays a return from the settings page, the moment
        // the app looks at the permission again.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
        val install = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.drasaren.app.fileprovider", install.data!!.authority)
        val apk = File(context.cacheDir, "updates/drasaren-9.9.apk")
        // The saved file must match, byte for byte, the app-update.apk that the version reply
        // points at.
        assertArrayEquals(File("stubs/media/app-update.apk").readBytes(), apk.readBytes())
    }

    @Test fun aFailedDownloadOffersToRetry() {
        signInWithProfile("maj-echec@exemple.fr")
        standIns.api().setPaid("maj-echec@exemple.fr", true) // no access gate with its own "Réessayer"
        standIns.api().setLatestVersion("9.9")
        // a plain file where the download folder goes: the APK cannot be written
        val blocker = File(context.cacheDir, "updates").apply { deleteRecursively(); writeText("") }
        launchPhone()
        click("Mettre à jour")
        waitForText("La mise à jour n'a pas abouti")
        waitForText("Télécharger depuis le site")

        // Once the file is gone, the retry can download and stops at the install permission.
        blocker.delete()
        click("Réessayer")
        waitForText("Une autorisation est nécessaire")
    }

    @Test fun theSameVersionShowsNothing() {
        signInWithProfile("a-jour@exemple.fr")
        standIns.api().setPaid("a-jour@exemple.fr", true)
        standIns.api().setLatestVersion(BuildConfig.VERSION_NAME)
        launchPhone()
        waitForText("Films, séries...")
        // No event marks the end of the check, so it waits about a second, idling ten times, to
        // give a late prompt time to show before asserting that it is absent.
        repeat(10) { Thread.sleep(100); compose.waitForIdle() }
        assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasText("Mise à jour requise")).fetchSemanticsNodes().isEmpty())
    }

    @Test fun theTvBlocksWithOnlyAQuitButton() {
        signInWithProfile("maj-tv@exemple.fr")
        standIns.api().setLatestVersion("9.9")
        val scenario = launchTv()
        waitForText("Mise à jour requise")
        waitForText("La version 9.9")
        click("Quitter l'application")
        // isFinishing shows that the button finished the activity.
        scenario.onActivity { assertTrue(it.isFinishing) }
    }
}
