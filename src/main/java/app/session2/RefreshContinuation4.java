/*
 * Keeps the saved HomeViewModel, result and label for HomeViewModel.refresh; resuming stores the
 * result, sets the top bit of label and calls the static refresh on the owner with itself.
 */
package app.session2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshContinuation4 extends ContinuationImpl {
    public HomeViewModel savedModel;
    public Object result;
    public int label;
    public final HomeViewModel owner;

    public RefreshContinuation4(HomeViewModel owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return HomeViewModel.refresh(owner, this);
    }
}
