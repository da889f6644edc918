/*
 * Stores the incoming result in storeFactory, sets the sign bit of helpStrings and calls
 * AdCacheManager.retryLoadAfterDelay again with itself; manager, callback and storeStatuses are
 * not written here.
 */
package app.session2;

public final class StoreRequestContinuation extends B6.c_2 {

    public AdCacheManager manager;
    public J6.b_2 callback;
    public String storeStatuses;
    public Object storeFactory;
    public int helpStrings;
    public final AdCacheManager this$0;

    public StoreRequestContinuation(AdCacheManager adCacheManager, B6.c_2 continuation) {
        super(continuation);
        this.this$0 = adCacheManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.storeFactory = obj;
        this.helpStrings |= Integer.MIN_VALUE;
        return this.this$0.retryLoadAfterDelay(this);
    }
}
