/*
 * Holds the title and subtitle text for an authentication page.
 */
package app.auth2

internal data class AuthPageCopy(
    val title: String,
    val subtitle: String,
)
