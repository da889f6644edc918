/*
 * Continuation object for TunnelController.runLadderRound. Resuming stores the value in result,
 * ORs Integer.MIN_VALUE into label and re-enters runLadderRound on the constructor's controller
 * with null, null, 0 and this object.
 */
package app.session2;

import java.util.ArrayList;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LadderRoundContinuation extends ContinuationImpl {
    public final TunnelController owner;
    public TunnelController savedOwner;
    public long total;
    public String first;
    public String second;
    public ArrayList items;
    public Object result;
    public int label;

    public LadderRoundContinuation(TunnelController controller, ContinuationImpl continuation) {
        super(continuation);
        this.owner = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.runLadderRound(null, null, 0, this);
    }
}
