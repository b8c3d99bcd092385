/*
 * Defines an IOException that carries a numeric HTTP status code alongside its message.
 */
package com.drasaren.app.data.local.storage

import java.io.IOException

class HttpStatusException(val code: Int, message: String) : IOException(message)
