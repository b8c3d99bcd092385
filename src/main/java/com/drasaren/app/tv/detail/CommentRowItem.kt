package com.drasaren.app.tv.detail

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

import com.drasaren.app.domain.model.Comment

/** Commentaires — une ligne [TvCommentRow] par élément de la liste. */
internal fun LazyListScope.TvCommentsPanel(comments: List<Comment>) {
    // With no key given, rows are keyed by position; an empty list adds no rows.
    items(comments) { TvCommentRow(it) }
}
