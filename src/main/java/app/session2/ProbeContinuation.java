/*
 * Saved state for the static ConnectionMonitorTask.runProbe: a controller, a connection, two
 * strings, two longs, two flags and the resume label. It keeps no owner field. invokeSuspend
 * records the result, sets the label's sign bit, and calls runProbe with null, zero and false
 * arguments plus itself.
 */
package app.session2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/* Suspend state for ConnectionMonitorTask.runProbe. */
public final class ProbeContinuation extends ContinuationImpl {
    public boolean Z$0;
    public boolean Z$1;
    public Object result;
    public int label;
    public TunnelController L$0;
    public ActiveBackendConnection L$1;
    public String L$2;
    public String L$3;
    public long J$0;
    public long J$1;

    public ProbeContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ConnectionMonitorTask.runProbe(null, null, 0L, 0L, false, null, false, null, this);
    }
}
