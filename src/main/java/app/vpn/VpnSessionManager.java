/*
 * Coordinates connect, recovery and teardown for a VPN session. reset and stop bump a generation
 * counter, which makes every earlier Handshake fail later checks. scheduleRecovery launches at
 * most one RecoveryAttempt at a time, and runIfActive runs work only while a Handshake is still
 * the current result. Depending on constructor arguments, it owns a DisconnectGuard for native
 * connections or a RecoveryManager, never both. State changes happen under this object's monitor;
 * cancels, native disconnects and recovery restarts run after it is released.
 */
package app.vpn;

import actions.SwitchAction;
import core.AuthResult;
import core.Failure;
import flows.MutableStateFlow;
import functions.Callback;
import functions.Function2;
import guard.DisconnectGuard;
import app.update.ResultKt;
import jobs.CoroutineJob;
import jobs.CoroutineStart;
import jobs.Coroutines;
import jobs.Job;
import app.model.Connected;
import scopes.ClientScope;
import app.session2.ActionReference;
import app.session2.DelegatingInvoker;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;

public final class VpnSessionManager {
    public AuthResult lastResult;
    public long generation;
    public long recoveryCount;
    /**
     * The current Handshake. reset, stop and DisconnectAction clear it, and isActive requires the
     * caller's handshake to be this exact object.
     */
    public Handshake result;
    public CoroutineJob tunnelJob;
    /**
     * True while a recovery attempt is scheduled, so scheduleRecovery launches at most one. reset
     * and stop clear it.
     */
    public boolean recovering;
    /**
     * stop sets this to true, and reset restores it from the guard's closed flag. While it is
     * true, scheduleRecovery, isActive and the restart in recover are blocked.
     */
    public boolean vpnConnected;
    public final ClientScope scope;
    public final Callback connector;
    public final Function2 retryPolicy;
    public final Function0 validator;
    public final long recoveryDelay;
    public final Function0 stopCheck;
    public final AttemptState attemptCounter;
    public final RecoveryManager recoveryManager;
    public final DisconnectGuard pendingSet;

    public VpnSessionManager(ClientScope scope, DelegatingInvoker delegatingInvoker, ActionReference actionReference, VpnDisconnectedCheck vpnDisconnectedCheck, int i) {
        NativeConnectionsClientFactory connectionsFactory = NativeConnectionsClientFactory.NATIVE_PROXY_CONNECTIONS_CLIENT;
        // Bits of i drop arguments: 2 drops the invoker, 8 the connections factory, 0x10 the
        // action reference and 0x40 the disconnect check. For example, i = 0x12 leaves no
        // connector and no validator but still builds a RecoveryManager.
        if ((i & 2) != 0) {
            delegatingInvoker = null;
        }
        NativeCommandClientFactory commandFactory = NativeCommandClientFactory.commandClientFactory;
        if ((i & 8) != 0) {
            connectionsFactory = null;
        }
        DisconnectGuard guard = null;
        ActionReference validatorArg = (i & 0x10) != 0 ? null : actionReference;
        VpnDisconnectedCheck stopCheckArg = (i & 0x40) != 0 ? null : vpnDisconnectedCheck;
        this.scope = scope;
        this.connector = delegatingInvoker;
        this.retryPolicy = commandFactory;
        this.validator = validatorArg;
        this.recoveryDelay = 500L;
        this.stopCheck = stopCheckArg;
        this.attemptCounter = new AttemptState();
        this.recoveryManager = (connectionsFactory == null || delegatingInvoker != null) ? null : new RecoveryManager(scope, connectionsFactory);
        if (delegatingInvoker != null) {
            SwitchAction releaseAction = new SwitchAction(13);
            guard = new DisconnectGuard();
            guard.onRelease = releaseAction;
            // The pending set compares by identity, so two distinct connections that are equal by
            // equals are both kept.
            guard.pending = Collections.newSetFromMap(new IdentityHashMap<>());
        }
        this.pendingSet = guard;
    }

