/*
 * Holds one display string in five languages as a DisplayText.
 */
package app.session2

data class Localized(
    val english: String,
    val arabic: String,
    val chinese: String,
    val persian: String,
    val turkish: String
) : DisplayText
