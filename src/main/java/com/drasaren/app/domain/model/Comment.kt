/*
 * Immutable comment record where profileImage and createdAt may be null, and createdAt stays as
 * text.
 */
package com.drasaren.app.domain.model

data class Comment(
    val id: String,
    val profileName: String,
    val profileImage: String?,
    val content: String,
    val createdAt: String?,
)
