/*
 * Compares the current principal key from the AppContainer with the one held in a shared Ref on
 * each AccountSource emission, then overwrites that Ref. In mode 0 a change of principal clears
 * the analytics uid from TelemetryManager's profile and its stored reporting config; in any other
 * mode, losing a known principal triggers an access sync.
 */
package app.session2

import app.model.AccountSource
import app.model.ClientReportingConfig
import app.runtime.AppContainer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ClientReportingSaver(
    private val mode: Int,
    private val appContainer: AppContainer,
    private val lastReported: Ref.ObjectRef<String?>
) : FlowCollector<AccountSource?> {
    override suspend fun emit(value: AccountSource?) {
        if (mode == 0) {
            val nextPrincipal = appContainer.getPrincipalKey()
            if (nextPrincipal != lastReported.element) {
                if (TelemetryManager.initialized) {
                    TelemetryManager.userProfile = TelemetryManager.userProfile?.withAnalyticsUid(null)
                    val store2 = TelemetryManager.store
                    val cfg = store2.read()

                    // The config is rewritten only when it still holds a uid, so nothing is
                    // written when it is missing or already cleared.
                    if (cfg != null && cfg.analyticsUid != null) {
                        val mapper2 = store2.mapper
                        store2.prefs.edit()
                            .putString("client_reporting", mapper2.encodeToString(ClientReportingConfig.serializer(), cfg.withAnalyticsUid(null)))
                            .apply()
                    }
                }
            }
            lastReported.element = nextPrincipal
        } else {
            persistIfChanged(value)
        }
    }

    suspend fun persistIfChanged(current: AccountSource?) {
        val nextPrincipal = appContainer.getPrincipalKey()
        // Sync access only when a previously known principal has just gone away
        if (lastReported.element == null || nextPrincipal != null) {
            lastReported.element = nextPrincipal
            return
        }
        try {
            appContainer.subscriptionManager.syncAccess()
        } catch (ignored: Throwable) {
        }
        lastReported.element = nextPrincipal
    }

}
