/*
 * Continuation object for TunnelController.retryLadderConfig. On resumption, invokeSuspend writes
 * the value to result, ORs Integer.MIN_VALUE into label and calls the static retryLadderConfig
 * with the constructor's controller, two nulls and itself.
 */
package app.session2;

import app.model.GroupedServer;
import app.model.ServerProtocolEntry;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryLadderContinuation extends ContinuationImpl {
    public LadderState cachedState;
    public Object pendingResult;
    public ServerProtocolEntry pendingState;
    public int pendingLabel;
    public final TunnelController owner;
    public Object result;
    public TunnelController stateOwner;
    public GroupedServer sessionState;
    public int label;
    public long savedLong;

    public RetryLadderContinuation(TunnelController controller, ContinuationImpl continuation) {
        super(continuation);
        this.owner = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Only result and label are written here; the pending and saved fields stay as they were.
        return TunnelController.retryLadderConfig(this.owner, null, null, this);
    }
}
