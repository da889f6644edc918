/*
 * Continuation for ConnectionAdapter.stopIfIdle: invokeSuspend stores the resumed value, sets the
 * sign bit of label and re-enters stopIfIdle with a null argument and itself.
 */
package app.vpn;

import app.session2.ConnectionAdapter;

public final class ProxyContinuationS extends B6.c_2 {
    public Object result;
    public d7.d_2 flow;
    public Object value;
    public final ConnectionAdapter owner;
    public int label;

    public ProxyContinuationS(ConnectionAdapter connectionAdapter, B6.c_2 continuation) {
        super(continuation);
        this.owner = connectionAdapter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.stopIfIdle(null, this);
    }
}
