/*
 * Coroutine frame for AppContainer.describeFailure, with slots for a value and a pending Analytics
 * object besides the resume value and label. On resume it calls describeFailure on the owning
 * container, with a null argument and this frame.
 */
package app.session2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {
    public Object value;
    public Analytics pending;
    public Object result;
    public final AppContainer owner;
    public int resumeLabel;

    public RetryContinuation(AppContainer appContainer, Continuation continuation) {
        super(continuation);
        this.owner = appContainer;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeLabel |= Integer.MIN_VALUE;
        return this.owner.describeFailure(null, this);
    }
}
