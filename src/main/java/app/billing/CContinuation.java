/*
 * Holds the state of RoutingRepository.fetchRoute across suspensions, and re-enters fetchRoute
 * with itself when it is resumed.
 */
package app.billing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link RoutingRepository#fetchRoute}. */
public final class CContinuation extends ContinuationImpl {
    public RoutingRepository L$0;
    /**
     * The String argument is saved so it survives the suspension.
     */
    public String L$1;
    public int label;
    public Object result;
    public final RoutingRepository this$0;

    public CContinuation(RoutingRepository routingRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = routingRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resumption; the lower bits keep the step.
        this.label |= Integer.MIN_VALUE;
        // Null goes in place of the String, because the saved L$1 supplies it.
        return this.this$0.fetchRoute(null, this);
    }
}
