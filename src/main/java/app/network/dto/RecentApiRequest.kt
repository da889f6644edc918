/*
 * Plain record holding rid, route, an Int status and an epochMillis timestamp, with no
 * @Serializable annotation.
 */
package app.network.dto

data class RecentApiRequest(
    val rid: String,
    val route: String,
    val status: Int,
    val epochMillis: Long
)
