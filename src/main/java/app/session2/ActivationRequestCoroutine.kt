/*
 * Private suspend extension that passes the server string to this TunnelController's claimReward.
 */
package app.session2

private suspend fun TunnelController.activationRequestCoroutine(server: String) { this.claimReward(server) }
