/*
 * Drives the TV home as a remote would: out of touch mode, key presses go to the root, and tests
 * wait for nodes to be focused. It covers the tabs, the hero following the focus and the focus
 * coming back from a detail, the settings and their QR renewal link, the access gate lifting once
 * the account is paid, and the on-screen cursor. GraphicsMode NATIVE makes Robolectric really draw
 * the dialog, so shownQr can decode the QR from its pixels.
 */
package com.drasaren.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import com.drasaren.app.data.local.SessionStore
import com.drasaren.app.presentation.screens.settings.formatExpiryDate
import com.drasaren.app.tv.TvActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** T4 top nav + home rows (hero follows focus, focus restored), T8 settings + QR, T9 access gate, T11 cursor. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TvHomeTest : AppTest() {
    /**
     * Checks once, without waiting, so callers wrap it in waitUntilTrue.
     */
    private fun gone(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()

    /**
     * The account is made paid before launch, so the TV opens on the home and not on the access
     * gate tested below.
     */
    private fun paidTv(email: String): ActivityScenario<TvActivity> {
        signInWithProfile(email)
        standIns.api().setPaid(email, true)
        return launchTv()
    }

    // A TV is driven by its remote, not by touch: out of touch mode the cards can take the focus.
    @Before fun remoteNotTouch() = InstrumentationRegistry.getInstrumentation().setInTouchMode(false)

    @After fun touchAgain() = InstrumentationRegistry.getInstrumentation().setInTouchMode(true)

    /**
     * Keys go to the root node, wherever the focus is; waitForIdle lets the focus move and the
     * hero recompose before the next check.
     */
    private fun press(key: Key) {
        compose.onRoot().performKeyInput { pressKey(key) }
        compose.waitForIdle()
    }

    private fun waitFocused(title: String) = waitUntilTrue {
        compose.onAllNodes(isFocused() and hasText(title)).fetchSemanticsNodes().isNotEmpty()
    }

    /** The hero's meta line of the title in focus (year first). */
    private fun heroShows(year: String) = waitForText("$year   ·   ")

    @Test fun theTopNavSwitchesTabs() {
        paidTv("tvtabs@exemple.fr")
        waitForText("À l'affiche")
        click("Ma liste", substring = false)
        waitForText("Votre liste est vide")
        click("Paramètres", substring = false)
        waitForText("Comment ça s'abonne sur la TV ?")
        click("Recherche", substring = false)
        waitForText("Catégories")
        click("Accueil", substring = false)
        waitForText("À l'affiche")
    }

    @Test fun theHeroFollowsTheFocusWhichComesBackFromADetail() {
        val scenario = paidTv("tvfocus@exemple.fr")
        waitForText("À l'affiche")
        // The first card of the first row takes the focus: the hero shows it.
        waitFocused("Odyssée Stellaire")
        heroShows("2025")
        press(Key.DirectionRight)
        waitFocused("Le Dernier Convoi")
        heroShows("2023")

        press(Key.DirectionCenter)
        waitForText("Lecture")
        // Back goes through the dispatcher; the focus must return to the card that was opened, not
        // to the first card.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFocused("Le Dernier Convoi")
        heroShows("2023")
    }

    @Test fun settingsShowTheSubscriptionAndRenewByQrCode() {
        val email = "tv.reglages@exemple.fr"
        paidTv(email)
        click("Paramètres", substring = false)
        waitForText(email)
        waitForText("Abonnement actif")
        // The date comes from the app's own formatExpiryDate applied to now plus 30 days, the span
        // api/me gives a paid account, so both sides match unless the day changes between them.
        waitForText("valable jusqu'au ${formatExpiryDate(Instant.now().plus(30, ChronoUnit.DAYS).toString())}")
        click("Renouveler l'abonnement")
        assertTrue(shownQr().startsWith("${standIns.baseUrl()}subscription?ref="))
        click("Fermer", substring = false)
        scrollTo("v${BuildConfig.VERSION_NAME}")
        scrollTo("Se déconnecter")
        click("Se déconnecter")
        waitForText("Se connecter")
        runBlocking { assertNull(SessionStore(context).sessionId()) }
    }

    @Test fun anUnpaidAccountIsGatedSubscribesByQrAndTheGateLiftsAtItsNextCheck() {
        val email = "tv.porte@exemple.fr"
        signInWithProfile(email)
        launchTv()
        waitForText("Abonnement requis")
        click("Voir les abonnements")
        assertTrue(shownQr().startsWith("${standIns.baseUrl()}subscription?ref="))
        // The whole dialog fits the TV screen: its close button is shown, and closes it.
        node("Fermer", substring = false).assertIsDisplayed()
        click("Fermer", substring = false)
        waitUntilTrue { gone("S'abonner depuis votre téléphone") }

        standIns.api().setPaid(email, true)
        // Advancing the test clock by 12 s lets the next access check run without real waiting;
        // that check then sees the paid account.
        compose.mainClock.advanceTimeBy(12_000)
        waitUntilTrue { gone("Abonnement requis") }
    }

    @Test fun theCursorToggledFromTheTopBarMovesAndTaps() {
        paidTv("tvcurseur@exemple.fr")
        waitForText("À l'affiche")
        click("Curseur", substring = false)
        waitForText("Curseur ●")
        // The pointer starts at the centre; arrows move it by 28 dp, OK taps under it.
        val root = compose.onAllNodes(isRoot())[0].fetchSemanticsNode().boundsInRoot
        val target = compose.onNode(hasText("Ma liste", substring = false)).fetchSemanticsNode().boundsInRoot.center
        // 28 dp in pixels: at density 2, each arrow moves the pointer 56 px.
        val step = 28 * context.resources.displayMetrics.density
        var at = root.center
        // The pointer is tracked here, not read from the screen, and each loop stops within half a
        // step of the target: 300 px above with 56 px steps takes 5 presses and leaves 20 px. Only
        // up, left and right are needed because the target lies above the centre.
        while (at.y - target.y > step / 2) { press(Key.DirectionUp); at -= Offset(0f, step) }
        while (at.x - target.x > step / 2) { press(Key.DirectionLeft); at -= Offset(step, 0f) }
        while (target.x - at.x > step / 2) { press(Key.DirectionRight); at += Offset(step, 0f) }
        press(Key.DirectionCenter)
        waitForText("Votre liste est vide")
        click("Curseur ●", substring = false)
        waitForText("Curseur", substring = false)
    }

    /**
     * Decodes the QR code drawn in the open dialog. zxing's finder misses some valid codes (about one in twenty of
     * these links) in a whole picture, so the square white box around the code is cut out and read as a pure code:
     * the first rows holding a long white run are its top margin, and give its left and right edges.
     */
    private fun shownQr(): String {
        waitForText("S'abonner depuis votre téléphone")
        compose.waitForIdle()
        // The dialog draws in its own window, so its decor view, not the activity's, is rendered
        // into the bitmap.
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val w = bitmap.width
        val pixels = IntArray(w * bitmap.height).also { bitmap.getPixels(it, 0, w, 0, 0, w, bitmap.height) }
        // each row's longest run of white pixels, as its start and end
        val runs = (0 until bitmap.height).map { y ->
            var best = 0 to 0
            var start = 0
            // x runs up to w inclusive so that a run reaching the right edge is closed too; any
            // pixel that is not white ends the current run.
            for (x in 0..w) if (x == w || pixels[y * w + x] != Color.WHITE) {
                if (x - start > best.second - best.first) best = start to x
                start = x + 1
            }
            best
        }
        // The first block of rows whose longest white run is at least a quarter of the width, for
        // example 200 px or more when w is 800.
        val margin = runs.indices.dropWhile { runs[it].second - runs[it].first < w / 4 }
            .takeWhile { runs[it].second - runs[it].first >= w / 4 }
        // inside the box's rounded corners, and still within its white padding
        val inset = (6 * context.resources.displayMetrics.density).toInt()
        val left = margin.minOf { runs[it].first } + inset
        val side = margin.maxOf { runs[it].second } - inset - left
        val top = margin.first() + inset
        // Copies a square of side pixels, row by row, from top and left: index i maps to row i /
        // side and column i % side.
        val box = IntArray(side * side) { pixels[(top + it / side) * w + left + it % side] }
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(side, side, box)))
        // PURE_BARCODE makes zxing read the image as the code and its margin alone, without
        // looking for it in a larger picture; decode throws if no code is read.
        return QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }
}
