package com.elteto.core.model

/**
 * Flag glyph and display name for a region.
 */
data class RegionDisplay(
    val flag: String,
    val name: String,
    val known: Boolean,
)
