/*
 * State kept when SettingsReader.emit suspends. Resuming saves the value in result, sets the top
 * bit of label, and re-enters emit with a null item and this same continuation.
 */
package app.storage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for the owner's suspending call.
public final class ResumeContinuationY0 extends ContinuationImpl {
    public Object result;
    public int label;
    public final SettingsReader owner;

    public ResumeContinuationY0(SettingsReader settingsReader, Continuation continuation) {
        super(continuation);
        this.owner = settingsReader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
