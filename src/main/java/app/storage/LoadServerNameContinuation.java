/*
 * Frame for a paused BootstrapStore.loadServerName call. It holds one store reference in L$0
 * across the suspension.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadServerNameContinuation extends ContinuationImpl {
    public BootstrapStore L$0;
    public int label;
    public Object result;
    public final BootstrapStore this$0;

    public LoadServerNameContinuation(BootstrapStore bootstrapStore,
                                      ContinuationImpl completion) {
        super(completion);
        this.this$0 = bootstrapStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells loadServerName that this frame is resuming, not starting.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadServerName(this);
    }
}
