/*
 * Collects app language strings from a flow and writes each one to the storage mirror.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.storage.AppLanguageMirror
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

private class AppLanguageMirrorCollector(
    private val scope: CoroutineScope,
    private val mirror: AppLanguageMirror,
    private val controller: DefaultVpnController,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Failures are caught and only logged, so one failed write does not stop the collection.
        runCatching { mirror.write(value) }
            .onFailure {
                controller.debugLog("app language mirror failed: ${it.message}")
            }
    }
}
