/*
 * Holds the state of GeoRepository.awaitLookup across suspensions, and calls awaitLookup again
 * with itself when it is resumed.
 */
package app.billing;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link GeoRepository#awaitLookup}. */
public final class EContinuation extends ContinuationImpl {
    /**
     * The repository and a second value are saved before suspending and restored when the method
     * resumes.
     */
    public GeoRepository L$0;
    public U6.s_2 L$1;
    public int label;
    public Object result;
    public final GeoRepository this$0;

    public EContinuation(GeoRepository geoRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = geoRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit flags a resumption, and the remaining bits still hold the step
        // number.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.awaitLookup(this);
    }
}
