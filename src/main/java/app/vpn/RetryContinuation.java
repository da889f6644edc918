/*
 * Stores the state of a suspended DnsTransport.awaitStopPreparation call.
 */
package app.vpn;

import continuations.Continuation;
import functions.Callback;

public final class RetryContinuation extends Continuation {
    public Callback L$0;
    public int label;
    public Object result;
    public final DnsTransport this$0;

    public RetryContinuation(DnsTransport dnsTransport, Continuation continuation) {
        super(continuation);
        this.this$0 = dnsTransport;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Saves the result, sets the sign bit of label, and calls awaitStopPreparation again with
        // zero and null arguments and this object as its continuation.
        return this.this$0.awaitStopPreparation(0L, null, null, this);
    }
}
