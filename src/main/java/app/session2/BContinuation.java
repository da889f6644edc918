/*
 * Resume frame for the static QuotaCache.awaitStatus, which takes the cache as its first argument
 * and this object last. The key, preferences, status, timeout, entry and start-time fields are
 * slots that this class does not write.
 */
package app.session2;

import app.model.CommunicationPreferences;
import app.model.GrowthStatus;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BContinuation extends ContinuationImpl {
    public final QuotaCache owner;
    public Object result;
    public int label;
    public String key;
    public CommunicationPreferences preferences;
    public GrowthStatus status;
    public long timeoutMillis;
    public Object entry;
    public long startMillis;

    public BContinuation(QuotaCache quotaCache, ContinuationImpl continuation) {
        super(continuation);
        this.owner = quotaCache;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return QuotaCache.awaitStatus(this.owner, null, 0L, this);
    }
}
