/*
 * Bundles five required strings; as a data class, equality compares all five.
 */
package com.elteto.core.model

data class LadderCopy(
    val en: String,
    val ar: String,
    val zh: String,
    val fa: String,
    val tr: String
)
