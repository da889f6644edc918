/*
 * A Function0 with three behaviours chosen by kind. Kind 0 only relaunches a kind 1 copy through
 * the service's launchOnScope. Kind 1 disconnects if its session and token are still current, and
 * reports the outcome to an optional ResultReceiver. Kind 2 passes a key, the snapshot from a
 * TimedScope and the token to a BoostCoordinator's onBoostOrFailure. Every branch returns
 * v6.D_2.a.
 */
package app.vpn;

import android.os.ResultReceiver;

import com.elteto.core.vpn.runtime.singbox.EltetoVpnService;

import app.session2.BoostCoordinator;
import app.session2.BoostOrFailureLambda;
import app.session2.TimedScope;

import app.network.dto.RequestSessionSnapshot;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function0;

import tunnel.VpnSession;

public final class ServiceCommandTask implements Function0 {
    public final int kind;
    public final Object service;
    public final Object owner;
    public final long token;
    public final Object receiver;

    /**
     * Used with kind 0 or 1; for kind 1 to act, token must equal the service's failureCount when
     * it runs.
     */
    public ServiceCommandTask(EltetoVpnService eltetoVpnService, VpnSession vpnSession, long token, ResultReceiver resultReceiver, int kind) {
        this.kind = kind;
        this.service = eltetoVpnService;
        this.owner = vpnSession;
        this.token = token;
        this.receiver = resultReceiver;
    }

    public ServiceCommandTask(BoostCoordinator boostCoordinator, String key, TimedScope timedScope, long token) {
        this.kind = 2;
        this.service = boostCoordinator;
        this.owner = key;
        this.receiver = timedScope;
        this.token = token;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                AtomicLong atomicLong = EltetoVpnService.generationCounter;
                EltetoVpnService eltetoVpnService = (EltetoVpnService) this.service;
                // The copy carries the same session, token and receiver, so kind 1 does the actual
                // work when launchOnScope runs it.
                eltetoVpnService.launchOnScope(new ServiceCommandTask(eltetoVpnService, (VpnSession) this.owner, this.token, (ResultReceiver) this.receiver, 1));
                return v6.D_2.a;
            case 1:
                EltetoVpnService currentService = (EltetoVpnService) this.service;
                VpnSession session = (VpnSession) this.owner;
                long token = this.token;
                ResultReceiver resultReceiver = (ResultReceiver) this.receiver;
                // A raised failureCount, as ServiceStopTask produces, or a different recoveryTask
                // makes this task stale.
                if (currentService.recoveryTask == session && currentService.failureCount == token) {
                    // A true result from handleDisconnect(true) maps to code 1 and false to 0; a
                    // stale task always reports 0.
                    int resultCode = currentService.handleDisconnect(true) ? 1 : 0;
                    if (resultReceiver != null) {
                        resultReceiver.send(resultCode, null);
                    }
                } else if (resultReceiver != null) {
                    resultReceiver.send(0, null);
                }
                return v6.D_2.a;
            default:
                BoostCoordinator boostCoordinator = (BoostCoordinator) this.service;
                BoostOrFailureLambda boostOrFailureLambda = boostCoordinator.onBoostOrFailure;
                TimedScope timedScope = (TimedScope) this.receiver;
                RequestSessionSnapshot requestSessionSnapshot = timedScope.scope;
                // The long token is boxed to Long for the lambda call.
                Long boxedToken = this.token;
                String key = (String) this.owner;
                boostOrFailureLambda.invoke(key, requestSessionSnapshot, boxedToken);
                return v6.D_2.a;
        }
    }
}
