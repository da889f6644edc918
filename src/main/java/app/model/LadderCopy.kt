package app.model

/** The same text in English, Arabic, Chinese, Persian and Turkish. */
data class LadderCopy(
    val english: String,
    val arabic: String,
    val chinese: String,
    val persian: String,
    val turkish: String
)
