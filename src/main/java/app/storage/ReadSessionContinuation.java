/*
 * Frame for SecureSessionStore.readSession. It keeps the method's locals across a pause: a value
 * in L$0, a d7.a_2 in L$1 and a byte array in L$2.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadSessionContinuation extends ContinuationImpl {
    public Object L$0;
    public d7.a_2 L$1;
    public byte[] L$2;
    public int label;
    public Object result;
    public final SecureSessionStore this$0;

    public ReadSessionContinuation(SecureSessionStore secureSessionStore,
                                   ContinuationImpl completion) {
        super(completion);
        this.this$0 = secureSessionStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit so readSession treats this frame as a continuation.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.readSession(this);
    }
}