    public static final void notifyError(VpnSessionManager sessionManager, String message) {
        Object obj;
        try {
            Function0 stopCheck = sessionManager.stopCheck;
            // A missing stopCheck counts as false. A throwing stopCheck becomes a failure value,
            // which is also read as false.
            obj = stopCheck != null && (Boolean) stopCheck.invoke();
        } catch (Throwable t) {
            obj = ResultKt.createFailure(t);
        }
        Boolean fallback = Boolean.FALSE;
        // When the check returns true, the state is reset and any error cleared instead of showing
        // message.
        if ((Boolean) (obj instanceof Failure ? fallback : obj)) {
            VpnStateManager stateManager = VpnStateManager.instance;
            stateManager.resetState();
            stateManager.setErrorMessage(null);
        } else {
            VpnStateManager.instance.setErrorMessage(message);
        }
    }

    public static final boolean isActive$lambda$10(VpnSessionManager sessionManager, Handshake handshake) {
        boolean active;
        synchronized (sessionManager) {
            // All four conditions must hold: not stopped, the same session generation, a
            // state-manager generation equal to handshakeId, and a Connected status in the flow.
            active = !sessionManager.vpnConnected && sessionManager.generation == handshake.generation && VpnStateManager.instance.getGeneration() == handshake.handshakeId && ((MutableStateFlow) VpnStateManager.status.flow).getValue() instanceof Connected;
        }
        return active;
    }

    public final void reset(int i) {
        Handshake handshake;
        Job job;
        synchronized (this) {
            // Bumping generation makes every Handshake from before this call fail the generation
            // checks in isActive, scheduleRecovery and the lambda above.
            ++this.generation;
            DisconnectGuard guard = this.pendingSet;
            boolean closed;
            if (guard != null) {
                boolean guardClosed;
                synchronized (guard) {
                    guardClosed = guard.closed;
                }
                closed = guardClosed;
            } else {
                closed = false;
            }
            // Once stop has closed the guard, reset leaves vpnConnected true, so recovery stays
            // blocked. Without a guard, vpnConnected becomes false.
            this.vpnConnected = closed;
            handshake = this.result;
            job = this.tunnelJob;
            this.result = null;
            this.tunnelJob = null;
            this.recovering = false;
            AttemptState attempts = this.attemptCounter;
            AtomicInteger failureCount = attempts.failureCount;
            // Values outside 1..65535 are stored as -1
            Integer value = 1 <= i && i < 0x10000 ? i : null;
            failureCount.set((value == null ? -1 : ((int) value)));
            attempts.lastError.set(null);
            this.lastResult = null;
        }
        // Cancel, disconnect and recovery restart run after the lock is released, using the values
        // taken out under it.
        if (job != null) {
            job.cancel(null);
        }
        if (handshake != null) {
            this.disconnectConnection(handshake);
        }
        RecoveryManager recoveryManager = this.recoveryManager;
        if (recoveryManager != null) {
            recoveryManager.restart();
        }
    }

