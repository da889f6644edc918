package com.elteto.app

import java.util.UUID

/**
 * A request to open [url] in a browser. [id] makes each request distinct so
 * an identical URL is never skipped as an already-handled value.
 */
internal data class DirectCheckoutBrowserEvent(
    val id: String = UUID.randomUUID().toString(),
    val url: String,
)
