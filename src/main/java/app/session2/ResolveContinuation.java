/*
 * Carries resumable state for PreferenceStore.resolve, with slots for a parameter, key, block and
 * store that this class does not read itself; invokeSuspend records the resumed value, sets the
 * top bit of label and calls resolve again with three nulls and this object.
 */
package app.session2;

import a0.Z0_2;
import B6.ContinuationImpl;
import J6.Function2;

public final class ResolveContinuation extends ContinuationImpl {

    public Z0_2 spilledParam;
    public String spilledKey;
    public Function2 spilledBlock;
    public Object spilled1;
    public PreferenceStore spilledStore;
    public Object result;
    public int label;

    public final PreferenceStore store;

    public ResolveContinuation(PreferenceStore preferenceStore, ContinuationImpl continuation) {
        super(continuation);
        this.store = preferenceStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.store.resolve(null, null, null, this);
    }
}
