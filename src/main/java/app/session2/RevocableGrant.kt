/*
 * Pairs a VPN config and its account source with a revoke callback; revoked is volatile, so a
 * write on one thread is visible to reads on others.
 */
package app.session2

import app.model.AccountSource

class RevocableGrant(
    val execution: VpnConfig,
    val revoke: () -> Unit,
    val authority: AccountSource,
) {
    @kotlin.jvm.Volatile
    var revoked = false
}
