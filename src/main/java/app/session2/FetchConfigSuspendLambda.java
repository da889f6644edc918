/*
 * Reads a BoostFallbackEvent from the RetryResult's BoostFileStore while holding the store's file
 * lock, and returns it, or null when the read fails. create copies the coroutine scope into L$0 on
 * a fresh instance, and invoke runs invokeSuspend on that instance and returns its result
 * directly.
 */
package app.session2;

import app.model.BoostFallbackEvent;
import app.storage.BoostFileStore;
import app.storage.StoreOpsFn;

public final class FetchConfigSuspendLambda extends B6.j_2 implements J6.d_2 {

    public Object L$0;
    public final RetryResult this$0;

    public FetchConfigSuspendLambda(RetryResult retryResult, z6.c_2 continuation) {
        super(2, continuation);
        this.this$0 = retryResult;
    }

    @Override
    public final z6.c_2 create(Object obj, z6.c_2 continuation) {
        FetchConfigSuspendLambda fetchConfigSuspendLambda = new FetchConfigSuspendLambda(this.this$0, continuation);
        fetchConfigSuspendLambda.L$0 = obj;
        return fetchConfigSuspendLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FetchConfigSuspendLambda) create((U6.B_2) obj, (z6.c_2) obj2)).invokeSuspend(v6.D_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        A6.a_2 coroutineSuspended = A6.a_2.COROUTINE_SUSPENDED;
        app.update.X4_2.c(obj);
        U6.B_2 coroutineScope = (U6.B_2) this.L$0;
        RetryResult result = this.this$0;
        Object obj5;
        try {
            BoostFileStore store = result.store;
            // Runs a StoreOpsFn built from the same store and the value 2 inside withFileLock; the
            // cast to BoostFallbackEvent happens inside the try, so a result of the wrong type is
            // caught like any other failure.
            obj5 = (BoostFallbackEvent) store.withFileLock(new StoreOpsFn(store, 2));
        } catch (Throwable th) {
            obj5 = app.update.X4_2.b(th);
        }
        // a failed read yields null
        return obj5 instanceof v6.o_2 ? null : obj5;
    }
}
