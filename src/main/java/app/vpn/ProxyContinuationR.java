/*
 * Continuation for ConnectionAdapter.reconnectIfNeeded: on resume it saves the incoming value,
 * sets the sign bit of label and calls reconnectIfNeeded again with two nulls and itself.
 */
package app.vpn;

import app.session2.ConnectionAdapter;

public final class ProxyContinuationR extends B6.c_2 {
    public Object result;
    public J6.b_2 collector;
    public d7.d_2 flow;
    public Object value;
    public int label;
    public final ConnectionAdapter owner;

    public ProxyContinuationR(ConnectionAdapter connectionAdapter, B6.c_2 continuation) {
        super(continuation);
        this.owner = connectionAdapter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.reconnectIfNeeded(null, null, this);
    }
}
