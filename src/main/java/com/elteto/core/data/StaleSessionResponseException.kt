/*
 * Internal error for a response tied to an outdated session generation.
 */
package com.elteto.core.data

internal class StaleSessionResponseException : IllegalStateException(
    "Response belongs to a stale session generation."
)
