/*
 * Maps every item to null, so all items share one content type.
 */
package com.drasaren.app.tv.detail

val DefaultContentType: (Any?) -> Any? = { null }
