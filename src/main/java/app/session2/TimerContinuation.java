/*
 * Holds an elapsed value and a timer slot for resuming; invokeSuspend records the resumed value,
 * sets the top bit of label and calls a(0, this) on the captured timer.
 */
package app.session2;

import B6.ContinuationImpl;
import Y.C_2;

public final class TimerContinuation extends ContinuationImpl {

    public long elapsed;
    public C_2 spilledTimer;
    public Object result;
    public int label;

    public final C_2 timer;

    public TimerContinuation(C_2 timer, z6.Continuation continuation) {
        super(continuation);
        this.timer = timer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.timer.a(0, this);
    }
}
