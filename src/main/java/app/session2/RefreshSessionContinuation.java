/*
 * Continuation object for AppContainer.refreshSession. invokeSuspend records the resume value in
 * result, sets the top bit of label and calls refreshSession on the stored container with this
 * object as its only argument.
 */
package app.session2;

import app.model.ProfileInfo;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshSessionContinuation extends ContinuationImpl {
    public Object firstValue;
    public Object secondValue;
    public ProfileInfo session;
    public Object result;
    public int label;
    public final AppContainer owner;

    public RefreshSessionContinuation(AppContainer container, Continuation continuation) {
        super(continuation);
        this.owner = container;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.refreshSession(this);
    }
}
