/*
 * Continuation for ConnectionAdapter.stopAfterShutdown, with slots for a collector, config and
 * flow. invokeSuspend saves the resumed value, sets the sign bit of label and re-enters
 * stopAfterShutdown with two nulls and itself.
 */
package app.vpn;

import app.session2.ConnectionAdapter;

import tunnel.VpnConfig;

public final class ProxyContinuationV extends B6.c_2 {
    public int label;
    public Object result;
    public J6.b_2 collector;
    public VpnConfig config;
    public d7.d_2 flow;
    public Object value;
    public final ConnectionAdapter owner;

    public ProxyContinuationV(ConnectionAdapter connectionAdapter, B6.c_2 continuation) {
        super(continuation);
        this.owner = connectionAdapter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.stopAfterShutdown(null, null, this);
    }
}
