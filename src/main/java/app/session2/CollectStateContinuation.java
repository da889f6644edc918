/*
 * Stores the resumed value in this$0, sets the sign bit of helpStrings and calls
 * AdCacheManager.prefetchIfEligible again with itself; it keeps no other state.
 */
package app.session2;

public final class CollectStateContinuation extends B6.c_2 {

    public Object this$0;
    public int helpStrings;
    public final AdCacheManager this$1;

    public CollectStateContinuation(AdCacheManager adCacheManager, B6.c_2 continuation) {
        super(continuation);
        this.this$1 = adCacheManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.this$0 = obj;
        this.helpStrings |= Integer.MIN_VALUE;
        return this.this$1.prefetchIfEligible(this);
    }
}
