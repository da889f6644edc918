/*
 * Holds the title and subtitle text shown on an auth page.
 */
package com.elteto.feature.auth

data class AuthPageCopy(
    val title: String,
    val subtitle: String,
)
