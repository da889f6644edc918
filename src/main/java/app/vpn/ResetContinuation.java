/*
 * Stores the state of a suspended DnsTransport.stopWithRetry call, with fields for saved values
 * and the resumed result.
 */
package app.vpn;

import continuations.Continuation;
import functions.Callback;

public final class ResetContinuation extends Continuation {
    public DnsTransport L$0;
    public Callback L$1;
    public Callback L$2;
    public long J$0;
    public Object result;
    public int state;
    public final DnsTransport this$0;

    public ResetContinuation(DnsTransport dnsTransport, Continuation continuation) {
        super(continuation);
        this.this$0 = dnsTransport;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        // Saves the result, sets the sign bit of state, and calls stopWithRetry again with null
        // and zero arguments and this object as its continuation.
        return this.this$0.stopWithRetry(null, null, null, null, 0L, this);
    }
}
