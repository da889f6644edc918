/*
 * Bundles an authority's type, id and auth generation.
 */
package com.elteto.app

internal data class ReactivationAuthority(
    val type: String,
    val authorityId: String,
    val authGeneration: Long,
) {
    /**
     * Requires type "authenticated" and an id with at least one non-whitespace character.
     */
    val isAuthenticated: Boolean
        get() = type == "authenticated" && authorityId.isNotBlank()
}
