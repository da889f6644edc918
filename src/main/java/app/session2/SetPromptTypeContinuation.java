/*
 * Holds PreferenceStore.setPromptType's state (store, promptType, result) across a suspension; on
 * resume, invokeSuspend stores the result, sets labelBits' sign bit and calls setPromptType again
 * with a null first argument and this object.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SetPromptTypeContinuation extends ContinuationImpl {
    public PreferenceStore store;
    public ConnectPromptType promptType;
    public Object result;
    public int labelBits;
    public final PreferenceStore host;

    public SetPromptTypeContinuation(PreferenceStore store, ContinuationImpl continuation) {
        super(continuation);
        this.host = store;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelBits |= Integer.MIN_VALUE;
        return this.host.setPromptType(null, this);
    }
}
