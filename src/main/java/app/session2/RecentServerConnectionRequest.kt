/*
 * Pairs a server id with an account source for a recent server connection.
 */
package app.session2

import app.model.AccountSource

data class RecentServerConnectionRequest(
    val serverId: String,
    val principal: AccountSource,
)
