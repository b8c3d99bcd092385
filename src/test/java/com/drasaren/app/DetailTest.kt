package com.drasaren.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.drasaren.app.data.remote.drasaren.FavoriteBody
import com.drasaren.app.data.remote.drasaren.HistoryBody
import com.drasaren.app.domain.model.Profile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A paid account signed in with an active profile (the access gate stays open). */
internal fun AppTest.paidProfile(email: String): Profile {
    // Paid before sign-in and launch, so the first account check finds it paid.
    standIns.api().setPaid(email, true)
    // Returns the new active profile, whose id the tests use when seeding history and favourites.
    return signInWithProfile(email)
}

/** Launches the phone app and opens [title] from the full results page of [query]. */
internal fun AppTest.openTitle(query: String, title: String) {
    launchPhone()
    click("Recherche", substring = false)
    // Types the query into the search field whose shown label starts with that placeholder.
    type("Films, séries", query)
    click("Voir tous les résultats")
    click(title, substring = false)
    // Either heart description means the detail has loaded, whatever the title's favourite state.
    waitFor(hasContentDescription("Ajouter aux favoris") or hasContentDescription("Retirer des favoris"))
}

/** P11-P13: title details, favourites (heart and list), comments. */
@RunWith(RobolectricTestRunner::class)
class DetailTest : AppTest() {
    @Test fun aFilmOpensWithItsMetaOverviewCastAndSimilarTitles() {
        paidProfile("p11@exemple.fr")
        openTitle("convoi", "Le Dernier Convoi")
        // The meta line joins year, runtime and rating with bullets and double spaces, exactly as
        // written here.
        waitForText("2023  •  1h58  •  ★ 7.1")
        waitForText("Action · Thriller · Crime")
        waitForText("escorter un convoi d'armes")
        waitForText("Lecture", substring = false)
        // Cast and similar titles lie lower in the detail's lazy list and only exist once scrolled
        // to.
        scrollTo("Mark Holloway")
        scrollTo("Titres similaires")
    }

    @Test fun aSeriesListsTheEpisodesOfTheChosenSeason() {
        paidProfile("p11s@exemple.fr")
        openTitle("district", "District Zéro")
        // A series shows its season count in place of a runtime.
        waitForText("2 saisons")
        // The play button names the first episode of the first season.
        waitForText("Lecture · S1 É1")
        scrollTo("1. Mutation")
        waitForText("3. Fausse piste")
        click("Saison 2", substring = false)
        waitForText("2. Le mystère du port")
        // Switching season replaces the episode list, so the first season's episodes leave the
        // screen.
        waitGone("1. Mutation")
        // The play label follows the chosen season.
        waitForText("Lecture · S2 É1")
    }

    @Test fun aSavedPositionTurnsPlayIntoResume() {
        val p = paidProfile("p11r@exemple.fr")
        // Stores a history entry for the film and profile, so the detail finds a saved position.
        runBlocking { drasarenApi.saveHistory(HistoryBody(p.id, "1001", "movie", "Le Dernier Convoi", null, 600, 7080, null, null)) }
        openTitle("convoi", "Le Dernier Convoi")
        waitForText("Reprendre", substring = false)
        // With a saved position, a restart-from-the-beginning control is offered beside resume.
        waitFor(hasContentDescription("Depuis le début"))
    }

    @Test fun aFavouriteAddedOnTheDetailIsListedFilteredOpenedAndRemoved() {
        val p = paidProfile("p12@exemple.fr")
        // A series is made a favourite beforehand, so the list holds a film and a series once the
        // detail's heart adds the film.
        runBlocking { drasarenApi.addFavorite(FavoriteBody(p.id, "2004", "tv")) }
        openTitle("convoi", "Le Dernier Convoi")
        clickDescription("Ajouter aux favoris")
        waitFor(hasContentDescription("Retirer des favoris"))
        // Each back press leaves one screen, two in all to return to search before opening the
        // favourites tab.
        clickDescription("Retour") // detail -> results
        clickDescription("Retour") // results -> search
        click("Favoris", substring = false)

        waitForText("Le Dernier Convoi")
        waitForText("District Zéro")
        // The films filter hides the series.
        click("Films", substring = false)
        waitGone("District Zéro")
        // The series filter shows the series only.
        click("Séries", substring = false)
        waitForText("District Zéro")
        waitGone("Le Dernier Convoi")

        // Removing the one title shown under the series filter leaves it empty.
        clickDescription("Retirer des favoris")
        waitForText("Aucun favori pour le moment.")
        compose.waitUntil(15_000) { runBlocking { drasarenApi.favorites(p.id) }.none { it.mediaId == "2004" } }

        // Back under all titles the film is still a favourite and opens its detail.
        click("Tous", substring = false)
        click("Le Dernier Convoi", substring = false)
        waitForText("1h58")
        // The detail opened from favourites shows the filled heart.
        waitFor(hasContentDescription("Retirer des favoris"))
    }

    @Test fun aBlankCommentIsNotSentAndAPostedOneIsListed() {
        paidProfile("p13@exemple.fr")
        openTitle("lucioles", "Le Jardin des Lucioles")
        scrollTo("Aucun commentaire pour le moment")
        val field = hasSetTextAction() and hasText("Écrire un commentaire", substring = true)
        // Spaces only, which must not be posted.
        compose.onNode(field).performTextInput("   ")
        clickDescription("Publier")
        Thread.sleep(500)
        assertTrue(runBlocking { drasarenApi.comments("1004") }.isEmpty())

        // Replaces the spaces instead of adding to them.
        compose.onNode(hasSetTextAction()).performTextReplacement("Un vrai bijou d'animation")
        clickDescription("Publier")
        // The count in the heading updates once the comment is posted.
        waitForText("Commentaires (1)")
        waitForText("Un vrai bijou d'animation")
        val stored = runBlocking { drasarenApi.comments("1004") }
        // Exactly one comment is stored, with exactly the typed text.
        assertEquals(listOf("Un vrai bijou d'animation"), stored.map { it.content })
    }

    @Test fun aTitleTakenDownShowsTheUnavailableMessage() {
        val p = paidProfile("p11h@exemple.fr")
        // The title is made a favourite first, so it can still be reached once hidden from the
        // catalogue.
        runBlocking { drasarenApi.addFavorite(FavoriteBody(p.id, "1007", "movie")) }
        standIns.api().hide("movie", 1007)
        try {
            launchPhone()
            click("Favoris", substring = false)
            click("Tambours de Minuit", substring = false)
            waitForText("Ce titre n'est plus disponible.")
        } finally {
            standIns.api().unhide("movie", 1007)
        }
    }
}
