/*
 * Drives sign-in under Robolectric: the phone app from the e-mail and terms screen to the one-time
 * code, with a wrong code and then the right one, going back from the code screen, a session
 * stored beforehand by signIn, and the same flow on the TV app. The correct code is read back
 * through standIns.clerk().lastCode for the address typed, so each test uses its own address.
 */
package com.drasaren.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** P1-P3: start and route, sign in by e-mail + terms, one-time code (wrong, right, back). */
@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {
    @Test fun aNewUserSignsInWithTheEmailedCode() {
        launchPhone()
        waitForText("Se connecter")
        type("Adresse e-mail", "nina@exemple.fr")
        click("J'accepte les conditions")
        click("Continuer", substring = false)
        waitForText("Vérifiez votre messagerie")

        // The wrong code can never match: 000000 is typed unless it is the issued code, and then
        // 111111 is typed instead.
        val codeField = compose.onNode(hasSetTextAction())
        // six digits send the code at once
        codeField.performTextInput("000000".takeIf { it != standIns.clerk().lastCode("nina@exemple.fr") } ?: "111111")
        waitFor(hasText("incorrect", substring = true, ignoreCase = true))

        // Replacement, not input, so the earlier wrong digits, if still in the field, are not
        // joined to the right code.
        compose.onNode(hasSetTextAction()).performTextReplacement(standIns.clerk().lastCode("nina@exemple.fr"))
        waitForText("Qui est-ce ?")
    }

    @Test fun backFromTheCodeReturnsToTheEmail() {
        launchPhone()
        type("Adresse e-mail", "leo@exemple.fr")
        click("J'accepte les conditions")
        click("Continuer", substring = false)
        click("Retour", substring = false)
        waitForText("Se connecter")
    }

    @Test fun aStoredSessionStartsPastTheLogin() {
        signIn("sam@exemple.fr")
        launchPhone()
        waitForText("Qui est-ce ?")
    }

    @Test fun theTvAppStartsOnItsLoginAndSignsIn() {
        launchTv()
        waitForText("Se connecter")
        type("Adresse e-mail", "tv@exemple.fr")
        click("J'accepte", substring = true)
        click("Continuer", substring = false)
        waitForText("Vérifiez votre messagerie")
        compose.onNode(hasSetTextAction()).performTextInput(standIns.clerk().lastCode("tv@exemple.fr"))
        waitForText("Qui regarde ?")
    }
}
