/*
 * Runs one of three jobs chosen by a selector fixed at construction: pruning and scanning a
 * scheduled-entry store, asking an expiry scheduler for a result at a given time, or checking
 * whether a bound service session still answers a ping. Each job reads the stored object and long
 * in its own way, so the selector, the object's type and the meaning of the long must be chosen
 * together.
 */
package app.storage;

import android.os.IBinder;

import app.service.PingRequest;
import app.service.ServiceSession;
import app.service.SessionRunnable;
import app.session2.ConnectionAdapter;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.json.Json;

public final class CacheCleanupTask implements Function0 {
    /**
     * 0 prunes and scans entries, 1 queries the scheduler, and any other value runs the session
     * check.
     */
    public final int which;
    public final Object value;
    /**
     * The current time in milliseconds for jobs 0 and 1, and the session token the caller expects
     * for the session check.
     */
    public final long time;

    public CacheCleanupTask(Object obj, long j, int i) {
        this.which = i;
        this.value = obj;
        this.time = j;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.which) {
            case 0: {
                ScheduledEntryStore store = (ScheduledEntryStore) this.value;
                Iterable<?> entries = store.readAll();
                long now = this.time;
                // keep only entries from the last seven days
                ArrayList<Object> recent = new ArrayList<>();
                for (Object entry : entries) {
                    // 604800000 ms is 7 × 24 × 3600 × 1000; with now at 1,000,000,000,000 the
                    // cutoff is 999,395,200,000, and an entry stamped exactly there is dropped
                    // because the test is strictly greater.
                    if (((ScheduledEntry) entry).timestamp > now - 604800000L) {
                        recent.add(entry);
                    }
                }
                // The file is rewritten only when the kept list differs from what was read, so no
                // write happens when nothing aged out.
                if (!entries.equals(recent)) {
                    String text = ((Json) store.json).encodeToString((SerializationStrategy) store.serializer, recent);
                    StorageFiles.writeText((File) store.file, text);
                }
                // entries that are already due
                ArrayList<Object> due = new ArrayList<>();
                for (Object entry : recent) {
                    // An entry stamped exactly now counts as due; later entries stay stored but
                    // are not returned.
                    if (((ScheduledEntry) entry).timestamp <= now) {
                        due.add(entry);
                    }
                }
                return due;
            }
            case 1:
                return ((ExpiryScheduler) this.value).computeFor(this.time);
            default: {
                ServiceSession session = (ServiceSession) this.value;
                long expectedToken = this.time;
                IBinder binder = session.binder;
                boolean alive = false;
                // A ping is sent only when there is a binder, the session is unreleased and bound,
                // its token equals the expected one and the binder is alive; otherwise false is
                // returned at once.
                if (binder != null && !session.released && session.bound && session.token == expectedToken && binder.isBinderAlive()) {
                    ConnectionAdapter adapter = new ConnectionAdapter(binder);
                    long token = session.token;
                    int sequence = session.sequence;
                    if (!adapter.send(new PingRequest(sequence, token))) {
                        session.bound = false;
                        // A failed ping marks the session unbound and posts a SessionRunnable with
                        // the same binder and argument 1 to the session's handler; the result
                        // stays false.
                        session.handler.post(new SessionRunnable(session, binder, 1));
                    } else if (!session.released && session.bound && session.binder == binder && binder.isBinderAlive()) {
                        // Reached only after a sent ping and a second check of the session, so one
                        // released, unbound or given another binder while pinging still gives
                        // false.
                        alive = true;
                    }
                }
                return alive;
            }
        }
    }
}
