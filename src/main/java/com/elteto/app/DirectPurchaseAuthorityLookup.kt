/*
 * Wraps a plain authority supplier as a suspending one, returning whatever it yields, null
 * included.
 */
package com.elteto.app

private class DirectPurchaseAuthorityLookup(
    private val currentAuthority: () -> DirectPurchaseAuthority?,
) : suspend () -> DirectPurchaseAuthority? {
    override suspend fun invoke(): DirectPurchaseAuthority? = currentAuthority()
}
