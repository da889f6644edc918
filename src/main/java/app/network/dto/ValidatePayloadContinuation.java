/*
 * Holds the state of a suspended GrowthAcceptanceService.validatePayload call: the text, an
 * Instant timestamp, a GrowthAcceptance value, the latest result and label, together with the
 * owning service.
 */
package app.network.dto;

import app.growth.GrowthAcceptanceService;

import java.time.Instant;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation for {@link GrowthAcceptanceService#validatePayload}. */
public final class ValidatePayloadContinuation extends ContinuationImpl {
    public final GrowthAcceptanceService service;
    public String text;
    public Instant timestamp;
    public GrowthAcceptance growthAcceptance;
    public Object result;
    public int label;

    public ValidatePayloadContinuation(GrowthAcceptanceService service, ContinuationImpl completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label and re-enters validatePayload; the three null arguments are
        // placeholders, so the resumed call works from these saved fields.
        this.label |= Integer.MIN_VALUE;
        return service.validatePayload(null, null, null, this);
    }
}
