/*
 * Pairs a display string with a flag marking it as a support ID.
 */
package app.session2

internal data class AccountIdentityDisplay(
    val value: String,
    val isSupportId: Boolean
)
