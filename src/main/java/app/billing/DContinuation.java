/*
 * Holds the state of RoutingRepository.selectRoute across suspensions, and re-enters selectRoute
 * with itself when it is resumed.
 */
package app.billing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link RoutingRepository#selectRoute}. */
public final class DContinuation extends ContinuationImpl {
    public RoutingRepository L$0;
    /**
     * The String argument is kept across the suspension.
     */
    public String L$1;
    public int label;
    public Object result;
    public final RoutingRepository this$0;

    public DContinuation(RoutingRepository routingRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = routingRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumed call, while the lower bits keep the step to continue from.
        this.label |= Integer.MIN_VALUE;
        // The null argument is not used on resumption, because L$1 supplies the saved String.
        return this.this$0.selectRoute(null, this);
    }
}
