/*
 * Suspended state of ResultWrapper.sendRequest; on resume it stores the result, sets label's sign
 * bit and calls sendRequest on the wrapper with null and itself.
 */
package app.session2;

import continuation.Continuation;
import coroutines.ContinuationImpl;

public final class SendRequestContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ResultWrapper wrapper;

    public SendRequestContinuation(ResultWrapper resultWrapper, Continuation continuation) {
        super(continuation);
        this.wrapper = resultWrapper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.wrapper.sendRequest(null, this);
    }
}
