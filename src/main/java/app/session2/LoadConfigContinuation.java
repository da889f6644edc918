/*
 * Stores the incoming value in this$0, sets the sign bit of helpStrings and calls the static
 * TunnelController.runInitialFastSwitch again with the captured controller, four nulls, 0L and
 * itself. history, entries, platform, eligibility, startedAt and controller are not written here.
 */
package app.session2;

import app.model.FailureReason;

public final class LoadConfigContinuation extends B6.c_2 {

    public Object this$0;
    public int helpStrings;
    public TunnelController controller;
    public String history;
    public String entries;
    public String platform;
    public FailureReason eligibility;
    public long startedAt;
    public final TunnelController this$1;

    public LoadConfigContinuation(TunnelController controller, B6.c_2 continuation) {
        super(continuation);
        this.this$1 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.this$0 = obj;
        this.helpStrings |= Integer.MIN_VALUE;
        return TunnelController.runInitialFastSwitch(this.this$1, null, null, null, null, 0L, this);
    }
}
