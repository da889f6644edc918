/*
 * Carries PreferenceStore.readValue's state across a suspension; on resume, invokeSuspend stores
 * the result, sets labelBits' sign bit and calls readValue again with this object.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadValueContinuation extends ContinuationImpl {
    public Object result;
    public int labelBits;
    public final PreferenceStore host;

    public ReadValueContinuation(PreferenceStore store, ContinuationImpl continuation) {
        super(continuation);
        this.host = store;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelBits |= Integer.MIN_VALUE;
        return this.host.readValue(this);
    }
}
