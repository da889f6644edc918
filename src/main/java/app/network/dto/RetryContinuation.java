/*
 * Suspension state for ProbeScheduler.waitForProbe. It keeps the resumed result and a label, and
 * re-enters waitForProbe when the coroutine resumes.
 */
package app.network.dto;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final ProbeScheduler owner;

    public RetryContinuation(
            ProbeScheduler probeScheduler,
            Continuation continuation
    ) {

        super(continuation);

        this.owner = probeScheduler;

    }

    @Override
    public final Object invokeSuspend(Object obj) {

        this.result = obj;

        // Setting the top bit of label flags the re-entry below as a resume of this continuation.
        this.label |= Integer.MIN_VALUE;

        return this.owner.waitForProbe(

                null,

                0L,

                this

        );

    }

}
