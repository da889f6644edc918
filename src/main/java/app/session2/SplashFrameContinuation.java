/*
 * Carries resumable state for TokenSyncManager.performSync, with attempt, count, index and manager
 * slots; invokeSuspend records the resumed value, sets the top bit of label and calls the static
 * performSync with the captured manager and this object.
 */
package app.session2;

import B6.ContinuationImpl;

public final class SplashFrameContinuation extends ContinuationImpl {
    public int attempt;
    public int count;
    public int index;
    public TokenSyncManager spilledManager;
    public Object result;
    public int label;

    public final TokenSyncManager manager;

    public SplashFrameContinuation(TokenSyncManager tokenSyncManager, ContinuationImpl continuation) {
        super(continuation);
        this.manager = tokenSyncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return TokenSyncManager.performSync(this.manager, this);
    }
}
