/*
 * Saves the incoming value in value, sets the sign bit of helpStrings and calls
 * TunnelController.handleAutoSelectionResult again with false, null and itself; controller, data,
 * config and flag are not written here.
 */
package app.session2;

public final class LoadStateContinuation extends B6.c_2 {

    public int helpStrings;
    public TunnelController controller;
    public Object data;
    public SelectionConfig config;
    public boolean flag;
    public Object value;
    public final TunnelController this$0;

    public LoadStateContinuation(TunnelController controller, B6.c_2 continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.helpStrings |= Integer.MIN_VALUE;
        return this.this$0.handleAutoSelectionResult(false, null, this);
    }
}
