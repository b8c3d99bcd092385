package com.drasaren.app.presentation.screens.detail

import com.drasaren.app.domain.model.CastMember

/** Default content type of the cast list: no content type. */
object NoCastListContentType : (CastMember) -> Nothing? {
    /**
     * Returns null for every member, so all cast items share one content type.
     */
    override fun invoke(
        member: CastMember,
    ): Nothing? = null
}
