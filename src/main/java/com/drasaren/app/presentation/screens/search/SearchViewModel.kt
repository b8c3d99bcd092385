/*
 * Drives the search screen through one StateFlow of SearchUiState, fed by three paths: debounced
 * suggestions while typing, a full search on submit or filter change, and paged browsing by genre.
 * Starting a new suggestion or search cancels the previous job of that kind. Each response is
 * written only if the query, or the genre and type, it was made for is still current. Genre
 * browsing reuses the same results and error fields as the text search, so opening a genre clears
 * the query and typing clears the genre.
 */
package com.drasaren.app.presentation.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drasaren.app.core.userMessage
import com.drasaren.app.data.repository.CatalogGenre
import com.drasaren.app.data.repository.CatalogRepository
import com.drasaren.app.domain.model.MediaType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val catalogRepository: CatalogRepository
) : ViewModel() {

    /**
     * The only mutable state; all changes go through update so each change is applied to the
     * latest value.
     */
    private val _state = MutableStateFlow(SearchUiState())
    val state: StateFlow<SearchUiState> = _state.asStateFlow()

    /**
     * Holds the running full search, or the running first genre page. Both reset and onQueryChange
     * cancel it.
     */
    private var searchJob: Job? = null
    /**
     * Holds the running suggestion request; cancelling it before starting the next one is what
     * gives the 400 ms debounce.
     */
    private var suggestJob: Job? = null

    init {
        // On charge les affiches des catégories au démarrage
        viewModelScope.launch {
            // An empty list leaves the default posters in state untouched.
            val posters = catalogRepository.genrePosters()
            if (posters.isNotEmpty()) {
                _state.update { it.copy(genrePosters = posters) }
            }
        }
    }

    fun onQueryChange(value: String) {
        // Typing leaves genre mode and drops old results, but only suggestions run here; the full
        // search waits for submitSearch.
        _state.update { it.copy(query = value, activeGenre = null, results = emptyList(), error = null) }
        searchJob?.cancel()
        runSuggestions(value)
    }

    private fun runSuggestions(query: String) {
        suggestJob?.cancel()
        val q = query.trim()
        // For example, " a " trims to "a", which clears suggestions without any network call.
        if (q.length < 2) {
            _state.update { it.copy(suggestions = emptyList(), suggestionsLoading = false) }
            return
        }
        suggestJob = viewModelScope.launch {
            _state.update { it.copy(suggestionsLoading = true) }
            // If another key arrives within 400 ms, this job is cancelled here, so typing "dun"
            // quickly sends only one request.
            delay(400)
            // Suggestions search all media types and keep at most the first five hits.
            val result = runCatching { catalogRepository.search(q, type = null).take(5) }
            // On ignore la réponse si la requête a changé entre-temps
            if (_state.value.query.trim() != q) return@launch
            result
                .onSuccess { results ->
                    _state.update { it.copy(suggestions = results, suggestionsLoading = false) }
                }
                .onFailure {
                    // A failed suggestion request shows no error, it only empties the list.
                    _state.update { it.copy(suggestions = emptyList(), suggestionsLoading = false) }
                }
        }
    }

    fun dismissSuggestions() {
        suggestJob?.cancel()
        _state.update { it.copy(suggestions = emptyList(), suggestionsLoading = false) }
    }

    fun submitSearch() {
        dismissSuggestions()
        // Uses the query already in state, so it must follow onQueryChange.
        runSearch(_state.value.query)
    }

    fun onFilterChange(filter: SearchFilterType) {
        // Choosing the current filter again does not repeat the search.
        if (filter == _state.value.filterType) return
        _state.update { it.copy(filterType = filter) }
        runSearch(_state.value.query)
    }

    private fun runSearch(query: String) {
        searchJob?.cancel()
        val q = query.trim()
        if (q.length < 2) {
            _state.update { it.copy(results = emptyList(), error = null, searching = false) }
            return
        }
        searchJob = viewModelScope.launch {
            _state.update { it.copy(searching = true) }
            // The filter is read when the coroutine runs, so a filter change just before it starts
            // is still picked up.
            val filter = _state.value.filterType
            val result = runCatching {
                when (filter) {
                    SearchFilterType.MOVIE -> catalogRepository.search(q, type = MediaType.MOVIE)
                    SearchFilterType.TV -> catalogRepository.search(q, type = MediaType.TV)
                    // The anime filter goes through a separate repository call instead of a
                    // MediaType.
                    SearchFilterType.ANIME -> catalogRepository.searchAnime(q)
                }
            }
            // On ignore la réponse si la requête a changé entre-temps
            if (_state.value.query.trim() != q) return@launch
            result.fold(
                onSuccess = { items ->
                    _state.update {
                        // An empty success is shown as an error message naming the trimmed query,
                        // so the screen can tell it from no search yet.
                        it.copy(
                            searching = false,
                            results = items,
                            error = if (items.isEmpty()) "Aucun résultat pour « $q »." else null,
                        )
                    }
                },
                onFailure = { throwable ->
                    _state.update {
                        // userMessage receives the French fallback text, which is shown if no
                        // specific message is provided.
                        it.copy(
                            searching = false,
                            results = emptyList(),
                            error = throwable.userMessage("La recherche a échoué. Réessayez."),
                        )
                    }
                },
            )
        }
    }

    /**
     * Type defaults to MOVIE, and each call restarts at page 1 and assumes more pages exist until
     * a page comes back empty.
     */
    fun openGenre(genre: CatalogGenre, type: MediaType = MediaType.MOVIE) {
        searchJob?.cancel()
        dismissSuggestions()
        _state.update {
            it.copy(
                query = "",
                activeGenre = genre,
                genreType = type,
                genrePage = 1,
                searching = true,
                error = null,
                genreHasMore = true,
                // A page of the previous genre still loading must not block paging here.
                loadingMoreGenre = false,
            )
        }
        viewModelScope.launch {
            // Unlike the paging call, this request is not wrapped in runCatching.
            val items = catalogRepository.byGenre(genre, type, 1)
            // The response is dropped if the user has left this genre, opened another one or
            // switched its type in the meantime.
            _state.update { state ->
                if (state.activeGenre?.id != genre.id || state.genreType != type) state
                else state.copy(
                    results = items,
                    searching = false,
                    error = if (items.isEmpty()) "Aucun contenu trouvé dans cette catégorie." else null,
                    genreHasMore = items.isNotEmpty(),
                )
            }
        }
    }

    /**
     * Does nothing when no genre is open; otherwise reloads the same genre from page 1 with the
     * new type.
     */
    fun switchGenreType(type: MediaType) {
        val genre = _state.value.activeGenre ?: return
        openGenre(genre, type)
    }

    fun loadMoreGenreResults() {
        val genre = _state.value.activeGenre ?: return
        // Only one extra page loads at a time, and paging stops once a page returns empty.
        if (_state.value.loadingMoreGenre || !_state.value.genreHasMore) return
        val nextPage = _state.value.genrePage + 1
        val type = _state.value.genreType
        _state.update { it.copy(loadingMoreGenre = true) }
        viewModelScope.launch {
            // A failed request counts as an empty page, which sets genreHasMore to false and ends
            // paging.
            val more = runCatching { catalogRepository.byGenre(genre, type, nextPage) }
                .getOrDefault(emptyList())
            // As for the first page, a page for another genre or type is dropped.
            _state.update { state ->
                if (state.activeGenre?.id != genre.id || state.genreType != type) state
                else state.copy(
                    results = state.results + more,
                    genrePage = nextPage,
                    loadingMoreGenre = false,
                    genreHasMore = more.isNotEmpty(),
                )
            }
        }
    }

    /**
     * Returns every other field to its default.
     */
    fun reset() {
        searchJob?.cancel()
        suggestJob?.cancel()
        // Genre posters are kept so they don't have to be fetched again, and the genre order stays.
        _state.value = SearchUiState(genrePosters = _state.value.genrePosters, genres = _state.value.genres)
    }
}
