/*
 * Carries resumable state for CheckoutViewModel.refreshCheckoutSafely; invokeSuspend records the
 * resumed value in result, sets the top bit of label and calls that method again with this object
 * as its only argument.
 */
package app.session2;

import B6.ContinuationImpl;

public final class RefreshContinuation2 extends ContinuationImpl {

    public Object result;
    public int label;

    public final CheckoutViewModel viewModel;

    public RefreshContinuation2(CheckoutViewModel checkoutViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.viewModel = checkoutViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.viewModel.refreshCheckoutSafely(this);
    }
}
