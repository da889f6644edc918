/*
 * Stores the resumed value in this$0, sets the sign bit of helpStrings and calls
 * TunnelController.handleConnectFailure again with null, null and itself. controller,
 * storeFactory, messageDto, template and timestamp are not written here.
 */
package app.session2;

public final class ErrorCollectContinuation extends B6.c_2 {

    public int helpStrings;
    public TunnelController controller;
    public Throwable storeFactory;
    public Object messageDto;
    public Object template;
    public long timestamp;
    public Object this$0;
    public final TunnelController this$1;

    public ErrorCollectContinuation(TunnelController controller, B6.c_2 continuation) {
        super(continuation);
        this.this$1 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.this$0 = obj;
        this.helpStrings |= Integer.MIN_VALUE;
        return this.this$1.handleConnectFailure(null, null, this);
    }
}
