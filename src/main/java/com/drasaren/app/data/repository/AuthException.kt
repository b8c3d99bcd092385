package com.drasaren.app.data.repository

/** Authentication failure carrying a message. */
class AuthException(override val message: String) : Exception(message)
