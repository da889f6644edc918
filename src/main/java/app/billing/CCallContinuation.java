/*
 * Holds the state of GeoRuleSetManager.prepareRuleSets across suspensions; it saves no locals,
 * only the step and the result.
 */
package app.billing;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link GeoRuleSetManager#prepareRuleSets}. */
public final class CCallContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final GeoRuleSetManager this$0;

    public CCallContinuation(GeoRuleSetManager geoRuleSetManager, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = geoRuleSetManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this as a resumed call, and the step number stays in the lower bits.
        this.label |= Integer.MIN_VALUE;
        // The null argument is not used on resumption, because the method continues from label and
        // result.
        return this.this$0.prepareRuleSets(null, this);
    }
}
