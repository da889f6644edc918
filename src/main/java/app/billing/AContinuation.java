/*
 * Holds the state of GeoRepository.refresh across suspensions, and calls refresh again with itself
 * when it is resumed.
 */
package app.billing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link GeoRepository#refresh}. */
public final class AContinuation extends ContinuationImpl {
    /**
     * The repository is saved here so it is still available after the suspension.
     */
    public GeoRepository L$0;
    public int label;
    public Object result;
    public final GeoRepository this$0;

    public AContinuation(GeoRepository geoRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = geoRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit to mark a resumed call without losing the stored step number.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.refresh(this);
    }
}
