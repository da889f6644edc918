/*
 * Runs reconnect attempts for a connection handle, guarded by two counters. generation is bumped
 * to make every attempt stale at once, and sequence is bumped once per attempt. launchConnect
 * starts a RecoveryRetryJob tagged with the current pair. finishDisconnect ends a matching attempt
 * and schedules a DelayedReconnect, and restart and bumpGeneration drop the active connection.
 * Counters and the connection change under this object's monitor, while disconnects and launches
 * happen after it is released.
 */
package app.vpn;

import com.google.android.gms.internal.ads.O3_2;

import java.util.HashMap;

import functions.Callback;
import app.update.ResultKt;
import jobs.Coroutines;
import scopes.ClientScope;

public final class RecoveryManager {
    public long generation;
    public boolean stopRequested;
    public long sequence;
    /**
     * Set by RecoveryRetryJob only while its tag is still current. Every path takes it and sets it
     * to null under the lock before disconnecting, so one stored connection is disconnected by
     * only one taker.
     */
    public ConnectionHandle activeConnection;
    public boolean pending;
    public final ClientScope scope;
    public final Callback connector;
    public final O3_2 cache;

    public RecoveryManager(ClientScope scope, Callback callback) {
        this.scope = scope;
        this.connector = callback;
        this.cache = new O3_2();
    }

    /**
     * Ends the attempt given by generation and sequence. It bumps sequence so that attempt is
     * stale, disconnects outside the lock and launches a DelayedReconnect. Stale calls do nothing.
     */
    public static final void finishDisconnect(RecoveryManager manager, long generation, long sequence) {
        ConnectionHandle connection;
        synchronized (manager) {
            if (manager.generation != generation || manager.sequence != sequence) {
                return;
            }
            manager.sequence = sequence + 1;
            manager.pending = false;
            connection = manager.activeConnection;
            manager.activeConnection = null;
        }
        if (connection != null) {
            try {
                // Failures are caught and kept as a failure value, so the reconnect below is still
                // launched.
                connection.disconnect();
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
        Coroutines.launch(manager.scope, null, null, new DelayedReconnect(manager, generation), 3);
    }

    public final void launchConnect(long generation) {
        long nextSequence;
        synchronized (this) {
            if (this.generation != generation) {
                return;
            }
            // Each launch gets a fresh sequence. For example, generation 4 with sequence 7 starts
            // a job tagged (4, 8), which makes any job still tagged (4, 7) stale.
            nextSequence = this.sequence + 1;
            this.sequence = nextSequence;
        }
        Coroutines.launch(this.scope, null, null, new RecoveryRetryJob(this, generation, nextSequence, null), 3);
    }

    public final void restart() {
        Long nextGeneration = bumpGeneration(true);
        if (nextGeneration != null) {
            long generationValue = nextGeneration.longValue();
            O3_2 cache = this.cache;
            synchronized (cache) {
                ((HashMap) cache.e).clear();
            }
            launchConnect(generationValue);
        }
    }

    public final Long bumpGeneration(boolean stop) {
        Long nextGeneration;
        ConnectionHandle connection;
        synchronized (this) {
            nextGeneration = Long.valueOf(this.generation + 1);
            this.generation = nextGeneration.longValue();
            this.stopRequested = stop;
            this.pending = false;
            connection = this.activeConnection;
            this.activeConnection = null;
        }
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
        // Only a stopping bump returns the new generation. restart passes true and so always gets
        // one, while stop=false yields null.
        if (stop) {
            return nextGeneration;
        }
        return null;
    }
}
