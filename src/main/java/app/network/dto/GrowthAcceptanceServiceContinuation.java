/*
 * Holds the state of a suspended GrowthAcceptanceService.loadAcceptance call: the owning service,
 * a GrowthAcceptance value, the latest result and label.
 */
package app.network.dto;

import app.growth.GrowthAcceptanceService;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation for {@link GrowthAcceptanceService#loadAcceptance}. */
public final class GrowthAcceptanceServiceContinuation extends ContinuationImpl {
    public final GrowthAcceptanceService service;
    public GrowthAcceptance growthAcceptance;
    public Object result;
    public int label;

    public GrowthAcceptanceServiceContinuation(GrowthAcceptanceService service, ContinuationImpl completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label and re-enters loadAcceptance; its three null arguments are
        // placeholders, so the resumed call works from these saved fields.
        this.label |= Integer.MIN_VALUE;
        return service.loadAcceptance(null, null, null, this);
    }
}
