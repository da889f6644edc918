/*
 * Saves the locals of TunnelController.loadProfile (the controller, a name and the LoadResult
 * response) across suspensions. On resume it records the result, sets the top bit of label and
 * re-enters loadProfile with null and itself.
 */
package app.session2;

import app.net.LoadResult;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public TunnelController savedController;
    public String name;
    public LoadResult response;
    public Object result;
    public int label;
    public final TunnelController owner;

    public LoadContinuation(TunnelController owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.loadProfile(null, this);
    }
}
