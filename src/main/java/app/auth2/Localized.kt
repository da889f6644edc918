/*
 * Holds one message in five languages as a UiMessage.
 */
package app.auth2

internal data class Localized(
    val english: String,
    val arabic: String,
    val chinese: String,
    val persian: String,
    val turkish: String,
) : UiMessage
