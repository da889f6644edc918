/*
 * Function0 that tears down the Handshake stored in a CommandClientAdapter. It marks the handshake
 * torn down and detaches its native connection from the manager's DisconnectGuard. It then clears
 * the manager's current result and reports an error when the user did not ask for the drop. It
 * returns the handshake paired with the manager's tunnel job.
 */
package app.vpn;

import java.util.Set;

import core.AuthResult;
import guard.DisconnectGuard;
import jobs.CoroutineJob;
import kotlin.jvm.functions.Function0;
import text.StringUtils;

public final class DisconnectAction implements Function0 {
    public final CommandClientAdapter holder;
    public final VpnSessionManager manager;
    public final boolean userRequested;
    public final String reason;

    public DisconnectAction(final CommandClientAdapter holder, final VpnSessionManager manager, final boolean userRequested, final String reason) {
        this.holder = holder;
        this.manager = manager;
        this.userRequested = userRequested;
        this.reason = reason;
    }

    @Override
    public final Object invoke() {
        CommandClientAdapter holder = this.holder;
        VpnSessionManager manager = this.manager;
        boolean userRequested = this.userRequested;
        String reason = this.reason;
        // holder.value must already hold the Handshake; if it is null, invoke throws
        // IllegalStateException before it changes any state.
        Handshake handshake = (Handshake) holder.value;
        if (handshake == null) {
            throw new IllegalStateException("Required value was null.");
        }
        handshake.tornDown = true;
        GuardedNativeHandle connection = handshake.connection;
        if (connection != null) {
            DisconnectGuard guard = manager.pendingSet;
            if (guard != null) {
                // This runs under the guard's lock and only while the guard is open. If the guard
                // holds this connection, it is cleared. If the guard holds nothing, the connection
                // goes into pending. If it holds a different connection, nothing changes.
                synchronized (guard) {
                    if (!guard.closed) {
                        GuardedNativeHandle current = (GuardedNativeHandle) guard.current;
                        if (current == null || current == connection) {
                            if (current == connection) {
                                guard.current = null;
                            } else {
                                // Remember the connection so it can be released once the guard is closed
                                ((Set) guard.pending).add(connection);
                            }
                        }
                    }
                }
            }
        }
        // result is cleared even when there is no connection or no guard.
        manager.result = null;
        // An error is raised only for drops the user did not request, and only when the manager
        // has no connector. A blank reason falls back to the default text.
        if (!userRequested && manager.connector == null) {
            VpnSessionManager.notifyError(manager, StringUtils.isBlank(reason) ? "VPN runtime disconnected." : reason);
        }
        CoroutineJob tunnelJob = manager.tunnelJob;
        // Pairs the handshake with whatever tunnelJob the manager holds at this moment, which can
        // be null after a reset or stop.
        return new AuthResult(handshake, tunnelJob);
    }
}
