/*
 * Carries resumable state for TokenSyncManager.runBackgroundSync; invokeSuspend records the
 * resumed value, sets the top bit of label and calls runBackgroundSync on the captured manager
 * with false and this object.
 */
package app.session2;

import B6.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {

    public final TokenSyncManager manager;
    public TokenSyncManager spilledManager;
    public Object result;
    public int label;

    public ResumeContinuation(TokenSyncManager tokenSyncManager, ContinuationImpl continuation) {
        super(continuation);
        this.manager = tokenSyncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.manager.runBackgroundSync(false, this);
    }
}
