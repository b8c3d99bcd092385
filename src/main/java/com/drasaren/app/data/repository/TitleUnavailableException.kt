package com.drasaren.app.data.repository

/** Raised when a title is no longer available, surfaced to the user as a single generic message. */
class TitleUnavailableException : Exception("Ce titre n'est plus disponible.")
