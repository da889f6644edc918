/*
 * Holds the paused state of SecureSessionStore.clearLocked, including a Mutex in L$1, so the call
 * can stop and later pick up with its saved locals.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class ClearLockedContinuation extends ContinuationImpl {
    public Object L$0;
    public Mutex L$1;
    public int label;
    public Object result;
    public final SecureSessionStore this$0;

    public ClearLockedContinuation(SecureSessionStore secureSessionStore,
                                   ContinuationImpl completion) {
        super(completion);
        this.this$0 = secureSessionStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit so clearLocked can tell a resumed frame from a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.clearLocked(this);
    }
}
