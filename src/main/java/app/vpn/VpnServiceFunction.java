/*
 * A Function0 whose opcode selects one job on an EltetoVpnService. Opcodes 0, 1 and 4 build a
 * SessionStore, a BoostFileStore (both for Environment.PRODUCTION) or a VpnNotificationFactory.
 * Opcode 2 handles a VPN revoke and 3 tears the service down, and any other value re-evaluates
 * boost recovery.
 */
package app.vpn;

import com.elteto.core.vpn.runtime.singbox.EltetoVpnService;

import io.nekohasekai.libbox.CommandServer;

import java.util.concurrent.atomic.AtomicLong;

import app.update.X4_2;

import kotlin.jvm.functions.Function0;

import app.storage.BoostFileStore;
import app.storage.Environment;
import app.storage.SessionStore;

public final class VpnServiceFunction implements Function0 {
    public final int opcode;
    public final EltetoVpnService service;

    public VpnServiceFunction(EltetoVpnService eltetoVpnService, int opcode) {
        this.opcode = opcode;
        this.service = eltetoVpnService;
    }

    @Override
    public final Object invoke() {
        EltetoVpnService service = this.service;
        switch (this.opcode) {
            case 0:
                AtomicLong atomicLong = EltetoVpnService.generationCounter;
                return new SessionStore(service, Environment.PRODUCTION);
            case 1:
                AtomicLong atomicLong2 = EltetoVpnService.generationCounter;
                return new BoostFileStore(service, Environment.PRODUCTION);
            case 2:
                AtomicLong atomicLong3 = EltetoVpnService.generationCounter;
                service.logDebug("onRevoke: system revoked the VPN, marker written");
                // Recovery is enabled on the shared VpnStateManager before the disconnect runs.
                VpnStateManager.instance.enableRecovery();
                service.handleDisconnect(false);
                return v6.D_2.a;
            case 3:
                AtomicLong atomicLong4 = EltetoVpnService.generationCounter;
                service.logDebug("service destroyed");
                // Teardown order: the recovery task is cancelled and the boost state reset before
                // the command server is closed and the scope is passed to U6.E_2.g.
                service.cancelRecoveryTask();
                service.resetBoostState();
                try {
                    CommandServer server = service.commandServer;
                    if (server != null) {
                        server.close();
                    }
                } catch (Throwable error) {
                    X4_2.b(error);
                }
                U6.E_2.g(service.scope, null);
                return v6.D_2.a;
            case 4:
                AtomicLong atomicLong5 = EltetoVpnService.generationCounter;
                return new VpnNotificationFactory(service);
            default:
                AtomicLong atomicLong6 = EltetoVpnService.generationCounter;
                // Any opcode above 4, or a negative one, lands here.
                service.evaluateBoostRecovery(false);
                return v6.D_2.a;
        }
    }
}
