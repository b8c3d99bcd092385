/*
 * Exercises the TV detail screen and the favourites grid, reaching a title through openOnTv, which
 * searches from the top nav and waits for the detail's play or resume button. Data is seeded
 * straight through drasarenApi before the UI opens, and what the UI writes is checked the same
 * way, by reading the comments back.
 */
package com.drasaren.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import com.drasaren.app.data.remote.drasaren.FavoriteBody
import com.drasaren.app.data.remote.drasaren.HistoryBody
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Launches the TV app and opens [title] from the suggestions for [query]. */
internal fun AppTest.openOnTv(query: String, title: String) = launchTv().also {
    click("Recherche", substring = false)
    type("Films, séries", query)
    click(title, substring = false)
    // The detail is ready once either label shows: the second test seeds history and then expects
    // Reprendre.
    waitFor(hasText("Lecture", substring = true) or hasText("Reprendre"))
}

/** T6 detail and T7 favourites grid on TV. */
@RunWith(RobolectricTestRunner::class)
class TvBrowseTest : AppTest() {
    @Test fun theTvDetailSwitchesSeasonsShowsCastAndTakesAComment() {
        paidProfile("t6@exemple.fr")
        openOnTv("district", "District Zéro")
        waitForText("É1 · Mutation")
        click("Saison 2", substring = false)
        waitForText("É2 · Le mystère du port")
        // The episode list is replaced, not added to, when the season changes.
        waitGone("É1 · Mutation")
        scrollTo("Daniel Price")

        click("Écrire un commentaire", substring = false)
        waitForText("Votre commentaire")
        compose.onNode(hasSetTextAction() and hasText("Écrivez votre commentaire", substring = true))
            .performTextInput("Quelle saison !")
        click("Publier", substring = false)
        waitForText("Quelle saison !")
        // The comment is read back under mediaId 2004, the id the other test also uses for
        // District Zéro's history.
        assertEquals(listOf("Quelle saison !"), runBlocking { drasarenApi.comments("2004") }.map { it.content })
        scrollTo("Vous aimerez aussi")
    }

    @Test fun theTvDetailResumesAndMaListeFillsTheFavouritesGrid() {
        val p = paidProfile("t7@exemple.fr")
        runBlocking {
            // This saved history makes the detail offer Reprendre and Depuis le début.
            drasarenApi.saveHistory(HistoryBody(p.id, "2004", "tv", "District Zéro", null, 300, 3120, 1, 1))
            drasarenApi.addFavorite(FavoriteBody(p.id, "1001", "movie"))
        }
        val scenario = openOnTv("district", "District Zéro")
        waitForText("Reprendre", substring = false)
        waitForText("Depuis le début")
        click("Ma liste", substring = false)
        waitForText("Dans ma liste")

        // Back from the detail, Ma liste should list the seeded favourite Le Dernier Convoi and
        // District Zéro, which was just added.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        click("Ma liste", substring = false)
        waitForText("Le Dernier Convoi")
        waitForText("District Zéro")
        click("Le Dernier Convoi", substring = false)
        waitForText("Lecture", substring = false)
        waitForText("Dans ma liste")
    }
}
