/*
 * Continuation for ConnectionAdapter.runSuspendBlock, built on a z6.c_2 parent; invokeSuspend
 * records the resumed value, sets the sign bit of label and calls runSuspendBlock with null and
 * itself.
 */
package app.vpn;

import app.session2.ConnectionAdapter;

public final class ProxyContinuationT extends B6.c_2 {
    public Object result;
    public d7.d_2 flow;
    public Object value;
    public final ConnectionAdapter owner;
    public int label;

    public ProxyContinuationT(ConnectionAdapter connectionAdapter, z6.c_2 continuation) {
        super(continuation);
        this.owner = connectionAdapter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.runSuspendBlock(null, this);
    }
}
