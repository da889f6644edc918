/*
 * Stores the state of a suspended ConnectionAdapter.toggleVpnSuspend call, with a boolean, an
 * object and a Mutex field.
 */
package app.vpn;

import continuations.Continuation;
import app.session2.ConnectionAdapter;
import sync.Mutex;

public final class StartContinuation extends Continuation {
    public boolean Z$0;
    public Object L$0;
    public Mutex L$1;
    public Object result;
    public int label;
    public final ConnectionAdapter this$0;

    public StartContinuation(final ConnectionAdapter this$0, final Continuation continuation) {
        super(continuation);
        this.this$0 = this$0;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Saves the result, sets the sign bit of label, and calls toggleVpnSuspend again with
        // false, null and this object as its continuation.
        return this.this$0.toggleVpnSuspend(false, null, this);
    }
}
