/*
 * Continuation for ConnectionAdapter.runIfConnected, with fields for a block, collector, config
 * and flow kept across suspension. Resuming stores the value, sets the sign bit of label and
 * re-enters runIfConnected with three nulls and this object.
 */
package app.vpn;

import app.session2.ConnectionAdapter;

import kotlin.jvm.functions.Function0;

import tunnel.VpnConfig;

public final class ProxyContinuationU extends B6.c_2 {
    public int label;
    public Object result;
    public Function0 block;
    public J6.d_2 collector;
    public VpnConfig config;
    public d7.d_2 flow;
    public Object value;
    public final ConnectionAdapter owner;

    public ProxyContinuationU(ConnectionAdapter connectionAdapter, B6.c_2 continuation) {
        super(continuation);
        this.owner = connectionAdapter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.runIfConnected(null, null, null, this);
    }
}
