/*
 * Saves the resume point of ClientKey.emit. Resumption records the delivered value and calls emit
 * again with this frame.
 */
package app.storage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClientKeyEmitContinuationI extends ContinuationImpl {
    public int label;
    public Object result;
    public final ClientKey this$0;

    public ClientKeyEmitContinuationI(ClientKey clientKey, Continuation completion) {
        super(completion);
        this.this$0 = clientKey;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags resumption by setting the sign bit before emit is re-entered.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
