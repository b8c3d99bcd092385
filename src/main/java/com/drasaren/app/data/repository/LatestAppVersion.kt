/*
 * Pairs a version string with a URL, both plain text.
 */
package com.drasaren.app.data.repository

data class LatestAppVersion(
    val version: String,
    val url: String,
)
