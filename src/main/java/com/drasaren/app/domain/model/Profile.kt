/*
 * Holds one user profile; hasPin is false unless set.
 */
package com.drasaren.app.domain.model

data class Profile(
    val id: String,
    val name: String,
    val imageUrl: String,
    val hasPin: Boolean = false,
)
