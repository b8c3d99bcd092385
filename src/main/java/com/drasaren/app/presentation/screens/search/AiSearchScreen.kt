/*
 * Renders a search screen entirely from one state object collected from the view model, and
 * forwards each user action (typing, submitting, choosing an idea, clearing the prompt, picking a
 * suggestion) back to that view model, which produces the next state. Apart from the scroll
 * position and the focus manager, the screen keeps no state of its own. Navigation and favorites
 * belong to the caller, which passes the favorite keys and the click and toggle callbacks. Which
 * blocks appear (suggestion dropdown, answer card, idea chips, error text, result grid) depends
 * only on fields of that state.
 */
package com.drasaren.app.presentation.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.presentation.components.MediaGrid
import com.drasaren.app.presentation.components.SectionHeader
import com.drasaren.app.presentation.components.floatingBottomBarClearance
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * The opt-in is needed for FlowRow, which is marked ExperimentalLayoutApi. The model parameter
 * defaults to hiltViewModel(), which is scoped to the nearest ViewModelStoreOwner, so the state
 * persists across recompositions for as long as that owner lives.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AiSearchScreen(
    onBack: () -> Unit,
    onMediaClick: (MediaItem) -> Unit,
    favoriteKeys: Set<String>,
    onToggleFavorite: (MediaItem) -> Unit,
    model: AiSearchViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Because
    // of the delegate, each state.x read below sees the latest value and triggers recomposition
    // when it changes.
    val state by model.state.collectAsStateWithLifecycle()
    val focusManager = LocalFocusManager.current
    // Un appui n'importe où sur l'écran ferme le clavier.
    Column(modifier = Modifier.fillMaxSize().background(DrasarenColors.background).pointerInput(Unit) {
        // With requireUnconsumed = false, the handler still sees a press that a child such as a
        // chip or the send button has already consumed. It consumes nothing itself, so those
        // children keep working while focus is also cleared.
        awaitEachGesture { awaitFirstDown(requireUnconsumed = false); focusManager.clearFocus() }
    }) {
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.ArrowBack, "Retour", tint = Color.White, modifier = Modifier.size(22.dp).clickable { onBack() })
            Spacer(Modifier.width(14.dp))
            Icon(Icons.Filled.AutoAwesome, null, tint = DrasarenColors.brandRed, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(8.dp))
            Text("Ciné-Guide IA", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }
        // The bottom padding is applied after verticalScroll, so it sits inside the scrolled
        // content and extends the scroll range by floatingBottomBarClearance.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = floatingBottomBarClearance),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Only the prompt area is inset horizontally. The result grid further down sits
            // outside this column, so it does not receive the 16 dp side padding.
            Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(
                    "Cherchez un titre précis, ou décrivez une intrigue, une scène, une humeur l'IA trouve ce qui correspond.",
                    color = DrasarenColors.textMuted, fontSize = 13.sp, lineHeight = 19.sp
                )
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                        .border(1.dp, DrasarenColors.border, RoundedCornerShape(12.dp))
                        .padding(start = 14.dp, end = 6.dp, top = 6.dp, bottom = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The field is controlled. It displays state.prompt, and each edit reaches the
                    // screen only after onPromptChange updates the state. It is disabled while
                    // searching, so the prompt cannot change mid-search. The keyboard Search
                    // action calls the same ask() as the send button.
                    BasicTextField(
                        value = state.prompt, onValueChange = model::onPromptChange, enabled = !state.searching, readOnly = false,
                        modifier = Modifier.weight(1f),
                        textStyle = TextStyle(color = Color.White, fontSize = 13.sp),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { model.ask() }),
                        singleLine = true,
                        cursorBrush = SolidColor(DrasarenColors.brandRed),
                        decorationBox = { inner -> if (state.prompt.isEmpty()) Text("Un survival intense avec des infectés...", color = DrasarenColors.textDim, fontSize = 13.sp); inner() }
                    )
                    // While searching, the button ignores taps and shows a spinner in place of the
                    // send icon.
                    Box(
                        modifier = Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)).background(DrasarenColors.brandRed).clickable(enabled = !state.searching) { model.ask() },
                        contentAlignment = Alignment.Center
                    ) {
                        if (state.searching) CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                        else Icon(Icons.Filled.Send, "Lancer la recherche", tint = Color.White, modifier = Modifier.size(15.dp))
                    }
                }
                // The dropdown needs a non-empty prompt and no answer yet, plus either a load in
                // progress or at least one suggestion. For example, with prompt "ali", answer
                // null, loading true and no items, only a spinner shows. Once an answer arrives,
                // the dropdown hides even if suggestions remain.
                if (state.prompt.isNotEmpty() && state.answer == null && (state.quickSuggestionsLoading || state.quickSuggestions.isNotEmpty())) {
                    Column(
                        modifier = Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(DrasarenColors.surface)
                            .border(1.dp, DrasarenColors.border, RoundedCornerShape(12.dp))
                    ) {
                        // The spinner appears only while the list is still empty. During a reload,
                        // any existing suggestions stay visible without a spinner.
                        if (state.quickSuggestionsLoading && state.quickSuggestions.isEmpty()) {
                            Box(Modifier.fillMaxWidth().padding(14.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = DrasarenColors.brandRed, strokeWidth = 2.dp)
                            }
                        }
                        state.quickSuggestions.forEach { item ->
                            Row(
                                modifier = Modifier.fillMaxWidth()
                                    .clickable(enabled = !state.searching) {
                                        // The suggestions are cleared through the view model
                                        // before the item is passed to the caller's navigation
                                        // callback.
                                        model.clearQuickSuggestions()
                                        onMediaClick(item)
                                    }
                                    .padding(horizontal = 12.dp, vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The clipped background fills the 32×46 dp slot behind the poster
                                // image, at the poster's size.
                                AsyncImage(
                                    model = item.posterUrl, contentDescription = null,
                                    modifier = Modifier.size(32.dp, 46.dp).clip(RoundedCornerShape(6.dp)).background(DrasarenColors.background),
                                    contentScale = ContentScale.Crop
                                )
                                Spacer(Modifier.width(10.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(item.title, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    // Any media type other than TV is labelled as a film.
                                    Text(if (item.mediaType == MediaType.TV) "Série" else "Film", color = DrasarenColors.textMuted, fontSize = 10.sp)
                                }
                            }
                        }
                    }
                }
                // The answer card appears whenever an answer exists, whatever the prompt. Its
                // heading depends on poweredByAi.
                state.answer?.let { answer ->
                    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(DrasarenColors.surface).padding(12.dp)) {
                        Text(
                            if (state.poweredByAi) "★ Sélection du Ciné-Guide" else "★ Résultats",
                            color = Color(0xFFFDA4AF), fontSize = 11.sp, fontWeight = FontWeight.SemiBold
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(answer, color = Color(0xFFD4D4D8), fontSize = 12.sp, lineHeight = 18.sp)
                    }
                }
                // An empty prompt shows the quick-idea chips. Otherwise a link appears that resets
                // the prompt.
                if (state.prompt.isEmpty()) {
                    Column {
                        Text("IDÉES RAPIDES :", color = DrasarenColors.textMuted, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.8.sp)
                        Spacer(Modifier.height(8.dp))
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // Each chip passes its own text to useIdea. Like every other action
                            // here, chips are disabled while a search is running.
                            state.quickIdeas.forEach { s ->
                                Box(
                                    modifier = Modifier.clip(RoundedCornerShape(8.dp))
                                        .background(DrasarenColors.surface).border(1.dp, DrasarenColors.border, RoundedCornerShape(8.dp))
                                        .clickable(enabled = !state.searching) { model.useIdea(s) }
                                        .padding(horizontal = 10.dp, vertical = 8.dp)
                                ) { Text(s, color = Color(0xFFD4D4D8), fontSize = 11.sp) }
                            }
                        }
                    }
                } else {
                    // Setting the prompt to "" switches this branch back to the idea chips. It
                    // also hides the suggestion dropdown, because that dropdown requires a
                    // non-empty prompt.
                    Text("Me proposer des suggestions", color = DrasarenColors.brandRed, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.clickable(enabled = !state.searching) { model.onPromptChange("") })
                }
                // Any error is shown as muted text below the prompt controls, independent of the
                // answer and the results.
                state.error?.let { Text(it, color = DrasarenColors.textMuted, fontSize = 13.sp, lineHeight = 19.sp) }
            }
            // When the result list is empty, the header and grid are left out entirely, so no "0
            // résultat" header is ever shown.
            if (state.results.isNotEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The header adds an "s" only above one result. For example, a size of 1 gives
                    // "1 résultat" and a size of 3 gives "3 résultats".
                    SectionHeader("${state.results.size} résultat${if(state.results.size>1) "s" else ""}", Modifier.padding(horizontal = 16.dp))
                    // The grid receives the caller's favorite keys and callbacks unchanged, so
                    // favorite state is read from the caller and toggles go back to it.
                    MediaGrid(state.results, favoriteKeys, onMediaClick, onToggleFavorite)
                }
            }
        }
    }
}
