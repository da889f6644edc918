/*
 * Coroutine frame that ComponentFactory.runSuspending uses across suspension. It carries the
 * factory, slots for an owner, a marker and a gate, and the resume value and label. On resume it
 * calls runSuspending on the stored factory, with a null first argument and this frame.
 */
package app.session2;

import app.receivers.ComponentFactory;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public ComponentFactory owner;
    public ActionMarker marker;
    public d7.a_2 gate;
    public Object result;
    public int resumeLabel;
    public final ComponentFactory factory;

    public FetchContinuation(ComponentFactory componentFactory, ContinuationImpl continuation) {
        super(continuation);
        this.factory = componentFactory;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeLabel |= Integer.MIN_VALUE;
        return this.factory.runSuspending(null, this);
    }
}
