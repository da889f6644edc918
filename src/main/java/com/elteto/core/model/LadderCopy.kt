package com.elteto.core.model

/**
 * Holds one piece of text in five languages; every translation is required.
 */
data class LadderCopy(
    val english: String,
    val arabic: String,
    val chinese: String,
    val persian: String,
    val turkish: String
)
