/*
 * Holds a purchase authority's type, its id and an auth generation number.
 */
package com.elteto.app

internal data class DirectPurchaseAuthority(
    val type: String,
    val authorityId: String,
    val authGeneration: Long,
)
