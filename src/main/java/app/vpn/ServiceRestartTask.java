/*
 * A Function0 that restarts a VPN connection in two steps picked by kind. Kind 0 relaunches a kind
 * 1 copy through the service's launchOnScope, and kind 1 hands the stored intent to
 * handleConnectIntent if the restart is still wanted. Both kinds return v6.D_2.a.
 */
package app.vpn;

import android.content.Intent;

import com.elteto.core.vpn.runtime.singbox.EltetoVpnService;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function0;

import tunnel.VpnSession;

public final class ServiceRestartTask implements Function0 {
    public final int kind;
    public final EltetoVpnService service;
    public final VpnSession owner;
    public final long token;
    public final long timestamp;
    public final Intent intent;


    /**
     * token is compared with the service's failureCount, and timestamp is written to
     * lastStartGeneration when the checks pass.
     */
    public ServiceRestartTask(EltetoVpnService eltetoVpnService, VpnSession vpnSession, long token, long timestamp, Intent intent, int kind) {
        this.kind = kind;
        this.service = eltetoVpnService;
        this.owner = vpnSession;
        this.token = token;
        this.timestamp = timestamp;
        this.intent = intent;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                AtomicLong atomicLong = EltetoVpnService.generationCounter;
                EltetoVpnService eltetoVpnService = this.service;
                Intent intent = this.intent;
                // Any kind other than 0 runs the checks, so this kind 1 copy reaches the default
                // branch.
                eltetoVpnService.launchOnScope(new ServiceRestartTask(eltetoVpnService, this.owner, this.token, this.timestamp, intent, 1));
                break;
            default:
                EltetoVpnService currentService = this.service;
                VpnSession session = this.owner;
                long token = this.token;
                long timestamp = this.timestamp;
                Intent connectIntent = this.intent;
                // Only reconnect if this session is still the current one and no stop was requested
                if (currentService.recoveryTask == session && currentService.failureCount == token && !currentService.userStopped && !currentService.isDisconnectRequested()) {
                    // Written before handleConnectIntent, so the field already holds this task's
                    // timestamp during that call; a task that fails the checks changes nothing.
                    currentService.lastStartGeneration = timestamp;
                    currentService.handleConnectIntent(connectIntent);
                    break;
                }
                break;
        }
        return v6.D_2.a;
    }
}
