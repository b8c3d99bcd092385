/*
 * Names the two streaming formats a StreamOption can carry.
 */
package com.drasaren.app.domain.model

enum class StreamFormat { HLS, DASH }
