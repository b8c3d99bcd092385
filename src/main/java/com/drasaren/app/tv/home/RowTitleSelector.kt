/*
 * Selects a catalog row's title as its value, ignoring the row index.
 */
package com.drasaren.app.tv.home

import com.drasaren.app.data.repository.CatalogRow

internal object RowTitleSelector : (Int, CatalogRow) -> Any? {
    override fun invoke(
        index: Int,
        value: CatalogRow,
    ): Any? {
        return value.title
    }
}
