/*
 * Immutable cast entry of name and character, where profileUrl may be null.
 */
package com.drasaren.app.domain.model

data class CastMember(
    val name: String,
    val character: String,
    val profileUrl: String?,
)
