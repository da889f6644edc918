/*
 * Holds a result and label for resuming; invokeSuspend records the resumed value, sets the top bit
 * of label and calls b on the captured task with null and this object.
 */
package app.session2;

import B6.ContinuationImpl;
import b2.t_2;
import z6.Continuation;

public final class TaskContinuation extends ContinuationImpl {

    public Object result;
    public int label;

    public final t_2 task;

    public TaskContinuation(t_2 task, Continuation continuation) {
        super(continuation);
        this.task = task;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.task.b(null, this);
    }
}
