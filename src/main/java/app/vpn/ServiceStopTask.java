/*
 * Runnable that stops the VPN service unless the service's failureCount no longer equals the
 * version given at construction.
 */
package app.vpn;

import com.elteto.core.vpn.runtime.singbox.EltetoVpnService;

public final class ServiceStopTask implements Runnable {
    public final long expectedVersion;
    public final EltetoVpnService service;

    public ServiceStopTask(long expectedVersion, EltetoVpnService eltetoVpnService) {
        this.expectedVersion = expectedVersion;
        this.service = eltetoVpnService;
    }

    @Override
    public final void run() {
        long versionOnSchedule = this.expectedVersion;
        EltetoVpnService service = this.service;
        // Only stop if nothing newer was scheduled and something is still running
        if (versionOnSchedule == service.failureCount && (service.runtimeActive || service.recoveryTask != null || service.tunDescriptor != null || service.pendingBoostGeneration != null)) {
            // Raising failureCount first makes any pending ServiceCommandTask or
            // ServiceRestartTask that holds the old value stale.
            service.failureCount++;
            service.logDebug("serviceStop");
            // activeNodeId is cleared only when handleDisconnect reports true.
            if (service.handleDisconnect(false)) {
                service.activeNodeId = null;
            }
        }
    }
}
