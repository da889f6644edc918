/*
 * Forwards each received free-shared-nodes flag to the server repository and suspends until it is
 * applied.
 */
package com.elteto.app

private class FreeSharedNodesFlagApplier(private val container: AppContainer) : suspend (Boolean) -> Unit {
    override suspend fun invoke(flag: Boolean) { container.serverRepository.applyFreeSharedNodesFlag(flag) }
}
