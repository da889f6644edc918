/*
 * Keeps the suspended state of SecureSessionStore.writeEncrypted between suspension and resume:
 * the owning store, saved values, the last resume result and the label. On resume it re-enters
 * writeEncrypted with itself.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class KSourceContinuation extends ContinuationImpl {
    public SecureSessionStore L$0;
    public Object L$1;
    public Object result;
    public int label;
    public final SecureSessionStore source;

    public KSourceContinuation(SecureSessionStore secureSessionStore, ContinuationImpl continuation) {
        super(continuation);
        this.source = secureSessionStore;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flags the resumed call for the owner's state machine
        this.label |= Integer.MIN_VALUE;
        // Whatever writeEncrypted returns is handed back unchanged to the coroutine machinery.
        return this.source.writeEncrypted(null, this);
    }
}
