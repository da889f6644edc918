/*
 * Stores the saved TokenSyncManager, result and label for TokenSyncManager.sync; on resume it
 * records the result, sets the top bit of label and calls sync again with null and itself.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncContinuation extends ContinuationImpl {
    public TokenSyncManager savedManager;
    public Object result;
    public int label;
    public final TokenSyncManager owner;

    public SyncContinuation(TokenSyncManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.sync(null, this);
    }
}
