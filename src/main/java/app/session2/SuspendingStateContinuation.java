/*
 * Puts the result in service, sets the sign bit of helpStrings and calls the static
 * TunnelController.handleConnected with the captured controller, false and itself; controller,
 * eligibility and flag are not written here.
 */
package app.session2;

public final class SuspendingStateContinuation extends B6.c_2 {

    public TunnelController controller;
    public TunnelController eligibility;
    public boolean flag;
    public Object service;
    public int helpStrings;
    public final TunnelController this$0;

    public SuspendingStateContinuation(TunnelController controller, B6.c_2 continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.service = obj;
        this.helpStrings |= Integer.MIN_VALUE;
        return TunnelController.handleConnected(this.this$0, false, this);
    }
}
