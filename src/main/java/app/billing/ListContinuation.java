/*
 * Holds the state of RoutingRepository.ensureDefaultSelection across suspensions; because that
 * method is static, the repository is passed to it explicitly on each resumption.
 */
package app.billing;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link RoutingRepository#ensureDefaultSelection}. */
public final class ListContinuation extends ContinuationImpl {
    public RoutingRepository L$0;
    /**
     * A List the method saves before suspending and reads again after it resumes.
     */
    public List L$1;
    public int label;
    public Object result;
    public final RoutingRepository this$0;

    public ListContinuation(RoutingRepository routingRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = routingRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resumed call, and the lower bits keep the step number.
        this.label |= Integer.MIN_VALUE;
        // Null is passed for the argument, because the saved fields supply what the method needs
        // on resumption.
        return RoutingRepository.ensureDefaultSelection(this.this$0, null, this);
    }
}
