/*
 * Carries resumable state for DeviceBindingKt.verifyBoundDevice; invokeSuspend records the resumed
 * value, sets the top bit of label and calls that static method again with four null arguments and
 * this object as continuation.
 */
package app.session2;

import app.update.DeviceBindingKt;
import B6.ContinuationImpl;
import J6.Function2;

public final class FetchInvoker extends ContinuationImpl {

    public Function2 spilledFunction;
    public String spilledText;
    public Object result;
    public int label;

    public FetchInvoker(z6.Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return DeviceBindingKt.verifyBoundDevice(null, null, null, null, this);
    }
}
