/*
 * Holds the locals of SecureSessionStore.clearSession across a suspension: a store, a list and a
 * boolean flag. This lets the method continue where it paused.
 */
package app.storage;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClearSessionContinuation extends ContinuationImpl {
    public SecureSessionStore L$0;
    public List L$1;
    public boolean Z$0;
    public int label;
    public Object result;
    public final SecureSessionStore this$0;

    public ClearSessionContinuation(SecureSessionStore secureSessionStore,
                                    ContinuationImpl completion) {
        super(completion);
        this.this$0 = secureSessionStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags resumption through the sign bit before clearSession is re-entered with this frame.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.clearSession(false, this);
    }
}
