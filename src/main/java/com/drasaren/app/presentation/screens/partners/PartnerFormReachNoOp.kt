package com.drasaren.app.presentation.screens.partners

// The reach field is read-only; its value only changes through the dropdown.
internal class PartnerFormReachNoOp : Function1<String, Unit> {
    /**
     * Typed input is discarded, so reach can only come from the dropdown.
     */
    override fun invoke(value: String) {
    }
}
