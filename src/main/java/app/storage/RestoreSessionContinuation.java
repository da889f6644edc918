/*
 * Frame for SecureSessionStore.restoreSession. Across a suspension it keeps two store references
 * and a StoredSession held in L$1.
 */
package app.storage;

import app.model.StoredSession;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RestoreSessionContinuation extends ContinuationImpl {
    public SecureSessionStore L$0;
    public StoredSession L$1;
    public SecureSessionStore L$2;
    public int label;
    public Object result;
    public final SecureSessionStore this$0;

    public RestoreSessionContinuation(SecureSessionStore secureSessionStore,
                                      ContinuationImpl completion) {
        super(completion);
        this.this$0 = secureSessionStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit lets restoreSession recognise this frame as a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.restoreSession(this);
    }
}
