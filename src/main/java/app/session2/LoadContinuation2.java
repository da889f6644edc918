/*
 * Carries resumable state for DeepLinkRouter.dispatchRoute, with marker and router slots;
 * invokeSuspend records the resumed value, sets the top bit of label and calls dispatchRoute again
 * with null and this object.
 */
package app.session2;

import B6.ContinuationImpl;

public final class LoadContinuation2 extends ContinuationImpl {

    public ActionMarker marker;
    public DeepLinkRouter spilledRouter;
    public Object result;
    public int label;

    public final DeepLinkRouter router;

    public LoadContinuation2(DeepLinkRouter deepLinkRouter, ContinuationImpl continuation) {
        super(continuation);
        this.router = deepLinkRouter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.router.dispatchRoute(null, this);
    }
}
