/*
 * Frame for a paused BootstrapStore.loadHistory call. It keeps two store references in L$0 and L$1
 * until the call resumes.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadHistoryContinuation extends ContinuationImpl {
    public BootstrapStore L$0;
    public BootstrapStore L$1;
    public int label;
    public Object result;
    public final BootstrapStore this$0;

    public LoadHistoryContinuation(BootstrapStore bootstrapStore,
                                   ContinuationImpl completion) {
        super(completion);
        this.this$0 = bootstrapStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags resumption through the sign bit before loadHistory runs again with this frame.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadHistory(this);
    }
}
