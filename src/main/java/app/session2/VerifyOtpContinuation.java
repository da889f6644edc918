/*
 * Saved state for AcceptanceHandoffController.verifyOtp: three object slots, a GrowthAcceptance,
 * two strings, a controller and the resume label. invokeSuspend stores the result, sets the
 * label's sign bit, and calls verifyOtp with null and itself.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.network.dto.GrowthAcceptance;

/* Suspend state for AcceptanceHandoffController.verifyOtp. */
public final class VerifyOtpContinuation extends ContinuationImpl {
    public AcceptanceHandoffController L$6;
    public Object result;
    public int label;
    public Object L$0;
    public Object L$1;
    public Object L$2;
    public GrowthAcceptance L$3;
    public String L$4;
    public String L$5;
    public final AcceptanceHandoffController this$0;

    public VerifyOtpContinuation(AcceptanceHandoffController acceptanceHandoffController, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = acceptanceHandoffController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.verifyOtp(null, this);
    }
}
