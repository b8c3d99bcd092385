/*
 * Stateless navigation options that pop back to the "profiles" entry, configured through
 * PopUpToInclusive.
 */
package com.drasaren.app.tv

import androidx.navigation.NavOptionsBuilder

internal object HomeNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.popUpTo("profiles", PopUpToInclusive)
    }
}
