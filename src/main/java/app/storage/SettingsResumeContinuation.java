/*
 * Continuation frame for a suspending call to its owner's b method. On resume it records the
 * result, sets the sign bit of label, and calls b again with null and this frame.
 */
package app.storage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for the owner's suspending call.
public final class SettingsResumeContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final b2.t_2 owner;

    public SettingsResumeContinuation(b2.t_2 target, Continuation continuation) {
        super(continuation);
        this.owner = target;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.b(null, this);
    }
}
