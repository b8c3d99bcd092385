/*
 * A navigation options block, passed as a builder lambda, that pops the back stack up to the login
 * route.
 */
package com.drasaren.app.tv

import androidx.navigation.NavOptionsBuilder

internal object ProfilesNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        // Removes login and otp below profiles, so Back cannot return to the sign-in screens.
        options.popUpTo("login", PopUpToInclusive)
    }
}
