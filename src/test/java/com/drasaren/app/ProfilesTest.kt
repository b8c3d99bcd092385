/*
 * Drives the phone profile picker and manager. Profiles are made either through the UI (name,
 * avatar, optional PIN sheet) or directly with profiles.create, then checked both on screen and
 * through profiles.list. The PIN tests type a wrong code, expect the error, then type the right
 * one and land on the home screen, marked by the search hint "Films, séries...". The service's
 * limits are checked too: a refused name keeps the editor open with an error, and a fifth profile
 * removes the add tile.
 */
package com.drasaren.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.drasaren.app.data.repository.ProfileRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** P4 choose a profile (PIN-locked: wrong then right PIN), P5 manage profiles, on the phone. */
@RunWith(RobolectricTestRunner::class)
class ProfilesTest : AppTest() {

    @Test fun createRenameDeleteThenOpenTheLockedProfileWithItsPin() {
        val email = "profils@exemple.fr"
        signIn(email)
        standIns.api().setPaid(email, true)
        launchPhone()
        waitForText("Qui est-ce ?")

        // a locked profile, on the third avatar of its name
        click("Ajouter", substring = false)
        type("Nom du profil", "Awa")
        // Index 2 picks the third avatar variant, which is compared with avatarVariants("Awa")[2]
        // further down.
        compose.onAllNodes(avatarChoice)[2].performClick()
        click("Suivant")
        waitForText("Sécuriser le profil")
        compose.onNode(hasSetTextAction()).performTextInput("1234")
        click("Verrouiller")
        // Exact matching avoids matching other text that merely contains "Awa".
        waitForText("Awa", substring = false)

        // an open profile, renamed in manage mode
        click("Ajouter", substring = false)
        type("Nom du profil", "Bo")
        click("Suivant")
        // Skipping the PIN sheet leaves "Bo" unlocked, so opening it in manage mode goes straight
        // to the editor.
        click("Ignorer")
        click("GÉRER LES PROFILS")
        click("Bo", substring = false)
        waitForText("Modifier le profil")
        compose.onNode(hasSetTextAction()).performTextReplacement("Bobo")
        click("Enregistrer")
        // Saving an edit shows the PIN sheet again, and skipping it keeps the profile unlocked.
        click("Ignorer")
        waitForText("Bobo", substring = false)

        // deleted through its confirmation sheet
        click("Bobo", substring = false)
        click("Supprimer le profil")
        click("Oui, supprimer")
        waitForText("Gérer les profils")
        // Waits for the deleted profile's tile to disappear before finishing manage mode.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Bobo")).fetchSemanticsNodes().isEmpty() }
        click("TERMINÉ")

        // single() fails unless exactly one profile is left after the deletion.
        val awa = runBlocking { profiles.list().getOrThrow() }.single()
        assertEquals(ProfileRepository.avatarVariants("Awa")[2].url, awa.imageUrl)

        click("Awa", substring = false)
        waitForText("Saisissez votre code PIN")
        compose.onNode(hasSetTextAction()).performTextInput("4321")
        waitForText("Code PIN incorrect")
        compose.onNode(hasSetTextAction()).performTextInput("1234")
        waitForText("Films, séries...")
        // The avatar carrying the profile's name confirms which profile home opened with.
        waitFor(hasContentDescription("Awa"))
    }

    @Test fun aNewPinReplacesTheOldOne() {
        signIn("pin@exemple.fr")
        standIns.api().setPaid("pin@exemple.fr", true)
        createProfile("Awa", pin = "1234")
        launchPhone()
        click("GÉRER LES PROFILS")
        click("Awa", substring = false)
        // Saving an unchanged name leads to the PIN sheet, where the new code is set.
        click("Enregistrer")
        compose.onNode(hasSetTextAction()).performTextInput("5678")
        click("Verrouiller")
        click("TERMINÉ")
        click("Awa", substring = false)
        // The old code must now be refused.
        compose.onNode(hasSetTextAction()).performTextInput("1234")
        waitForText("Code PIN incorrect")
        compose.onNode(hasSetTextAction()).performTextInput("5678")
        waitForText("Films, séries...")
    }

    @Test fun aRenameTheServiceRefusesStaysInTheEditorWithAnError() {
        signIn("refus@exemple.fr")
        createProfile("Awa")
        launchPhone()
        click("GÉRER LES PROFILS")
        click("Awa", substring = false)
        // "Awa" repeated 11 times is 33 characters, three over the limit.
        compose.onNode(hasSetTextAction()).performTextReplacement("Awa".repeat(11)) // the service takes 30 at most
        click("Enregistrer")
        // Skipping the PIN sheet sends the rename to the service, which refuses it.
        click("Ignorer")
        waitForText("Enregistrement impossible")
        // The service still holds the old name, so nothing was saved.
        assertEquals("Awa", runBlocking { profiles.list().getOrThrow() }.single().name)
    }

    @Test fun fiveProfilesLeaveNoAddTile() {
        signIn("cinq@exemple.fr")
        listOf("A", "B", "C", "D", "E").forEach { createProfile(it) }
        launchPhone()
        // Waiting for the fifth tile first keeps the absence check from passing on a screen that
        // is still loading.
        waitForText("E", substring = false)
        assertTrue(compose.onAllNodes(hasText("Ajouter")).fetchSemanticsNodes().isEmpty())
    }

    private fun createProfile(name: String, pin: String? = null) = runBlocking {
        // Uses the name's first avatar variant. getOrThrow turns a refused setup call into a test
        // failure.
        profiles.create(name, ProfileRepository.avatarVariants(name).first().url, pin).getOrThrow()
    }

    /** The avatar variants: clickable boxes with neither text nor a text field. */
    private val avatarChoice = hasClickAction() and !hasText("", substring = true) and !hasSetTextAction()
}
