/*
 * Saved state for a suspended ServerListViewModel.loadServers call. Its fields keep values across
 * suspension points. On resume, invokeSuspend records the result, sets the sign bit of labelBits,
 * and calls loadServers(null, false, false, false, this) again, passing this object so the call
 * can resume from it.
 */
package app.servers;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import net.alletec.Result;

public final class RetryContinuation extends ContinuationImpl {
    public boolean updated;
    public long timestamp;
    public Object lastValue;
    public int labelBits;
    public ServerListViewModel model;
    public final ServerListViewModel viewModel;
    public Result source;
    public boolean changed;
    public boolean forced;
    public Object first;
    public Object second;

    public RetryContinuation(ServerListViewModel viewModel, ContinuationImpl completion) {
        super(completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        lastValue = result;
        // flag the resumed state before re-entering the suspend function
        labelBits |= Integer.MIN_VALUE;
        ServerListViewModel viewModel = this.viewModel;
        return viewModel.loadServers(null, false, false, false, this);
    }
}
