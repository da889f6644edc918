/*
 * Coroutine frame for SubscriptionManager.loadStatus, with slots for a value, a key and a d7.d_2
 * mutex besides the resume value and label. On resume it calls loadStatus on the owning manager,
 * with a null argument and this frame.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScanContinuation extends ContinuationImpl {
    public Object value;
    public String key;
    public d7.d_2 mutex;
    public Object result;
    public int resumeLabel;
    public final SubscriptionManager owner;

    public ScanContinuation(SubscriptionManager subscriptionManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = subscriptionManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeLabel |= Integer.MIN_VALUE;
        return this.owner.loadStatus(null, this);
    }
}
