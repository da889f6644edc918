/*
 * Saved frame for PreferenceStore.load; it keeps only the result and the state bits across
 * suspension.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation3 extends ContinuationImpl {
    public Object result;
    public int stateBits;
    public final PreferenceStore pref;

    public LoadContinuation3(PreferenceStore pref, ContinuationImpl continuation) {
        super(continuation);
        this.pref = pref;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit lets load tell this resumption apart from a fresh call.
        this.stateBits |= Integer.MIN_VALUE;
        return this.pref.load(this);
    }
}
