package com.drasaren.app.tv

import androidx.navigation.PopUpToBuilder

// Also removes the popUpTo target itself from the back stack.
internal object PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        // Without this, popUpTo keeps its own target entry on the stack.
        popUpTo.inclusive = true
    }
}
