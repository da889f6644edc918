/*
 * Stores the state of a suspended DnsTransport.recover call, including a boolean and a connector
 * callback.
 */
package app.vpn;

import continuations.Continuation;
import functions.Callback;

public final class SessionContinuation extends Continuation {
    public boolean Z$0;
    public Callback connector;
    public Object result;
    public int state;
    public final DnsTransport this$0;

    public SessionContinuation(DnsTransport dnsTransport, Continuation continuation) {
        super(continuation);
        this.this$0 = dnsTransport;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        // Saves the result, sets the sign bit of state, and calls recover again with null and
        // false arguments and this object as its continuation.
        return this.this$0.recover(null, false, null, null, null, this);
    }
}
