/*
 * Holds the state of GeoRepository.resolveCountry across suspensions, and re-enters resolveCountry
 * with itself when it is resumed.
 */
package app.billing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link GeoRepository#resolveCountry}. */
public final class FContinuation extends ContinuationImpl {
    public GeoRepository L$0;
    /**
     * A String the method saves so it survives the suspension.
     */
    public String L$1;
    public int label;
    public Object result;
    public final GeoRepository this$0;

    public FContinuation(GeoRepository geoRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = geoRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumed call, so the lower bits alone give the step to continue
        // from.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.resolveCountry(this);
    }
}
