/*
 * A singleton function that returns an error's cause, or null if none.
 */
package com.drasaren.app.presentation.screens.player

/** Stable `cause` extractor. */
internal object HttpErrorCause : (Throwable) -> Throwable? {
    override fun invoke(error: Throwable): Throwable? = error.cause
}
