/*
 * Coroutine frame for SuspendCallsKt.runSuspendOrNull that keeps the resume value and a label. On
 * resumption it calls that function again, with a null first argument and this frame.
 */
package app.session2;

import app.update.SuspendCallsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DelayContinuation extends ContinuationImpl {
    public Object result;
    public int resumeLabel;

    public DelayContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit is set before each call, and the lower bits of the label are left as they
        // were.
        this.resumeLabel |= Integer.MIN_VALUE;
        return SuspendCallsKt.runSuspendOrNull(null, this);
    }
}
