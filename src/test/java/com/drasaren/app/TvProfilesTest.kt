/*
 * Runs the TV profile screens after sign-in: adds a profile with a chosen avatar and a PIN, adds a
 * second one, renames it and deletes it, then opens the first with a wrong PIN and then the right
 * one. The stored avatar is checked through profiles against ProfileRepository.avatarVariants, so
 * picking the fourth clickable avatar must save the fourth variant's URL.
 */
package com.drasaren.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.drasaren.app.data.repository.ProfileRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** T3: choose a profile (PIN: wrong then right), create, rename, delete, on TV. */
@RunWith(RobolectricTestRunner::class)
class TvProfilesTest : AppTest() {

    @Test fun createRenameDeleteThenOpenTheLockedProfileWithItsPin() {
        val email = "tv-profils@exemple.fr"
        signIn(email)
        standIns.api().setPaid(email, true)
        launchTv()
        waitForText("Qui regarde ?")

        click("Ajouter", substring = false)
        type("Nom du profil", "Awa")
        compose.onAllNodes(avatarChoice)[3].performClick()
        click("Continuer")
        waitForText("Verrouiller ce profil ?")
        compose.onNode(hasSetTextAction()).performTextInput("1234")
        click("Verrouiller", substring = false)
        waitForText("Awa", substring = false)

        click("Ajouter", substring = false)
        type("Nom du profil", "Bo")
        click("Continuer")
        // Skipping the lock leaves Bo without a PIN.
        click("Ignorer")
        click("Gérer les profils")
        click("Bo", substring = false)
        waitForText("Modifier le profil")
        compose.onNode(hasSetTextAction()).performTextReplacement("Bobo")
        click("Enregistrer")
        click("Ignorer")

        // deleting takes a second press
        click("Bobo", substring = false)
        click("Supprimer le profil")
        click("Confirmer la suppression")
        waitForText("Terminé")
        // The deleted profile may stay on screen for a moment, so its absence is awaited for up to
        // 5 s.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Bobo")).fetchSemanticsNodes().isEmpty() }
        click("Terminé")

        // single() fails unless the deletion left Awa alone.
        val awa = runBlocking { profiles.list().getOrThrow() }.single()
        assertEquals(ProfileRepository.avatarVariants("Awa")[3].url, awa.imageUrl)

        click("Awa", substring = false)
        waitForText("Saisissez votre code PIN")
        compose.onNode(hasSetTextAction()).performTextInput("9999")
        waitForText("Code PIN incorrect")
        // The wrong PIN was also typed with performTextInput, so the test relies on the field
        // being cleared after a failure for 1234 to be read on its own.
        compose.onNode(hasSetTextAction()).performTextInput("1234")
        waitForText("Accueil")
        waitForText("Awa", substring = false)
    }

    /** The avatar variants: clickable boxes with neither text nor a text field. */
    private val avatarChoice = hasClickAction() and !hasText("", substring = true) and !hasSetTextAction()
}
