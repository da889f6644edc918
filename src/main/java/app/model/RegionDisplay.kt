/*
 * Holds a region's flag and name for display, along with whether the region is known.
 */
package app.model

data class RegionDisplay(
    val flag: String,
    val name: String,
    val known: Boolean,
)
