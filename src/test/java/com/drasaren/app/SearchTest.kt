/*
 * Covers text search, genre browsing, the AI guide and the full results page, on phone and on TV,
 * through the small AppTest extensions defined above the class. Results are checked with titles
 * that belong to one filter only, and waitGone proves the previous filter's title has left. Genre
 * tiles are read from the semantics tree by matching CatalogRepository.GENRES names, so their
 * order can be compared before and after the grid is hidden.
 */
package com.drasaren.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performTextInput
import com.drasaren.app.data.repository.CatalogRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Waits until no node shows [text] (exact). */
internal fun AppTest.waitGone(text: String) =
    compose.waitUntil(15_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

/**
 * Waits for the description, clicks its first match, then lets the UI settle before the caller
 * continues.
 */
internal fun AppTest.clickDescription(description: String) {
    waitFor(hasContentDescription(description))
    compose.onAllNodes(hasContentDescription(description))[0].performClick()
    compose.waitForIdle()
}

/** Starts the phone app signed in with a paid account, on the search tab. */
internal fun AppTest.phoneSearch(email: String) {
    // The account is marked paid before sign-in, so the first screens already see a paid account.
    standIns.api().setPaid(email, true)
    signInWithProfile(email)
    launchPhone()
    click("Recherche", substring = false)
}

private fun AppTest.tvSearch(email: String) {
    standIns.api().setPaid(email, true)
    signInWithProfile(email)
    launchTv()
    click("Recherche", substring = false)
}

/** Opens a genre of the shuffled grid through its click action: on the phone the tile may sit under the bottom bar. */
private fun AppTest.openGenre(name: String) {
    // onNode requires the screen to have exactly one scrollable container, which is scrolled until
    // the tile is composed.
    compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(name))
    // Calling the OnClick semantics action reaches the tile even where a touch would hit the
    // bottom bar above it.
    compose.onAllNodes(hasText(name) and hasClickAction())[0]
        .performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
}

/** P7-P10 on the phone, T5 on TV: text search, genres, AI search, full results page. */
@RunWith(RobolectricTestRunner::class)
class SearchTest : AppTest() {
    @Test fun typingSuggestsAndSubmittingListsTheMatchesOfEachFilter() {
        phoneSearch("p7@exemple.fr")
        type("Films, séries", "la")
        waitForText("Voir tous les résultats")
        waitForText("La Voie du Renard")
        // The IME action submits the query, turning suggestions into the filtered results list.
        compose.onNode(hasSetTextAction()).performImeAction()

        waitForText("Nuits de Lagos") // Films is the first filter
        // This title is an anime, so it must leave the Films results.
        waitGone("La Voie du Renard")
        click("Séries", substring = false)
        waitForText("La Famille Adébayo")
        waitGone("Nuits de Lagos")
        click("Animés", substring = false)
        waitGone("La Famille Adébayo")
        waitForText("La Voie du Renard")
    }

    @Test fun aQueryWithoutMatchShowsTheEmptyState() {
        phoneSearch("p7empty@exemple.fr")
        type("Films, séries", "zzzz")
        compose.onNode(hasSetTextAction()).performImeAction()
        waitForText("Aucun résultat pour « zzzz ».")
    }

    @Test fun aGenreTileListsItsFilmsThenItsSeries() {
        phoneSearch("p8@exemple.fr")
        waitForText("Catégories")
        // Comédie holds a film and several series, so both filters can be checked.
        openGenre("Comédie")
        waitForText("Les Voisins du Dessus")
        click("Séries", substring = false)
        waitForText("Battements de Séoul")
        waitForText("La Famille Adébayo")
        waitGone("Les Voisins du Dessus")
        // The back control returns from the genre list to the grid.
        clickDescription("Toutes les catégories")
        waitForText("Catégories")
    }

    @Test fun theAiGuideAnswersAWishWithCatalogueTitles() {
        phoneSearch("p9@exemple.fr")
        clickDescription("Ciné-Guide IA")
        waitForText("IDÉES RAPIDES")
        type("Un survival intense", "Un thriller coréen")
        clickDescription("Lancer la recherche")
        waitForText("Sélection du Ciné-Guide")
        // The answer header repeats the exact wish in quotes.
        waitForText("titres qui correspondent à « Un thriller coréen »")
        click("Marée Noire", substring = false)
        waitForText("Distribution")
    }

    @Test fun seeAllResultsOpensTheResultsPageAndATitle() {
        phoneSearch("p10@exemple.fr")
        type("Films, séries", "la")
        click("Voir tous les résultats")
        waitForText("« la »")
        waitForText("Nuits de Lagos")
        click("La Voie du Renard", substring = false)
        // "Épisodes" shows that the detail opened is a series.
        waitForText("Épisodes")
    }

    @Test fun theTvSearchFindsTitlesBrowsesGenresAndOpensTheAiGuide() {
        tvSearch("t5@exemple.fr")
        type("Films, séries", "voi")
        compose.onNode(hasSetTextAction()).performImeAction()
        waitForText("Les Voisins du Dessus")
        click("Séries", substring = false)
        waitForText("La Voie du Renard")
        waitGone("Les Voisins du Dessus")

        // Emptying the query brings the categories grid back.
        compose.onNode(hasSetTextAction()).performTextClearance()
        waitForText("Catégories")
        openGenre("Comédie")
        waitForText("Les Voisins du Dessus")
        click("Séries", substring = false)
        waitForText("La Famille Adébayo")
        click("La Famille Adébayo", substring = false)
        // The TV series detail is marked by "Saisons" instead of "Épisodes".
        waitForText("Saisons")
    }

    @Test fun theTvAiGuideRouteAnswers() {
        tvSearch("t5ai@exemple.fr")
        click("Ciné-Guide IA", substring = false)
        type("Un survival intense", "Un thriller coréen")
        clickDescription("Lancer la recherche")
        waitForText("Marée Noire")
    }

    @Test fun theTvGenreTilesKeepTheirOrderWhenTheScreenChanges() {
        tvSearch("t5order@exemple.fr")
        waitForText("Catégories")
        val before = genreOrder()
        // Any typed letter replaces the grid with results, which hides the tiles.
        compose.onNode(hasSetTextAction()).performTextInput("a")
        waitGone("Catégories")
        compose.onNode(hasSetTextAction()).performTextClearance()
        waitForText("Catégories")
        // The tiles must come back in the same order.
        assertEquals(before, genreOrder())
    }

    private fun genreOrder(): List<String> {
        // A node counts as a genre tile when one of its texts is a known genre name, and that name
        // is what the list keeps.
        val names = CatalogRepository.GENRES.map { it.name }
        return compose.onAllNodes(SemanticsMatcher("genre tile") { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { it.text in names } == true
        }).fetchSemanticsNodes().map { n -> n.config[SemanticsProperties.Text].first { it.text in names }.text }
    }
}
