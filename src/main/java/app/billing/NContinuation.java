/*
 * Holds the state of the static EventStager.stageEvent across suspensions, passing the stager to
 * it explicitly on each resumption.
 */
package app.billing;

import app.events.EventStager;
import app.model.EventPayload;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link EventStager#stageEvent}. */
public final class NContinuation extends ContinuationImpl {
    public EventStager L$0;
    /**
     * The EventPayload argument is kept so it survives the suspension.
     */
    public EventPayload L$1;
    public int label;
    public Object result;
    public final EventStager this$0;

    public NContinuation(EventStager eventStager, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = eventStager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumed call, and the lower bits keep the step.
        this.label |= Integer.MIN_VALUE;
        // The null payload argument is not used on resumption, because L$1 supplies the saved
        // payload.
        return EventStager.stageEvent(this.this$0, null, this);
    }
}
