/*
 * Carries resumable state for CheckoutViewModel.reconcileOrBlock, with an attempt slot and a view
 * model slot; invokeSuspend records the resumed value, sets the top bit of label and calls
 * reconcileOrBlock again with null and this object.
 */
package app.session2;

import B6.ContinuationImpl;

public final class SaveContinuation2 extends ContinuationImpl {

    public final CheckoutViewModel viewModel;
    public PersistedDirectPurchaseAttempt attempt;
    public CheckoutViewModel spilledViewModel;
    public Object result;
    public int label;

    public SaveContinuation2(CheckoutViewModel checkoutViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.viewModel = checkoutViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.viewModel.reconcileOrBlock(null, this);
    }
}