    public final void disconnectConnection(Handshake handshake) {
        GuardedNativeHandle nativeConnection;
        synchronized (this) {
            nativeConnection = handshake.connection;
            // The disconnected flag is set under this lock, so when two callers pass the same
            // handshake, only the first gets the connection.
            if (nativeConnection != null && !handshake.disconnected) {
                handshake.disconnected = true;
            } else {
                nativeConnection = null;
            }
        }
        if (nativeConnection != null) {
            try {
                nativeConnection.disconnect();
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
        }
    }

    public final void stop() {
        Handshake handshake;
        Job job;
        synchronized (this) {
            // Setting vpnConnected and bumping generation together keep any earlier handshake or
            // recovery from passing isActive or scheduleRecovery.
            this.vpnConnected = true;
            ++this.generation;
            handshake = this.result;
            job = this.tunnelJob;
            this.result = null;
            this.tunnelJob = null;
            this.recovering = false;
        }
        if (job != null) {
            job.cancel(null);
        }
        DisconnectGuard guard = this.pendingSet;
        if (guard != null) {
            GuardedNativeHandle current;
            synchronized (guard) {
                // Closing the guard makes later DisconnectAction runs leave it alone. The
                // connection it still held is passed to onRelease outside the guard's lock.
                guard.closed = true;
                current = (GuardedNativeHandle) guard.current;
                guard.current = null;
            }
            if (current != null) {
                ((SwitchAction) guard.onRelease).invoke(current);
            }
        }
        if (handshake != null) {
            this.disconnectConnection(handshake);
        }
        RecoveryManager recoveryManager = this.recoveryManager;
        if (recoveryManager != null) {
            // With false, the recovery manager drops its active connection and bumps its
            // generation without relaunching; the null return is ignored.
            recoveryManager.bumpGeneration(false);
        }
    }

    public final void recover() {
        if (this.recoveryManager != null) {
            boolean stopped;
            synchronized (this) {
                stopped = this.vpnConnected;
            }
            if (!stopped) {
                RecoveryManager recoveryManager = this.recoveryManager;
                boolean stopRequested;
                synchronized (recoveryManager) {
                    stopRequested = recoveryManager.stopRequested;
                }
                // The restart is skipped once stop has run here, or when the recovery manager has
                // stopRequested set.
                if (!stopRequested) {
                    recoveryManager.restart();
                }
            }
        }
        // This runs even after stop; the checks in scheduleRecovery then return early.
        this.scheduleRecovery(null);
    }

    public final void scheduleRecovery(Handshake handshake) {
        CoroutineJob job;
        synchronized (this) {
            // Returns early if stopped, if a result exists or if an attempt is already running. A
            // non-null handshake must also match generation and recoveryCount, and without a
            // connector its handshakeId must equal the state manager's generation. A null
            // handshake skips those handshake checks.
            if (this.vpnConnected || this.result != null || this.recovering || handshake != null && (this.generation != handshake.generation || this.recoveryCount != handshake.recoveryCount || this.connector == null && VpnStateManager.instance.getGeneration() != handshake.handshakeId)) {
                return;
            }
            this.recovering = true;
            long currentGeneration = this.generation;
            // The attempt receives the incremented count. For example, 2 becomes 3, so a handshake
            // still carrying 2 no longer passes the check above.
            long count = this.recoveryCount = 1L + this.recoveryCount;
            long stateGeneration = VpnStateManager.instance.getGeneration();
            // Launched lazily, so the job is stored in tunnelJob under the lock before any of its
            // code can run. It is started after the lock is released.
            job = this.tunnelJob = Coroutines.launch(this.scope, null, CoroutineStart.LAZY, new RecoveryAttempt(this, currentGeneration, count, stateGeneration, null), 1);
        }
        job.start();
    }

    public final boolean isActive(Handshake handshake) {
        // This method takes no lock of its own; runIfActive calls it under this object's monitor.
        // The handshake must be the very object in result, not merely an equal one.
        return handshake != null && !this.vpnConnected && this.generation == handshake.generation && this.result == handshake && (this.connector != null || VpnStateManager.instance.getGeneration() == handshake.handshakeId);
    }

    public final Object runIfActive(Handshake handshake, Function0 function) {
        Object value;
        synchronized (this) {
            boolean active = isActive(handshake);
            value = null;
            if (active) {
                // With a connector, the function runs directly. Without one,
                // VpnStateManager.currentGeneration must also equal handshakeId, checked under the
                // state manager's lock.
                if (this.connector != null) {
                    value = function.invoke();
                } else {
                    VpnStateManager stateManager = VpnStateManager.instance;
                    if (handshake == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    long handshakeId = handshake.handshakeId;
                    synchronized (stateManager) {
                        if (VpnStateManager.currentGeneration == handshakeId) {
                            value = function.invoke();
                        }
                    }
                }
            }
        }
        // Returns the function's value, or null when the handshake is not active or the generation
        // check fails. The function runs while this monitor is still held.
        return value;
    }
}
