/*
 * Pairs an account display string with a flag telling whether it is a support id.
 */
package com.elteto.app

private data class AccountIdentityDisplay(
    val value: String,
    val isSupportId: Boolean,
)
