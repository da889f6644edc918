/*
 * Frame for SecureSessionStore.saveSession. It keeps two values and a Mutex across a suspension so
 * the method can continue where it stopped.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class SaveSessionContinuation extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Mutex L$2;
    public int label;
    public Object result;
    public final SecureSessionStore this$0;

    public SaveSessionContinuation(SecureSessionStore secureSessionStore,
                                   ContinuationImpl completion) {
        super(completion);
        this.this$0 = secureSessionStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags resumption through the sign bit before saveSession is re-entered with this frame.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.saveSession(null, this);
    }
}
