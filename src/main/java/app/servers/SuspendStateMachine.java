/*
 * Continuation object for ServerListViewModel.checkNetwork. It holds a label, a result and fields
 * of the network and traffic types, and on resumption it re-enters checkNetwork.
 */
package app.servers;

import app.model.NetworkAccess;
import app.model.NetworkTypeLookup;
import app.model.TrafficSyncState;

public final class SuspendStateMachine extends B6.c_2
{
    public int label;
    public ServerListViewModel viewModel;
    public Object request;
    public NetworkAccess networkAccess;
    public NetworkTypeLookup networkTypeLookup;
    public TrafficSyncState trafficSyncState;
    public Object result;
    public final ServerListViewModel this$0;
    
    public SuspendStateMachine(final ServerListViewModel this$0, final B6.c_2 completion) {
        super(completion);
        this.this$0 = this$0;
    }
    
    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // sign bit marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        // null is passed as the first argument and this object as the continuation, so the
        // re-entered call receives the stored result and the flagged label.
        return this.this$0.checkNetwork(null, this);
    }
}
