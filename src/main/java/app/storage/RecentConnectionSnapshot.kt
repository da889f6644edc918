/*
 * Groups recent connection entries with the owner they belong to.
 */
package app.storage

data class RecentConnectionSnapshot(
    val owner: String?,
    val entries: List<RecentConnectionEntry>,
)
